/*
 * Checks the app's rules for API answers. HTTPErrorHandler is fed hand-built RetrofitErrors, and
 * the sticky ApiErrorEvent it posts on the EventBus is read back. AsyncApiTask is driven through
 * HTTPClient calls against the local API server, with offline mode switched on and against a
 * second server that answers like a captive portal. The ETags it keeps are read from
 * ApiETagsProvider.
 */
package com.evdetec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evdetec.EvdetecTestBase;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.HTTPErrorHandler;
import com.evdetec.api.datatype.gson.GsonUtils;
import com.evdetec.api.event.ApiErrorEvent;
import com.evdetec.database.provider.ApiETagsProvider;
import com.evdetec.database.table.ApiETagsTable;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import de.greenrobot.event.EventBus;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

public class ApiRulesTest extends EvdetecTestBase {

    /** HTTPErrorHandler: each status posts its error type, 304 and 410 post nothing, 422 lists the field errors. */
    @Test
    public void errorStatusesBecomeErrorEvents() {
        assertEquals(ApiErrorEvent.Type.INTERNET_CONNECTION,
                handle(RetrofitError.networkError("http://127.0.0.1/api/promos", new IOException("refused"))).getErrorType());
        assertEquals(ApiErrorEvent.Type.UNAUTHORIZED, handle(401, null).getErrorType());
        assertEquals(ApiErrorEvent.Type.FORBIDDEN, handle(403, null).getErrorType());
        assertEquals("There was an error. Please try again later", handle(404, null).getMessage());
        assertEquals(ApiErrorEvent.Type.UNKNOWN_ERROR, handle(500, null).getErrorType());
        assertNull(handle(304, null));
        assertNull(handle(410, null));
        ApiErrorEvent semantic = handle(422, "{\"body\":{\"account\":{\"errors\":{\"password\":[\"is too short\"],"
                + "\"third_party_identifier\":[\"has already been taken\"],\"email\":[\"is invalid\"]}}}}");
        assertEquals(ApiErrorEvent.Type.SEMANTIC_ERROR, semantic.getErrorType());
        // The expected order is email, password, then third_party_identifier, which is reported as
        // "account". Each error becomes a "* field message" line ending in a newline.
        assertEquals("* email is invalid\n* password is too short\n* account has already been taken\n", semantic.getMessage());
    }

    /** AsyncApiTask: offline mode makes no request; an answer without X-Evdetec (a captive portal) is an error. */
    @Test
    public void offlineModeAndForeignAnswersBecomeErrors() throws Exception {
        signInListener();
        // With offline mode on, the call fails with OFFLINE_MODE and no ETag is stored for page 1.
        SharedPrefs.getInstance().setOfflineMode(true);
        HTTPClient.getInstance().retrieveTrendingPosts(1, 20);
        await(() -> EventBus.getDefault().getStickyEvent(ApiErrorEvent.class) != null);
        assertEquals(ApiErrorEvent.Type.OFFLINE_MODE, EventBus.getDefault().getStickyEvent(ApiErrorEvent.class).getErrorType());
        assertNull(eTag("/audio_clips/trending?1"));

        // Clears the offline error so that the next await waits for the new error instead of
        // seeing the old one at once.
        EventBus.getDefault().removeAllStickyEvents();
        SharedPrefs.getInstance().setOfflineMode(false);
        // Port 0 picks a free port. Every path gets a 200 HTML page with no X-Evdetec header.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", exchange -> {
            byte[] page = "<html>Sign in to the hotel network</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        try {
            System.setProperty("evdetec.api.url", "http://127.0.0.1:" + portal.getAddress().getPort() + "/api");
            HTTPClient.getInstance().retrieveTrendingPosts(1, 20);
            await(() -> EventBus.getDefault().getStickyEvent(ApiErrorEvent.class) != null);
        } finally {
            // The portal is stopped even if the await fails. The next test's setup points the URL
            // property back at a fresh API server.
            portal.stop(0);
        }
        ApiErrorEvent foreign = EventBus.getDefault().getStickyEvent(ApiErrorEvent.class);
        assertEquals(ApiErrorEvent.Type.UNKNOWN_ERROR, foreign.getErrorType());
        assertEquals("Please try again and make sure you are signed in to the network", foreign.getTitle(RuntimeEnvironment.getApplication()));
    }

    /** AsyncApiTask: a GET's ETag is kept under the method URL, with "?page" for paged calls. */
    @Test
    public void eTagsAreKeptPerUrlAndPage() {
        signInListener();
        // Requests page 2 with 3 items, which is stored under "?2", alongside the unpaged
        // categories call, which is stored under its bare URL.
        HTTPClient.getInstance().retrieveTrendingPosts(2, 3);
        HTTPClient.getInstance().retrieveCategories();
        await(() -> eTag("/audio_clips/trending?2") != null && eTag("/categories") != null);
        // HTTP ETags are quoted strings, so the stored value keeps the server's quotes.
        assertTrue(eTag("/categories").startsWith("\""));
        assertNull(eTag("/audio_clips/trending"));
    }

    /**
     * Looks up the stored ETag with the key as the only selection argument, and gives null when no
     * row matches.
     */
    private static String eTag(String key) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ApiETagsProvider.CONTENT_URI, null, null, new String[]{key}, null)) {
            return cursor.moveToFirst() ? ApiETagsTable.fromCursor(cursor).getETag() : null;
        }
    }

    /**
     * Builds an HTTP error for a fixed URL with the given status, no headers and an optional JSON
     * body. The GsonConverter from GsonUtils is what the error uses to read that body.
     */
    private static ApiErrorEvent handle(int status, String body) {
        String url = "http://127.0.0.1/api/users/me";
        Response response = new Response(url, status, "", Collections.emptyList(),
                body == null ? null : new TypedByteArray("application/json", body.getBytes(StandardCharsets.UTF_8)));
        return handle(RetrofitError.httpError(url, response, new GsonConverter(GsonUtils.GsonImage()), null));
    }

    /**
     * Clears sticky events first, so a status that posts nothing gives null rather than the event
     * from an earlier call.
     */
    private static ApiErrorEvent handle(RetrofitError error) {
        EventBus.getDefault().removeAllStickyEvents();
        new HTTPErrorHandler().handleError(error);
        return EventBus.getDefault().getStickyEvent(ApiErrorEvent.class);
    }
}
