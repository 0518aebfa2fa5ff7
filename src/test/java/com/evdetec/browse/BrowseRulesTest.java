package com.evdetec.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evdetec.EvdetecTestBase;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.gson.GsonUtils;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.database.provider.ChannelsProvider;
import com.evdetec.database.provider.FollowsProvider;
import com.evdetec.database.provider.UsersProvider;
import com.evdetec.util.DateUtils;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The provider merge rules and the time texts the browsing screens rest on. */
public class BrowseRulesTest extends EvdetecTestBase {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** A refresh through the plain URI keeps the user's selection; only the selected URI overwrites it. */
    @Test
    public void categoriesRefreshKeepsLocalSelection() {
        Uri selected = Uri.withAppendedPath(CategoriesProvider.CONTENT_URI, "selected");
        resolver.bulkInsert(CategoriesProvider.CONTENT_URI, new ContentValues[]{category(1, "News", true)});
        resolver.bulkInsert(CategoriesProvider.CONTENT_URI, new ContentValues[]{category(1, "World", false)});
        assertEquals(Arrays.asList("World 1"), rows(Uri.withAppendedPath(CategoriesProvider.CONTENT_URI, "1"),
                "categories_table_title", "categories_table_selected"));

        resolver.bulkInsert(selected, new ContentValues[]{category(1, "World", false)});
        assertEquals(Arrays.asList(), rows(selected, "categories_table_title"));
    }

    /**
     * New channels go in through any URI; existing ones are refreshed, keeping their selection,
     * only through the plain, follows and recommended URIs; any other URI throws and the batch
     * rolls back.
     */
    @Test
    public void channelsRefreshRules() {
        Uri follows = Uri.withAppendedPath(ChannelsProvider.CONTENT_URI, "all_follows");
        Uri single = Uri.withAppendedPath(ChannelsProvider.CONTENT_URI, "5");
        assertEquals(1, resolver.bulkInsert(ChannelsProvider.CONTENT_URI, new ContentValues[]{channel(5, "Jazz Hour", true)}));
        assertEquals(0, resolver.bulkInsert(follows, new ContentValues[]{channel(5, "Jazz Night", false)}));
        assertEquals(Arrays.asList("Jazz Night 1"), rows(single, "channels_table_title", "channels_table_selected"));

        try {
            resolver.bulkInsert(single, new ContentValues[]{channel(6, "Tennis Talk", false), channel(5, "Jazz Day", false)});
            fail("an existing channel was updated through " + single);
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(Arrays.asList("Jazz Night 1"), rows(single, "channels_table_title", "channels_table_selected"));
        assertEquals(Arrays.asList(), rows(Uri.withAppendedPath(ChannelsProvider.CONTENT_URI, "6"), "channels_table_title"));
    }

    /**
     * Follows come back in the order first stored, a repeated follow changes nothing, a follow
     * without its channel or user row is left out, and amount limits the rows.
     */
    @Test
    public void followsKeepOrderAndNeedTheirRows() {
        resolver.bulkInsert(ChannelsProvider.CONTENT_URI, new ContentValues[]{channel(1, "Morning News", false)});
        ContentValues coach = new ContentValues();
        coach.put("users_table_id", 1001L);
        coach.put("users_table_username", "coach");
        resolver.bulkInsert(UsersProvider.CONTENT_URI, new ContentValues[]{coach});

        resolver.insert(FollowsProvider.CONTENT_URI, follow(1001, "User"));
        resolver.insert(FollowsProvider.CONTENT_URI, follow(1, "Channel"));
        resolver.insert(FollowsProvider.CONTENT_URI, follow(1, "User"));
        assertNull(resolver.insert(FollowsProvider.CONTENT_URI, follow(1001, "User")));

        assertEquals(Arrays.asList("1001 User", "1 Channel"), rows(FollowsProvider.CONTENT_URI, "follows_table_id", "type"));
        assertEquals(Arrays.asList("1001 User"), rows(FollowsProvider.CONTENT_URI.buildUpon()
                .appendQueryParameter("amount", "1").build(), "follows_table_id", "type"));
    }

    /** Clip artwork: a size sent as null counts as missing; a clip without images of an unknown link style shows the placeholder resource. */
    @Test
    public void clipArtworkFallbacks() {
        Gson gson = GsonUtils.GsonImage();
        assertEquals("t.jpg", gson.fromJson("{\"id\":6,\"urls\":{\"post_image\":{\"original\":null,\"thumb\":\"t.jpg\"}}}",
                AudioClip.class).getThumbImageUrl());
        AudioClip bare = gson.fromJson("{\"id\":5,\"link_style\":\"station\"}", AudioClip.class);
        assertEquals("android.resource://com.evdetec/drawable/img_placeholder", bare.getBigImageUrl());
        assertEquals("android.resource://com.evdetec/drawable/img_placeholder", bare.getThumbImageUrl());
    }

    /** Clip ages: just now under a minute (or in the future), then minutes, hours, and past a day the date; comment ages count days. */
    @Test
    public void relativeTimes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long posted = 1_500_033_600L; // 14 Jul 2017, 12:00 UTC
        assertEquals("Just now", DateUtils.getPostTimeElapsed(context, posted + 59, posted));
        assertEquals("Just now", DateUtils.getPostTimeElapsed(context, posted - 600, posted));
        assertEquals("1 minute ago", DateUtils.getPostTimeElapsed(context, posted + 60, posted));
        assertEquals("59 minutes ago", DateUtils.getPostTimeElapsed(context, posted + 3599, posted));
        assertEquals("1 hour ago", DateUtils.getPostTimeElapsed(context, posted + 3600, posted));
        assertEquals("23 hours ago", DateUtils.getPostTimeElapsed(context, posted + 86399, posted));
        assertEquals("14 Jul 2017", DateUtils.getPostTimeElapsed(context, posted + 86400, posted));

        // Server times without a zone are read as local times; text that does not parse shows nothing.
        long local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2017-07-14T12:00:00").getTime() / 1000;
        assertEquals("2 hours ago", DateUtils.getPostTimeElapsed(context, local + 7200, "2017-07-14T12:00:00"));
        assertEquals("", DateUtils.getPostTimeElapsed(context, local, "14/07/2017"));

        assertEquals("1 min", DateUtils.getCommentTimeElapsed(context, posted + 61, posted));
        assertEquals("5 mins", DateUtils.getCommentTimeElapsed(context, posted + 300, posted));
        assertEquals("1 hour", DateUtils.getCommentTimeElapsed(context, posted + 3600, posted));
        assertEquals("1 day", DateUtils.getCommentTimeElapsed(context, posted + 86400, posted));
        assertEquals("2 days", DateUtils.getCommentTimeElapsed(context, posted + 200000, posted));
    }

    private static ContentValues category(long id, String title, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("categories_table_id", id);
        values.put("categories_table_title", title);
        values.put("categories_table_selected", selected);
        return values;
    }

    private static ContentValues channel(long id, String title, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("channels_table_id", id);
        values.put("channels_table_title", title);
        values.put("channels_table_selected", selected);
        return values;
    }

    private static ContentValues follow(long id, String type) {
        ContentValues values = new ContentValues();
        values.put("follows_table_id", id);
        values.put("follows_table_type", type);
        return values;
    }

    /** Each row as its columns' values joined by spaces. */
    private List<String> rows(Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (String column : columns) {
                    row.append(row.length() == 0 ? "" : " ").append(cursor.getString(cursor.getColumnIndex(column)));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
