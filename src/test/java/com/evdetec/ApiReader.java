package com.evdetec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Asks the API replacement directly what it now holds, signed with a device source the way the
 * API expects (X-Source-Key, X-Timestamp, X-Signature), so a test can check what reached the server.
 */
public final class ApiReader {

    private ApiReader() {
    }

    /** The body the API answers to GET path, signed with the source the app has stored; fails on a non-200. */
    public static String get(String path) throws Exception {
        HttpURLConnection connection = open(path, SharedPrefs.getInstance().getSourceKey(),
                SharedPrefs.getInstance().getSourceSecret(), SharedPrefs.getInstance().getAPITimestampOffset());
        if (connection.getResponseCode() != 200) {
            throw new AssertionError("GET " + path + " answered " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The "body" of the answer to GET path, signed with the stored source; fails on a non-200. */
    public static JsonObject body(String path) {
        try {
            return new JsonParser().parse(get(path)).getAsJsonObject().getAsJsonObject("body");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The status the API answers to GET path signed with the given source. */
    public static int status(String path, String key, String secret, long offset) throws Exception {
        return open(path, key, secret, offset).getResponseCode();
    }

    private static HttpURLConnection open(String path, String key, String secret, long offset) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000 + offset);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder signature = new StringBuilder();
        for (byte b : mac.doFinal(timestamp.getBytes(StandardCharsets.UTF_8))) {
            signature.append(String.format("%02x", b));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("evdetec.api.url") + path).openConnection();
        connection.setRequestProperty("X-Source-Key", key);
        connection.setRequestProperty("X-Timestamp", timestamp);
        connection.setRequestProperty("X-Signature", signature.toString());
        return connection;
    }
}
