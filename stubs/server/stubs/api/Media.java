package stubs.api;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Stands in for the API server's media host (the files behind the audio and image URLs in its
 * answers): keeps audio and image files by name, makes the starting ones by code (solid PNGs and
 * WAV tones), and parses the form and multipart bodies the client uploads.
 */
final class Media {

    /** A stored file, or one part of a form body (a plain field has no file name). */
    static final class Part {
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private final Map<String, Part> files = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);

    /** Stores a file and returns its name, under which it is served at /media/NAME. */
    String put(String extension, String contentType, byte[] data) {
        String name = nextId.getAndIncrement() + "." + extension;
        files.put(name, new Part(name, contentType, data));
        return name;
    }

    Part get(String name) {
        return files.get(name);
    }

    String image(int rgb) {
        return put("png", "image/png", png(rgb, 128));
    }

    String tone(double hertz, double seconds) {
        return put("wav", "audio/wav", wav(hertz, seconds));
    }

    /** Stores an uploaded file under the content type it came with, or one guessed from its name. */
    String upload(Part part, String fallbackType) {
        String name = part.fileName == null ? "" : part.fileName.toLowerCase();
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "bin";
        String type = part.contentType != null && !part.contentType.startsWith("application/octet")
                ? part.contentType
                : extension.equals("mp3") ? "audio/mpeg" : extension.equals("wav") ? "audio/wav"
                : extension.equals("png") ? "image/png" : extension.startsWith("jp") ? "image/jpeg"
                : fallbackType;
        return put(extension.replaceAll("[^a-z0-9]", ""), type, part.data);
    }

    /** A square of one colour with a darker disc in the middle, as PNG bytes. */
    static byte[] png(int rgb, int size) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, size, size);
        graphics.setColor(new Color(rgb).darker());
        graphics.fillOval(size / 4, size / 4, size / 2, size / 2);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A sine tone as 8 kHz, 16-bit mono PCM in a RIFF/WAVE file, fading in and out. */
    static byte[] wav(double hertz, double seconds) {
        int rate = 8000;
        int samples = (int) (rate * seconds);
        ByteBuffer buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            double envelope = Math.min(1, Math.min(i, samples - i) / (rate * 0.05));
            buffer.putShort((short) (Math.sin(2 * Math.PI * hertz * i / rate) * 12000 * envelope));
        }
        return buffer.array();
    }

    /** Parses "a=1&b=2" (query string or url-encoded form) into a map; the last value wins. */
    static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return result;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    /** Parses a multipart/form-data body into its parts, keyed by the part names. */
    static Map<String, Part> parseMultipart(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String boundary = null;
        for (String parameter : contentType.split(";")) {
            parameter = parameter.trim();
            if (parameter.startsWith("boundary=")) {
                boundary = parameter.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int start = position + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String name = null;
            String fileName = null;
            String partType = null;
            for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring(13).trim();
                }
            }
            int dataStart = headersEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2);
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            if (name != null) {
                parts.put(name, new Part(fileName, partType, data));
            }
            position = next;
        }
        return parts;
    }

    private static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
