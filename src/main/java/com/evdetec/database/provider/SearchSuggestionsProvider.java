package com.evdetec.database.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.evdetec.database.DatabaseHelper;
import com.evdetec.database.table.SearchSuggestionsTable;
import com.evdetec.util.LogUtils;

import java.util.Arrays;

/**
 * SearchSuggestionsProvider provides access to the search suggestions data stored in a database.
 */
public class SearchSuggestionsProvider extends ContentProvider {

    // Create constants used to distinguish various identifiers. These are used to distinguish app requests
    private static final String TAG = SearchSuggestionsProvider.class.getSimpleName();
    // The type of data we'll use for determining how to handle the unified URI between ALL and SINGLE
    private static final String TYPE = "search_suggestions";
    // The authority is the symbolic name for our provider
    // To avoid conflicts with other providers, we use Java-style naming
    public static final String AUTHORITY = "com.evdetec.database.provider." + TYPE;
    // Type used for our content URIs
    public static final String CONTENT_SUB_TYPE = "/vnd." + AUTHORITY;
    public static final String CONTENT_DIR_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_SUB_TYPE;
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + CONTENT_SUB_TYPE;

    // Database open/upgrade helper
    private DatabaseHelper mDatabase;

    @Override
    public final boolean onCreate() {
        mDatabase = DatabaseHelper.getInstance(getContext());
        return true;
    }

    // The incoming URI matches on the basis of this pattern which is defined later
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    // Constants used to differentiate between the various URI requests
    private static final class UriMatcherCode {

        private static final int ALL = 0;
        private static final int SINGLE = 1;
    }
    // Save the URIs into the matcher, which will look for a match
    static {
        // Only the whole-table URI is registered. A URI with an id appended, such as the one
        // insert returns, gets NO_MATCH, so query throws for it and getType returns null.
        URI_MATCHER.addURI(AUTHORITY, TYPE, UriMatcherCode.ALL);
    }
    //A URI to do operations where the search suggestions table is located.
    public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + '/' + TYPE);

    // Implement this to handle requests to get the MIME type of the data at the given URI.
    // Default: Returns null because there is no MIME type for this URI
    @Override
    public String getType(Uri uri) {

        String mimeType = null;

        int uriType = URI_MATCHER.match(uri);

        switch (uriType) {
            case UriMatcherCode.ALL:
                mimeType = CONTENT_DIR_TYPE;
                break;
            case UriMatcherCode.SINGLE:
                mimeType = CONTENT_ITEM_TYPE;
                break;
            default:
                break;
        }

        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = mDatabase.getWritableDatabase();

        // replace deletes any row that collides on a unique key and then inserts. It returns the
        // new row id, or -1 on error, and that value is appended to the returned URI as it is.
        long id = db.replace(TYPE, null, values);

        // No change notification is sent here, unlike bulkInsert and delete.
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        LogUtils.d(TAG, "query >>> (" + uri + ", " + Arrays.toString(projection) + ", " + selection + ", " +
                    Arrays.toString(selectionArgs) + ", " + sortOrder + ")");

        // Open a read-only database
        SQLiteDatabase db = mDatabase.getReadableDatabase();

        Cursor cursor;

        switch (URI_MATCHER.match(uri)) {
            case UriMatcherCode.ALL:
                cursor = db.query(TYPE, null, null, null, null, null, null);
                // Tell the cursor what URI to watch, so it knows when its source data (the.db SQLite file) changes
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            default:
                throw new IllegalArgumentException("Unknown query URI " + uri);
        }

        return cursor;
    }

    @Override
    public int bulkInsert(Uri uri, @NonNull ContentValues[] values) {

        int insertedRowsCount = 0;

        SQLiteDatabase db = mDatabase.getWritableDatabase();
        // The whole batch runs in one transaction, so an exception from any row rolls back the
        // rows already written.
        db.beginTransaction();

        try {
            for (ContentValues value : values) {

                // getAsLong returns a Long, and unboxing it throws NullPointerException when ID is
                // missing or not convertible. That aborts and rolls back the whole batch.
                long id = value.getAsLong(SearchSuggestionsTable.Field.ID.getName());
                String type = value.getAsString(SearchSuggestionsTable.Field.TYPE.getName());

                // A suggestion is identified by the (id, type) pair, so the same id under another
                // type is a separate row, e.g. (7, "a") and (7, "b").
                Cursor cursor = db.query(TYPE, null, SearchSuggestionsTable.Field.ID.getName() + "=? AND " + SearchSuggestionsTable.Field.TYPE.getName() + "=?", new String[]{String.valueOf(id), type}, null, null, null);

                // Insert a new suggestion, or update the existing one with the same id and type
                if (cursor.getCount() == 0) {
                    if (db.insert(TYPE, null, value) != -1) {
                        insertedRowsCount++;
                    }
                } else {
                    // The key columns are dropped so the update leaves them as matched. This
                    // changes the caller's ContentValues object.
                    value.remove(SearchSuggestionsTable.Field.ID.getName());
                    value.remove(SearchSuggestionsTable.Field.TYPE.getName());
                    insertedRowsCount += db.update(TYPE, value, SearchSuggestionsTable.Field.ID.getName() + "=? AND " + SearchSuggestionsTable.Field.TYPE.getName() + "=?", new String[]{String.valueOf(id), type});
                }

                cursor.close();
            }

            db.setTransactionSuccessful();
            //noinspection ConstantConditions
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            db.endTransaction();
        }

        return insertedRowsCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = mDatabase.getWritableDatabase();

        // The URI does not narrow the delete; a null selection removes every suggestion.
        int deletedRowsCount = db.delete(TYPE, selection, selectionArgs);

        //noinspection ConstantConditions
        getContext().getContentResolver().notifyChange(uri, null);

        return deletedRowsCount;
    }
}
