package com.evdetec.database.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.evdetec.database.DatabaseHelper;
import com.evdetec.util.LogUtils;

import java.util.Arrays;

/**
 * Content provider for the "follows" table: which channels and users the user follows. A query
 * joins each follow with its users or channels row, so the cursor reads through UsersTable and
 * ChannelsTable. Every write notifies CONTENT_URI.
 */
public class FollowsProvider extends ContentProvider {

    private static final String AUTHORITY = "com.evdetec.database.provider.follows";

    private static final String TYPE = "follows";

    private static final String CONTENT_SUB_TYPE = "/vnd." + AUTHORITY;

    private static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir" + CONTENT_SUB_TYPE;

    /**
     * This query parameter limits the number of follows returned.
     */
    private static final String AMOUNT = "amount";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + '/' + TYPE);

    private static final String TAG = FollowsProvider.class.getSimpleName();

    private static final UriMatcher URI_MATCHER;

    private DatabaseHelper mDatabase;

    @Override
    public final boolean onCreate() {
        mDatabase = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case UriMatcherCode.ALL:
                return CONTENT_DIR_TYPE;

            default:
                return null;
        }
    }

    /**
     * Rows come in the order the follows were first stored, with a "type" column ("User" or
     * "Channel"), the users_table_* or channels_table_* columns of the followed item and
     * "category_title". For example follows?amount=40 returns at most 40 rows, and follows
     * without the parameter returns them all.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        LogUtils.d(TAG, "query >>> (" + uri + ", " + Arrays.toString(projection) + ", " + selection + ", "
                + Arrays.toString(selectionArgs) + ", " + sortOrder + ')');

        final SQLiteDatabase db = mDatabase.getReadableDatabase();
        final Cursor cursor;

        switch (URI_MATCHER.match(uri)) {
            case UriMatcherCode.ALL:
                // The amount is the row limit; when the parameter is absent it reaches the SQL as
                // "null", and every follow is returned.
                cursor = db.rawQuery(SQLQueryResolver.SELECT_ALL_FOLLOWS.getSql(getContext(),
                        uri.getQueryParameter(AMOUNT)), null);
                break;

            default:
                throw new IllegalArgumentException("Unknown query URI " + uri);
        }

        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);

        return cursor;
    }

    /**
     * A follow that is already stored is left as it is, so it keeps its place in the list.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final long rowId = mDatabase.getWritableDatabase().insertWithOnConflict(TYPE, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);

        return rowId == -1 ? null : ContentUris.withAppendedId(CONTENT_URI, rowId);
    }

    /**
     * Same rule as insert, in one transaction. Returns the number of follows newly stored.
     */
    @Override
    public int bulkInsert(Uri uri, @NonNull ContentValues[] valuesArray) {
        int insertedRows = 0;
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        db.beginTransaction();

        try {
            for (ContentValues values : valuesArray) {
                if (db.insertWithOnConflict(TYPE, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    insertedRows++;
                }
            }
            db.setTransactionSuccessful();

            // notify that dataset was changed
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        } finally {
            db.endTransaction();
        }

        return insertedRows;
    }

    /**
     * Rows are chosen by selection alone; a null selection deletes every follow.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int deletedRows = mDatabase.getWritableDatabase().delete(TYPE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);

        return deletedRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static final class UriMatcherCode {

        private static final int ALL = 0;

    }

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, TYPE, UriMatcherCode.ALL);
    }

}
