/*
 * Content provider exposing the api_etags table, whose rows are looked up by API method URL,
 * through a single content URI. query fetches at most one row by method URL, insert writes with
 * SQLite replace, and delete passes its filter straight to the table. All three use the shared
 * DatabaseHelper obtained in onCreate.
 */
package com.evdetec.database.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evdetec.database.DatabaseHelper;
import com.evdetec.database.table.ApiETagsTable;
import com.evdetec.util.LogUtils;

import java.util.Arrays;

public class ApiETagsProvider extends ContentProvider {
    private static final String TAG = ApiETagsProvider.class.getSimpleName();

    private static final String AUTHORITY = "com.evdetec.database.provider.api_etags";
    private static final String CONTENT_SUB_TYPE = "/vnd.com.evdetec.database.provider.api_etags";
    private static final String TYPE = "api_etags";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item" + CONTENT_SUB_TYPE;
    private static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir" + CONTENT_SUB_TYPE;
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TYPE);

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final class UriMatcherCode {
        private static final int ALL = 0;
        private static final int SINGLE = 1;
    }

    static {
        // Only the bare collection path is registered, so every other URI under this authority
        // gets NO_MATCH; getType then returns null and query throws IllegalArgumentException.
        URI_MATCHER.addURI(AUTHORITY, TYPE, UriMatcherCode.ALL);
    }

    private DatabaseHelper mDatabase;

    @Override
    public final boolean onCreate() {
        mDatabase = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        int matchCode = URI_MATCHER.match(uri);
        switch (matchCode) {
            case UriMatcherCode.ALL:
                type = CONTENT_DIR_TYPE;
                break;

            case UriMatcherCode.SINGLE:
                type = CONTENT_ITEM_TYPE;
                break;
        }
        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LogUtils.d(TAG, "query >>> (" + uri + ", " + Arrays.toString(projection) + ", " + selection + ", " +
                        Arrays.toString(selectionArgs) + ", " + sortOrder + ")");
        SQLiteDatabase db = mDatabase.getReadableDatabase();
        Cursor cursor;
        final int matchCode = URI_MATCHER.match(uri);
        switch (matchCode) {
            case UriMatcherCode.ALL:
                // The caller's projection, selection and sort order are ignored: the filter is
                // always method URL = ?, so selectionArgs must hold exactly that URL, and at most
                // one row comes back.
                cursor = db.query(TYPE, null, ApiETagsTable.Field.API_METHOD_URL.getName() + "=?", selectionArgs, null, null, null, "1");
                break;
            default:
                throw new IllegalArgumentException("Unknown query URI " + uri);
        }
        // Registers the cursor so a notifyChange on this URI, as delete sends, reaches its
        // observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        // replace removes any row that conflicts on a unique constraint before inserting, so a
        // repeated key keeps one row. On error it returns -1, which still ends up as the last
        // segment of the returned URI.
        final long id = db.replace(TYPE, null, values);
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        int deletedRowsCount = db.delete(TYPE, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return deletedRowsCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Reports zero rows changed without touching the database; rows are written through
        // insert's replace.
        return 0;
    }
}
