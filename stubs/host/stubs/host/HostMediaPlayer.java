// Part of the Android host stand-in (Robolectric): the system media player's reading of a source.
// Robolectric's MediaPlayer plays only sources it has been told about, so the host reads each source
// the app sets (an http URL or a local file), as the system player does,
// and gives the player the length it finds in it: WAV from its header, MP3 from its frame bit rate.
// A source that cannot be read makes setDataSource throw.
package stubs.host;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public final class HostMediaPlayer {

    /** Kilobits per second of MPEG-1 and of MPEG-2/2.5 layer III frames, by bit rate index. */
    private static final int[][] MP3_KBPS = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};

    private HostMediaPlayer() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String location = (String) field(source, "dataSource");
            try {
                return new ShadowMediaPlayer.MediaInfo(durationMillis(read(location)), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    private static byte[] read(String location) throws IOException {
        InputStream in;
        if (location.startsWith("http")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + location);
            }
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(location.replaceFirst("^file://", ""));
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static int durationMillis(byte[] data) throws IOException {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data));
            return (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate());
        } catch (javax.sound.sampled.UnsupportedAudioFileException e) {
            for (int i = 0; i + 2 < data.length; i++) {
                // An MPEG audio layer III frame header: 11 sync bits, version, layer 01.
                int index = (data[i + 2] & 0xF0) >> 4;
                if ((data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xE6) == 0xE2 && index > 0 && index < 15) {
                    return (int) ((data.length - i) * 8L / MP3_KBPS[(data[i + 1] & 0x18) == 0x18 ? 0 : 1][index]);
                }
            }
            throw new IOException("Not an audio file");
        }
    }

    private static Object field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
