/*
 * Serves the channels table through content URIs under its own authority, with a static UriMatcher
 * mapping paths to private codes. query switches on that code to an id lookup, to SQL from
 * SQLQueryResolver, or to a paged read of non-recommended rows. bulkInsert upserts a batch in one
 * transaction. delete and update pass the caller's selection straight to the table without
 * matching the URI. Each write notifies the URI it was given, and each cursor is registered on its
 * request URI.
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
import com.evdetec.database.table.ChannelsTable;
import com.evdetec.util.LogUtils;

import java.util.Arrays;

public class ChannelsProvider extends ContentProvider {

    /**
     * Private, so other classes reach this provider only through CONTENT_URI.
     */
    private static final String AUTHORITY = "com.evdetec.database.provider.channels";

    private static final String TYPE = "channels";

    private static final String CONTENT_SUB_TYPE = "/vnd." + AUTHORITY;

    private static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir" + CONTENT_SUB_TYPE;

    private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item" + CONTENT_SUB_TYPE;

    /**
     * Name of the query parameter that carries the row offset for the paged non-recommended list.
     */
    private static final String OFFSET = "offset";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + '/' + TYPE);

    private static final String TAG = ChannelsProvider.class.getSimpleName();

    private static final UriMatcher URI_MATCHER;

    private DatabaseHelper mDatabase;

    @Override
    public final boolean onCreate() {
        mDatabase = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only the list paths and the id path get a MIME type; any other code, follows included,
        // yields null.
        switch (URI_MATCHER.match(uri)) {
            case UriMatcherCode.ALL:
            case UriMatcherCode.ALL_RECOMMENDED_CHANNELS:
            case UriMatcherCode.ALL_NON_RECOMMENDED_CHANNELS:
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
        Cursor cursor;

        // As in the other providers, the caller's projection, selection and sortOrder are not
        // applied.
        switch (URI_MATCHER.match(uri)) {
            case UriMatcherCode.SINGLE:
                // The id is taken from the last segment of "channels/#", and the read is limited
                // to one row.
                cursor = db.query("channels", null, ChannelsTable.Field.ID.getName() + "=?",
                        new String[]{uri.getLastPathSegment()}, null, null, null, "1");

                break;

            case UriMatcherCode.ALL_RECOMMENDED_CHANNELS:
                cursor = db.rawQuery(SQLQueryResolver.SELECT_ALL_RECOMMENDED_CHANNELS.getSql(getContext()), null);

                break;

            case UriMatcherCode.ALL_NON_RECOMMENDED_CHANNELS:
                // Pages rows whose recommended flag is 0, using an "offset, count" limit built
                // from the URI. Example: ".../all_non_recommended_channels/20?offset=40" gives the
                // limit "40, 20", which SQLite reads as skip 40 rows, then return 20.
                cursor = db.query("channels", null, ChannelsTable.Field.RECOMMENDED.getName() + "=?",
                        new String[]{"0"}, null, null, null,
                        uri.getQueryParameter(OFFSET) + ", " + uri.getLastPathSegment());

                break;

            default:
                throw new IllegalArgumentException("Unknown query URI " + uri);
        }

        // Registered on the request URI, so a write that notifies CONTENT_URI also reaches this
        // cursor through ContentResolver's descendant matching.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Upserts in one transaction. It returns only the number of new rows whose insert gave a
     * positive row id; updates of existing rows add nothing to the count.
     */
    @Override
    public int bulkInsert(Uri uri, @NonNull ContentValues[] valuesArray) {
        int updatedRows = 0;
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        db.beginTransaction();

        try {
            for (ContentValues values : valuesArray) {
                final long id = values.getAsLong(ChannelsTable.Field.ID.getName());
                final Cursor cursor = db.query("channels", null, ChannelsTable.Field.ID.getName()
                        + "=?", new String[]{String.valueOf(id)}, null, null, null);
                // The inner finally closes each lookup cursor, even when the update branch throws.
                try {

                if (cursor.getCount() == 0) {
                    // insert new item
                    final long insertedId = db.insert("channels", null, values);
                    if (insertedId > 0) {
                        updatedRows++;
                    }
                } else {
                    // update existing item
                    values.remove(ChannelsTable.Field.ID.getName());
                    // The update branch accepts only the base, follows and recommended URIs, and
                    // for those it drops the selected flag so the stored selection survives a
                    // refresh. Any other URI throws on the first existing row, which rolls back
                    // the whole batch, inserts already made included.
                    switch (URI_MATCHER.match(uri)) {
                        case UriMatcherCode.ALL:
                        case UriMatcherCode.ALL_FOLLOWS:
                        case UriMatcherCode.ALL_RECOMMENDED_CHANNELS:
                            values.remove(ChannelsTable.Field.SELECTED.getName());

                            db.update("channels", values, ChannelsTable.Field.ID.getName() + "=?",
                                    new String[]{String.valueOf(id)});

                            break;

                        default:
                            throw new IllegalArgumentException("Unknown query URI " + uri);
                    }
                }

                } finally {
                    cursor.close();
                }
            }
            // Reached only when every entry went through; otherwise endTransaction rolls the batch
            // back.
            db.setTransactionSuccessful();

            // notify that dataset was changed
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            db.endTransaction();
        }

        return updatedRows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The URI is not matched, so selection alone decides which rows go, and a null selection
        // removes all of them.
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        final int deletedRows = db.delete("channels", selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);

        return deletedRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Like delete, applies values to whatever rows selection matches, regardless of the URI
        // path, then logs the count.
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        final int result = db.update("channels", values, selection, selectionArgs);
        LogUtils.d(TAG, "Rows Updated: " + result);

        getContext().getContentResolver().notifyChange(uri, null);

        return result;
    }

    /**
     * Literal segments that callers append to CONTENT_URI; the non-recommended one must be
     * followed by a numeric page size, as registered below.
     */
    public static class PathSegment {

        public static final String ALL_RECOMMENDED_CHANNELS = "all_recommended_channels";

        public static final String ALL_NON_RECOMMENDED_CHANNELS = "all_non_recommended_channels";

        public static final String ALL_FOLLOWS = "all_follows";

    }

    private static final class UriMatcherCode {

        private static final int ALL = 0;

        private static final int SINGLE = 1;

        private static final int ALL_RECOMMENDED_CHANNELS = 2;

        private static final int ALL_NON_RECOMMENDED_CHANNELS = 3;

        private static final int ALL_FOLLOWS = 4;

    }

    static {
        // An unregistered URI returns NO_MATCH (-1), so getType gives null and query throws
        // IllegalArgumentException.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, TYPE, UriMatcherCode.ALL);
        URI_MATCHER.addURI(AUTHORITY, TYPE + "/#", UriMatcherCode.SINGLE);
        URI_MATCHER.addURI(AUTHORITY, TYPE + '/' + PathSegment.ALL_NON_RECOMMENDED_CHANNELS + "/#",
                UriMatcherCode.ALL_NON_RECOMMENDED_CHANNELS);
        URI_MATCHER.addURI(AUTHORITY, TYPE + '/' + PathSegment.ALL_RECOMMENDED_CHANNELS,
                UriMatcherCode.ALL_RECOMMENDED_CHANNELS);
        URI_MATCHER.addURI(AUTHORITY, TYPE + '/' + PathSegment.ALL_FOLLOWS, UriMatcherCode.ALL_FOLLOWS);
    }

}
