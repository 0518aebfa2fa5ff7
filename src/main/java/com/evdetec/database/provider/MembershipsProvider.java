/*
 * Serves the memberships table through content URIs, including a joined read that returns
 * memberships together with audio clips. A static UriMatcher maps paths to codes that query and
 * getType switch on. bulkInsert, update and delete write the table without consulting the matcher.
 * Joined cursors listen on the audio clips URI, plain ones on this provider's URI, and each write
 * notifies the URI it was given.
 */
package com.evdetec.database.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.evdetec.database.DatabaseHelper;
import com.evdetec.util.LogUtils;

import java.util.Arrays;

public class MembershipsProvider extends ContentProvider {

    private static final String AUTHORITY = "com.evdetec.database.provider.memberships";

    private static final String TYPE = "memberships";

    private static final String CONTENT_SUB_TYPE = "/vnd." + AUTHORITY;

    private static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir" + CONTENT_SUB_TYPE;

    private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item" + CONTENT_SUB_TYPE;

    /**
     * Name of the query parameter whose value is passed into the joined SQL, alongside the numeric
     * last path segment.
     */
    public static final String AMOUNT = "amount";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + '/' + TYPE);

    private static final String TAG = MembershipsProvider.class.getSimpleName();

    private static final UriMatcher URI_MATCHER;

    private DatabaseHelper mDatabase;

    @Override
    public final boolean onCreate() {
        mDatabase = DatabaseHelper.getInstance(getContext());

        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Id paths get the item MIME type, both list paths get the directory type, and anything
        // else gets null.
        switch (URI_MATCHER.match(uri)) {
            case UriMatcherCode.ALL:
            case UriMatcherCode.ALL_WITH_AUDIO_CLIPS:
                return CONTENT_DIR_TYPE;

            case UriMatcherCode.SINGLE:
                return CONTENT_ITEM_TYPE;

            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        LogUtils.d(TAG, "query >>> (" + uri + ", " + Arrays.toString(projection) + ", " + selection + ", "
                + Arrays.toString(selectionArgs) + ", " + sortOrder + ')');

        final SQLiteDatabase db = mDatabase.getReadableDatabase();
        final Cursor cursor;

        // Only the base and joined paths are read. The caller's projection, selection and
        // sortOrder are not applied, and any other code, an id path included, throws.
        switch (URI_MATCHER.match(uri)) {
            case UriMatcherCode.ALL:
                cursor = db.query("memberships", null, null, null, null, null, null);
                break;

            case UriMatcherCode.ALL_WITH_AUDIO_CLIPS:
                // For ".../with_audio_clips/12?amount=5" the resolver receives "12" and "5" as
                // strings. When the amount parameter is absent, getQueryParameter passes null.
                cursor = db.rawQuery(SQLQueryResolver.SELECT_ALL_MEMBERSHIPS_WITH_AUDIO_CLIPS.getSql(getContext(),
                        uri.getLastPathSegment(), uri.getQueryParameter(AMOUNT)), null);
                break;

            default:
                throw new IllegalArgumentException("Unknown query URI " + uri);
        }

        if (cursor != null) {
            // Plain membership cursors are registered on the memberships URI, which the
            // notifyChange calls in this class target. Joined cursors are registered on
            // AudioClipsProvider.CONTENT_URI, so audio clip changes re-query them.
            cursor.setNotificationUri(getContext().getContentResolver(),
                    URI_MATCHER.match(uri) == UriMatcherCode.ALL ? CONTENT_URI : AudioClipsProvider.CONTENT_URI);
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Writes the batch in one transaction with CONFLICT_REPLACE, so an entry that clashes on a
     * unique or primary key replaces the stored row. The count equals the number of entries handed
     * in, since each loop pass increments it.
     */
    @Override
    public int bulkInsert(Uri uri, @NonNull ContentValues[] valuesArray) {
        int updatedRows = 0;
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        db.beginTransaction();

        try {
            for (final ContentValues values : valuesArray) {
                db.insertWithOnConflict("memberships", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                updatedRows++;
            }

            // Reached only after every entry is written; an exception skips it, and endTransaction
            // rolls back the batch.
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            db.endTransaction();
        }

        return updatedRows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // selection is passed through untouched, so a null one deletes every membership.
        final int deletedRows = mDatabase.getWritableDatabase().delete("memberships", selection,
                selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return deletedRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int updatedRows = mDatabase.getWritableDatabase().update("memberships", values, selection,
                selectionArgs);
        // When the passed URI is CONTENT_URI, this reaches plain membership cursors. Joined
        // cursors listen on the audio clips URI instead, so this call does not refresh them.
        getContext().getContentResolver().notifyChange(uri, null);

        return updatedRows;
    }

    public static class PathSegment {

        public static final String WITH_AUDIO_CLIPS = "with_audio_clips";

    }

    private static final class UriMatcherCode {

        private static final int ALL = 0;

        private static final int SINGLE = 1;

        private static final int ALL_WITH_AUDIO_CLIPS = 2;
    }

    static {
        // An unregistered URI yields NO_MATCH (-1), so getType returns null and query throws
        // IllegalArgumentException.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, TYPE, UriMatcherCode.ALL);
        URI_MATCHER.addURI(AUTHORITY, TYPE + "/#", UriMatcherCode.SINGLE);
        // The "/#" after the segment requires a numeric last segment, which query forwards to the
        // joined SQL.
        URI_MATCHER.addURI(AUTHORITY, TYPE + '/' + PathSegment.WITH_AUDIO_CLIPS + "/#",
                UriMatcherCode.ALL_WITH_AUDIO_CLIPS);
    }

}
