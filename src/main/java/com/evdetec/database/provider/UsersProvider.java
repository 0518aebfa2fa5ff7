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
import com.evdetec.database.table.UsersTable;
import com.evdetec.util.LogUtils;

import java.util.Arrays;

/**
 * UsersProvider provides access to the users data stored in a database.
 */
public class UsersProvider extends ContentProvider {

    // Create constants used to distinguish various identifiers. These are used to distinguish app requests
    private static final String TAG = UsersProvider.class.getSimpleName();
    // The type of data we'll use for determining how to handle the unified URI between ALL and SINGLE
    private static final String TYPE = "users";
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
        // ALL is registered but query serves only SINGLE. For the table URI, getType reports the
        // dir type while query throws.
        URI_MATCHER.addURI(AUTHORITY, TYPE, UriMatcherCode.ALL);
        URI_MATCHER.addURI(AUTHORITY, TYPE + "/#", UriMatcherCode.SINGLE);
    }
    //A URI to do operations where the users table is located.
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
        return null;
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
            case UriMatcherCode.SINGLE:
                // The digit id from the "#" pattern is bound as an argument, and the limit "1"
                // returns at most one row. The caller's projection, selection and sort order are
                // ignored.
                cursor = db.query(TYPE, null, UsersTable.Field.ID.getName() + "=?", new String[]{uri.getLastPathSegment()}, null, null, null, "1");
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
        // One transaction covers the batch. If any replace throws, the rows already written are
        // rolled back and no notification is sent.
        db.beginTransaction();

        try {
            for (ContentValues v : values) {
                // replace writes the whole row anew when a unique key collides, so columns absent
                // from v fall back to their defaults instead of keeping old values.
                if (db.replace(TYPE, null, v) != -1) {
                    insertedRowsCount++;
                }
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

        // Rows are chosen by selection alone, not by the URI; a null selection deletes every user.
        int deletedRowsCount = db.delete(TYPE, selection, selectionArgs);

        //noinspection ConstantConditions
        getContext().getContentResolver().notifyChange(uri, null);

        return deletedRowsCount;
    }
}
