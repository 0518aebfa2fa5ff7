package stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the app's API server (https://[staging.]evdetec.com/api) and its media host, plus
 * the Twitter OAuth sign-in service (see {@link TwitterOAuth}): a plain HTTP server on 127.0.0.1
 * that keeps its own data in memory ({@link Store}) and answers what com.evdetec.api.ApiService
 * declares. Paths: BASE/api/... (the API; point the app at it with -Devdetec.api.url=url()),
 * BASE/media/NAME (audio and image files), BASE/embed/ID (the embed player page) and
 * BASE/oauth/... (Twitter). Start: {@code ApiServer.start(0)} in tests, or its main with a port
 * (default 8089).
 * <p>
 * Every answer carries X-Evdetec; API answers are the envelope {window, version, timestamp, body}.
 * Requests but source registration are signed with X-Source-Key, X-Timestamp (seconds) and
 * X-Signature (hex HMAC-SHA256 of the timestamp string keyed with the source secret); an unknown
 * key, a wrong signature or a timestamp off by more than the window answers 401, a deactivated
 * source 410. GET answers carry an ETag of their body and answer 304 to a matching If-None-Match.
 */
public final class ApiServer {

    static final int WINDOW = 300;
    static final int VERSION = 1;

    /** An answer other than 200: the status and the body to put in the envelope. */
    static final class ApiError extends RuntimeException {
        final int status;
        final JsonElement body;

        ApiError(int status, JsonElement body) {
            super("HTTP " + status);
            this.status = status;
            this.body = body;
        }

        ApiError(int status) {
            this(status, new JsonObject());
        }
    }

