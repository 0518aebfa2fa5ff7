package com.evdetec.player;

import com.evdetec.SharedPrefs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Asks the API replacement what it now holds, signed with the app's stored source, as the API expects. */
final class Server {

    private Server() {
    }

    /** The "body" of the answer to GET path; fails on a non-200. */
    static JsonObject get(String path) {
        try {
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000 + SharedPrefs.getInstance().getAPITimestampOffset());
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SharedPrefs.getInstance().getSourceSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder signature = new StringBuilder();
            for (byte b : mac.doFinal(timestamp.getBytes(StandardCharsets.UTF_8))) {
                signature.append(String.format("%02x", b));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("evdetec.api.url") + path).openConnection();
            connection.setRequestProperty("X-Source-Key", SharedPrefs.getInstance().getSourceKey());
            connection.setRequestProperty("X-Timestamp", timestamp);
            connection.setRequestProperty("X-Signature", signature.toString());
            if (connection.getResponseCode() != 200) {
                throw new AssertionError("GET " + path + " answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("body");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
