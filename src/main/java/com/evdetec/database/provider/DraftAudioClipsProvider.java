/*
 * Exposes the draft audio clips table through content URIs, and every list read is sorted by title
 * ascending. A static UriMatcher maps the base, posts and messages paths to codes. query and
 * getType switch on those codes, while insert, update and delete act on the table whatever the
 * path. Each write calls notifyChange on the given URI, so cursors registered there re-query.
 */
package com.evdetec.database.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evdetec.database.DatabaseHelper;
import com.evdetec.database.table.DraftAudioClipsTable;
import com.evdetec.util.LogUtils;

import java.util.Arrays;

public class DraftAudioClipsProvider extends ContentProvider {

    /**
     * Public so callers can match the authority; CONTENT_DIR_TYPE below becomes
     * "vnd.android.cursor.dir/vnd." followed by it.
     */
    public static final String AUTHORITY = "com.evdetec.database.provider.draft_audio_clips";

    private static final String TYPE = "draft_audio_clips";

    public static final String CONTENT_SUB_TYPE = "/vnd." + AUTHORITY;

    public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir" + CONTENT_SUB_TYPE;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + '/' + TYPE);

    private static final String TAG = DraftAudioClipsProvider.class.getSimpleName();

    private static final UriMatcher URI_MATCHER;

    private DatabaseHelper mDatabase;

    @Override
    public final boolean onCreate() {
        mDatabase = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // There is no item type here: matched list paths get the directory type, and everything
        // else, unmatched URIs included, falls through to null.
        switch (URI_MATCHER.match(uri)) {
            case UriMatcherCode.ALL:
            case UriMatcherCode.ALL_POSTS:
            case UriMatcherCode.ALL_MESSAGES:
                return CONTENT_DIR_TYPE;
        }

        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        LogUtils.d(TAG, "query >>> (" + uri + ", " + Arrays.toString(projection) + ", " + selection + ", "
                + Arrays.toString(selectionArgs) + ", " + sortOrder + ')');

        final SQLiteDatabase db = mDatabase.getReadableDatabase();
        final Cursor cursor;

        switch (URI_MATCHER.match(uri)) {
            // The base and posts paths run the same unfiltered read, and the caller's projection,
            // selection and sortOrder are not used.
            case UriMatcherCode.ALL:
                cursor = db.query("draft_audio_clips", null, null, null, null, null,
                        DraftAudioClipsTable.Field.TITLE.getName() + " ASC");

                break;

            case UriMatcherCode.ALL_POSTS:
                cursor = db.query("draft_audio_clips", null, null, null, null, null,
                        DraftAudioClipsTable.Field.TITLE.getName() + " ASC");
                break;

            default:
                throw new IllegalArgumentException("Unknown query URI " + uri);
        }

        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // replace runs INSERT OR REPLACE, so a draft whose key matches an existing row overwrites
        // that row instead of failing. The method returns the URI passed in, not one naming the
        // new row.
        mDatabase.getWritableDatabase().replace("draft_audio_clips", null, values);
        getContext().getContentResolver().notifyChange(uri, null);

        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // selection goes straight to the table, so a null one clears every draft.
        final int deletedRows = mDatabase.getWritableDatabase().delete("draft_audio_clips", selection,
                selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return deletedRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates whatever rows selection matches; the URI path plays no part.
        final int updatedRows = mDatabase.getWritableDatabase().update("draft_audio_clips", values,
                selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return updatedRows;
    }

    public static class PathSegment {

        public static final String POSTS = "posts";

        public static final String MESSAGES = "messages";

    }

    private static final class UriMatcherCode {

        private static final int ALL = 0;

        private static final int ALL_POSTS = 1;

        private static final int ALL_MESSAGES = 2;
    }

    static {
        // All paths are literal with no "#" pattern, so an id URI such as draft_audio_clips/7 does
        // not match.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, TYPE, UriMatcherCode.ALL);
        URI_MATCHER.addURI(AUTHORITY, TYPE + '/' + PathSegment.POSTS, UriMatcherCode.ALL_POSTS);
        URI_MATCHER.addURI(AUTHORITY, TYPE + '/' + PathSegment.MESSAGES, UriMatcherCode.ALL_MESSAGES);
    }

}