    private final ServerSocket serverSocket;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ApiServer");
        thread.setDaemon(true);
        return thread;
    });
    private final Media media = new Media();
    private final Store store = new Store(media);
    private final TwitterOAuth twitter = new TwitterOAuth();
    private final AtomicLong requestIds = new AtomicLong();

    private ApiServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        executor.execute(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    executor.execute(() -> serve(socket));
                } catch (IOException e) {
                    // Closed by stop().
                }
            }
        });
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    /** The base of the API, e.g. http://127.0.0.1:8089/api. */
    public String url() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/api";
    }

    /**
     * Stops accepting; a connection already accepted is still answered, so no client waits on it.
     * The idle threads end by themselves.
     */
    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // Already closed.
        }
    }

    /** Starts the server on the port given (default 8089), prints its URLs and serves until killed. */
    public static void main(String[] args) throws IOException, InterruptedException {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        String base = apiServer.url().replace("/api", "");
        System.out.println(apiServer.url());
        System.out.println("-Devdetec.api.url=" + apiServer.url()
                + " -Dtwitter4j.oauth.requestTokenURL=" + base + "/oauth/request_token"
                + " -Dtwitter4j.oauth.authorizationURL=" + base + "/oauth/authorize"
                + " -Dtwitter4j.oauth.authenticationURL=" + base + "/oauth/authenticate"
                + " -Dtwitter4j.oauth.accessTokenURL=" + base + "/oauth/access_token");
        Thread.currentThread().join();
    }

    /** One request per connection, answered with Connection: close. */
    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(30_000);
            Request request = Request.read(new BufferedInputStream(socket.getInputStream()), socket.getOutputStream());
            if (request == null) {
                return;
            }
            Response response = new Response();
            response.headers.put("X-Evdetec", String.valueOf(VERSION));
            response.headers.put("X-Request-Id", String.valueOf(requestIds.incrementAndGet()));
            try {
                handle(request, response);
            } catch (RuntimeException e) {
                e.printStackTrace();
                response.text(500, "text/plain", String.valueOf(e));
            }
            response.write(socket.getOutputStream(), request.method.equals("HEAD"));
        } catch (IOException e) {
            // The client went away.
        }
    }

    private void handle(Request request, Response response) {
        String path = request.path;
        if (path.startsWith("/api/")) {
            api(request, response);
        } else if (path.startsWith("/media/")) {
            media(response, path.substring(7));
        } else if (path.startsWith("/embed/")) {
            embed(request, response, path.substring(7));
        } else if (path.startsWith("/oauth/")) {
            twitter.handle(request, base(request).toLowerCase() + path, response);
        } else {
            response.text(404, "text/plain", "Not found");
        }
    }

    private String base(Request request) {
        String host = request.header("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + serverSocket.getLocalPort());
    }

    private void api(Request request, Response response) {
        int status = 200;
        JsonElement body;
        synchronized (store) {
            try {
                Store.Source source = authenticate(request);
                Store.User user = source == null ? null : store.users.get(source.userId);
                body = new Api(store, twitter, new Json(store, base(request), user), source, user)
                        .answer(request, request.path.substring(4));
            } catch (ApiError error) {
                status = error.status;
                body = error.body;
            }
        }
        JsonObject envelope = Json.object("window", WINDOW, "version", VERSION,
                "timestamp", System.currentTimeMillis() / 1000, "body", body);
        if (status == 200 && request.method.equals("GET")) {
            String eTag = "\"" + hex(sha1(body.toString().getBytes(StandardCharsets.UTF_8))) + "\"";
            response.headers.put("ETag", eTag);
            if (eTag.equals(request.header("If-None-Match"))) {
                response.set(304, null, null);
                return;
            }
        }
        response.set(status, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The source that signed the request, or null for an unsigned one (allowed only for source
     * registration, checked by Api).
     */
    private Store.Source authenticate(Request request) {
        String key = request.header("X-Source-Key");
        if (key == null) {
            return null;
        }
        Store.Source source = store.sources.get(key);
        String timestamp = request.header("X-Timestamp");
        String signature = request.header("X-Signature");
        if (source == null || timestamp == null || signature == null || !timestamp.matches("\\d{1,12}")
                || Math.abs(Long.parseLong(timestamp) - System.currentTimeMillis() / 1000) > WINDOW
                || !MessageDigest.isEqual(hex(hmac(source.secret, timestamp)).getBytes(StandardCharsets.UTF_8),
                signature.toLowerCase().getBytes(StandardCharsets.UTF_8))) {
            throw new ApiError(401);
        }
        if (source.deactivated) {
            throw new ApiError(410);
        }
        return source;
    }

    private void media(Response response, String name) {
        Media.Part file = media.get(name);
        if (file == null) {
            response.text(404, "text/plain", "Not found");
            return;
        }
        response.set(200, file.contentType, file.data);
    }

    /** The page the embed code's iframe shows: the clip's title and an audio player. */
    private void embed(Request request, Response response, String id) {
        Store.Clip clip;
        synchronized (store) {
            clip = id.matches("\\d{1,18}") ? store.clips.get(Long.parseLong(id)) : null;
        }
        if (clip == null) {
            response.text(404, "text/plain", "Not found");
            return;
        }
        String html = "<!DOCTYPE html><html><body><p>" + clip.title.replace("<", "&lt;") + "</p><audio controls src=\""
                + base(request) + "/media/" + clip.audio + "\"></audio></body></html>";
        response.text(200, "text/html; charset=utf-8", html);
    }

    static byte[] hmac(String secret, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * A parsed HTTP/1.1 request: method, path, headers (any case), query, form fields and
     * multipart parts. (Written by hand rather than with com.sun.net.httpserver, which rewrites
     * header names to "X-evdetec"/"Etag" while the app matches "X-Evdetec" and "ETag" exactly.)
     */
    static final class Request {
        final String method, path;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, String> query;
        final Map<String, String> form;
        final Map<String, Media.Part> parts;

        private Request(String method, String target, InputStream in, OutputStream out) throws IOException {
            this.method = method;
            int question = target.indexOf('?');
            this.path = question < 0 ? target : target.substring(0, question);
            this.query = Media.parseQuery(question < 0 ? null : target.substring(question + 1));
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            if ("100-continue".equalsIgnoreCase(header("Expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (header("Content-Length") != null) {
                body.write(in.readNBytes(Integer.parseInt(header("Content-Length"))));
            }
            String type = header("Content-Type") == null ? "" : header("Content-Type");
            this.form = type.toLowerCase().startsWith("application/x-www-form-urlencoded")
                    ? Media.parseQuery(body.toString(StandardCharsets.UTF_8)) : Collections.emptyMap();
            this.parts = type.toLowerCase().startsWith("multipart/")
                    ? Media.parseMultipart(body.toByteArray(), type) : Collections.emptyMap();
        }

        static Request read(InputStream in, OutputStream out) throws IOException {
            String[] requestLine = readLine(in).split(" ");
            return requestLine.length < 2 ? null : new Request(requestLine[0].toUpperCase(), requestLine[1], in, out);
        }

        private static String readLine(InputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }

        String header(String name) {
            return headers.get(name);
        }

        /** A form field, multipart text part or query parameter; null when absent. */
        String field(String name) {
            if (form.containsKey(name)) {
                return form.get(name);
            }
            if (parts.containsKey(name) && parts.get(name).fileName == null) {
                return parts.get(name).text();
            }
            return query.get(name);
        }

        /** A field trimmed, or the fallback when absent. */
        String text(String name, String fallback) {
            return field(name) == null ? fallback : field(name).trim();
        }

        double number(String name, double fallback) {
            try {
                return Double.parseDouble(field(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** The answer: status, headers with their names written as given, and body. */
    static final class Response {
        private static final Map<Integer, String> REASONS = Map.of(200, "OK", 302, "Found",
                304, "Not Modified", 401, "Unauthorized", 403, "Forbidden", 404, "Not Found", 410, "Gone",
                422, "Unprocessable Entity");
        final Map<String, String> headers = new LinkedHashMap<>();
        private int status = 200;
        private byte[] body;

        void set(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body;
            if (contentType != null) {
                headers.put("Content-Type", contentType);
            }
        }

        void text(int status, String contentType, String text) {
            set(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        void write(OutputStream out, boolean headOnly) throws IOException {
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
            headers.put("Content-Length", String.valueOf(body == null || status == 304 ? 0 : body.length));
            headers.put("Connection", "close");
            headers.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (body != null && status != 304 && !headOnly) {
                out.write(body);
            }
            out.flush();
        }

        private static String reason(int status) {
            return REASONS.getOrDefault(status, status < 400 ? "OK" : "Error");
        }
    }
}
