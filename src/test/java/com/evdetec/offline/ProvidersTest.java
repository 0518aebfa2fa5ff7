/*
 * Checks the app's content providers through the ContentResolver: the drafts provider behind the
 * drafts list with its edit and delete actions, how search suggestions are merged, how list-page
 * ETags are looked up, and whether the categories provider holds every category the API returned.
 * The drafts test drives the real account screen and edit dialog, reusing PublishDraftTest's
 * helpers. The other tests insert or query rows directly and compare them with the API's fixture
 * data.
 */
package com.evdetec.offline;

import static com.evdetec.offline.Screen.context;
import static com.evdetec.offline.Screen.row;
import static com.evdetec.offline.Screen.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evdetec.ApiReader;
import com.evdetec.EvdetecTestBase;
import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.Method;
import com.evdetec.api.datatype.DraftAudioClip;
import com.evdetec.api.datatype.SearchSuggestion;
import com.evdetec.api.event.RetrieveCategoriesEvent;
import com.evdetec.database.provider.ApiETagsProvider;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.database.provider.DraftAudioClipsProvider;
import com.evdetec.database.provider.SearchSuggestionsProvider;
import com.evdetec.database.table.ApiETagsTable;
import com.evdetec.database.table.SearchSuggestionsTable;
import com.evdetec.ui.activity.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class ProvidersTest extends EvdetecTestBase {

    /** The drafts list follows the provider: Done on the edit dialog renames the draft, Delete removes it and its file. */
    @Test
    public void draftsListShowsEditsAndDeletes() throws Exception {
        signInListener();
        // The draft's audio is a real MP3 written by writeTone, named with the same number the
        // draft row below stores.
        File mp3 = new File(EvdetecApp.getDraftAudioClipsDirectory() + "1700000000001.mp3");
        PublishDraftTest.writeTone(mp3);
        context().getContentResolver().insert(DraftAudioClipsProvider.CONTENT_URI,
                new DraftAudioClip("Untitled", "", mp3.getPath(), 1700000000001L, null, 1, -1, -1, "NONE").toContentValues());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecyclerView drafts = Screen.openDrafts(main);
        row(drafts, 0).findViewById(R.id.overflow).performClick();
        Screen.clickPopupItem(R.id.edit);
        // The dialog fragment is added and builds its view later, so both must exist before its
        // fields are touched.
        await(() -> PublishDraftTest.editDialog(main) != null && PublishDraftTest.editDialog(main).getView() != null);
        ((TextView) PublishDraftTest.editDialog(main).getView().findViewById(R.id.title)).setText("Quay at dawn");
        PublishDraftTest.editDialog(main).getView().findViewById(R.id.done).performClick();
        // The row's title is polled because the list changes only after the provider's update
        // reaches it.
        await(() -> "Quay at dawn".equals(title(row(drafts, 0))));

        row(drafts, 0).findViewById(R.id.overflow).performClick();
        Screen.clickPopupItem(R.id.delete);
        await(() -> drafts.getAdapter().getItemCount() == 0);
        assertTrue(Screen.drafts().isEmpty());
        // Delete removes the MP3 from disk as well as the provider row.
        assertFalse(mp3.exists());
    }

    /** Suggestions are one row per id and type: the same id under another type is another row, the same pair is updated. */
    @Test
    public void searchSuggestionsMergeOnIdAndType() {
        // The same id 7 is stored under two types in one bulk insert, and both rows must be kept.
        context().getContentResolver().bulkInsert(SearchSuggestionsProvider.CONTENT_URI, new ContentValues[]{
                suggestion(7, SearchSuggestionsTable.TYPE_CHANNEL, "Morning News"),
                suggestion(7, SearchSuggestionsTable.TYPE_USER, "coach")});
        // The channel pair again with a new title; this must update the existing row, not add a
        // third.
        context().getContentResolver().bulkInsert(SearchSuggestionsProvider.CONTENT_URI, new ContentValues[]{
                suggestion(7, SearchSuggestionsTable.TYPE_CHANNEL, "Morning News Daily")});

        // Keyed by id joined with type, e.g. id 7 with the channel type gives "7Channel", so each
        // title can be looked up by its pair.
        Map<String, String> titles = new HashMap<>();
        try (Cursor cursor = context().getContentResolver().query(SearchSuggestionsProvider.CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                SearchSuggestion suggestion = SearchSuggestionsTable.fromCursor(cursor);
                titles.put(suggestion.getId() + suggestion.getType(), suggestion.getTitle());
            }
        }
        // Two pairs remain: the channel keeps the later title and the user row is untouched.
        assertEquals(2, titles.size());
        assertEquals("Morning News Daily", titles.get("7Channel"));
        assertEquals("coach", titles.get("7User"));
    }

    /** A list page's ETag is kept under its request's key (URL and page) and is found by that key alone. */
    @Test
    public void eTagIsFoundByItsRequestKey() {
        signInListener();
        HTTPClient.getInstance().retrieveTrendingPosts(1, 20);
        HTTPClient.getInstance().retrieveFollowedPosts(1, 20);
        // A page's key is the method's URL, a "?" and the page number; both first pages are
        // requested and awaited.
        await(() -> eTag(Method.TRENDING_AUDIO_CLIPS.getUrl() + "?1") != null
                && eTag(Method.FOLLOWED_AUDIO_CLIPS.getUrl() + "?1") != null);
        // Different lists store different ETags under their own keys.
        assertNotEquals(eTag(Method.TRENDING_AUDIO_CLIPS.getUrl() + "?1"), eTag(Method.FOLLOWED_AUDIO_CLIPS.getUrl() + "?1"));
        // Page 2 was never requested, so no ETag is found under its key.
        assertNull(eTag(Method.TRENDING_AUDIO_CLIPS.getUrl() + "?2"));
    }

    /** The categories table's own URI lists every category stored from the API. */
    @Test
    public void categoriesUriListsStoredCategories() throws Exception {
        signInListener();
        HTTPClient.getInstance().retrieveCategories();
        // The sticky RetrieveCategoriesEvent marks that the categories request has finished.
        await(() -> EventBus.getDefault().getStickyEvent(RetrieveCategoriesEvent.class) != null);
        try (Cursor cursor = context().getContentResolver().query(CategoriesProvider.CONTENT_URI, null, null, null, null)) {
            // The expected count is the length of the "body" array in the API's fixture for
            // /categories.
            JsonArray categories = new JsonParser().parse(ApiReader.get("/categories")).getAsJsonObject().getAsJsonArray("body");
            assertEquals(categories.size(), cursor.getCount());
        }
    }

    private static ContentValues suggestion(long id, String type, String title) {
        // Image names come from the title, e.g. "coach" gives "coach-thumb.png" and "coach.png".
        return new SearchSuggestion(id, type, title, title + "-thumb.png", title + ".png").toContentValues();
    }

    private static String eTag(String key) {
        // Only selection arguments are passed, with no selection, so the provider itself maps the
        // key to its lookup.
        try (Cursor cursor = context().getContentResolver().query(ApiETagsProvider.CONTENT_URI, null, null, new String[]{key}, null)) {
            // Returns the first matching row's ETag, or null when the key has none.
            return cursor.moveToFirst() ? ApiETagsTable.fromCursor(cursor).getETag() : null;
        }
    }
}
