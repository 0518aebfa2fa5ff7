/*
 * Serves the categories table to other components through content URIs under a single authority.
 * The static block fills URI_MATCHER once, and getType, query, update and delete switch on the
 * code it returns for the incoming URI. Reads either query the table directly or run SQL built by
 * SQLQueryResolver, then register the cursor for change notifications on the request URI. Writes
 * go through delete, a reset-only update and a transactional bulkInsert that upserts rows, and
 * each one fires notifyChange so registered cursors reload. mDatabase is set in onCreate, which
 * the framework runs before the other calls.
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
import com.evdetec.database.table.CategoriesTable;
import com.evdetec.util.LogUtils;

import java.util.Arrays;

public class CategoriesProvider extends ContentProvider {

    /**
     * Public so callers can build URIs and match the provider registration; CONTENT_URI and the
     * MIME types below are derived from it.
     */
    public static final String AUTHORITY = "com.evdetec.database.provider";

    private static final String TYPE = "categories";

    public static final String CONTENT_SUB_TYPE = "/vnd." + AUTHORITY;

    /**
     * Resolves to "vnd.android.cursor.dir/vnd.com.evdetec.database.provider".
     */
    public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir" + CONTENT_SUB_TYPE;

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item" + CONTENT_SUB_TYPE;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + '/' + TYPE);

    private static final String TAG = CategoriesProvider.class.getSimpleName();

    private static final UriMatcher URI_MATCHER;

    /**
     * Helper obtained from DatabaseHelper.getInstance in onCreate; each call opens a readable or
     * writable handle from it.
     */
    private DatabaseHelper mDatabase;

    @Override
    public final boolean onCreate() {
        mDatabase = DatabaseHelper.getInstance(getContext());

        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every multi-row path gets the list MIME type, the reset path included; only a numeric id
        // path gets the item type, and unmatched URIs get null.
        switch (URI_MATCHER.match(uri)) {
            case UriMatcherCode.ALL:
            case UriMatcherCode.ALL_UNDER_ROOT:
            case UriMatcherCode.ALL_SUB_CATEGORIES:
            case UriMatcherCode.ALL_SELECTED:
            case UriMatcherCode.RESET_SELECTED:
            case UriMatcherCode.ALL_CATEGORIES_ORDERED_BY_MAIN_AND_PRIORITY:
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

        // No branch applies the caller's projection, selection or sortOrder; each code runs a
        // fixed statement.
        switch (URI_MATCHER.match(uri)) {
            case UriMatcherCode.ALL:
                cursor = db.query("categories", null, null, null, null, null, null);

                break;

            case UriMatcherCode.SINGLE:
                // For "categories/42" the last path segment "42" is bound as the id, and the limit
                // of "1" leaves the cursor with zero or one row.
                cursor = db.query("categories", null, CategoriesTable.Field.ID.getName() + "=?",
                        new String[]{uri.getLastPathSegment()}, null, null, null, "1");

                break;

            case UriMatcherCode.ALL_UNDER_ROOT:
               cursor = db.rawQuery(SQLQueryResolver.SELECT_ALL_ROOT_CATEGORIES.getSql(getContext()), null);

                break;

            case UriMatcherCode.ALL_SUB_CATEGORIES:
                // Requires selectionArgs with at least one element, because a null or empty array
                // throws before any SQL runs. The first element is handed to SQLQueryResolver to
                // build the statement.
                cursor = db.rawQuery(SQLQueryResolver.SELECT_ALL_CATEGORIES_IN_CATEGORIES.getSql(getContext(),
                        selectionArgs[0]), null);

                break;

            case UriMatcherCode.ALL_SELECTED:
                cursor = db.rawQuery(SQLQueryResolver.SELECT_ALL_SELECTED_CATEGORIES.getSql(getContext()), null);

                break;

            case UriMatcherCode.ALL_CATEGORIES_ORDERED_BY_MAIN_AND_PRIORITY:
                cursor = db.rawQuery(SQLQueryResolver.SELECT_ALL_CATEGORIES_ORDERED_BY_MAIN_AND_PRIORITY
                        .getSql(getContext()), null);

                break;

            default:
                throw new IllegalArgumentException("Unknown query URI " + uri);
        }

        // The cursor is registered on the exact request URI. bulkInsert and update notify
        // CONTENT_URI, and ContentResolver also delivers that change to observers on its sub-paths
        // such as root or interests.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // For a numeric id URI, the caller's selection and arguments are replaced by an id match.
        // For any other URI they pass through unchanged, so a null selection deletes every row.
        if (URI_MATCHER.match(uri) == UriMatcherCode.SINGLE) {
            selection = CategoriesTable.Field.ID.getName() + "=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        final int deletedRowsCount = mDatabase.getWritableDatabase().delete("categories", selection,
                selectionArgs);

        // Notifies the URI that was passed, so cursors registered on it or on its sub-paths
        // reload.
        getContext().getContentResolver().notifyChange(uri, null);

        return deletedRowsCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mDatabase.getWritableDatabase();

        switch (URI_MATCHER.match(uri)) {
            case UriMatcherCode.RESET_SELECTED:
                // The reset runs through rawQuery. getCount makes the cursor execute the
                // statement, and the number of result rows is returned as the updated count.
                // values, selection and selectionArgs are not used.
                final Cursor cursor = db.rawQuery(SQLQueryResolver.RESET_ALL_CATEGORIES.getSql(getContext()), null);
                final int updatedRows = cursor.getCount();
                cursor.close();
                // Notifies the base URI rather than the reset path, so every categories cursor,
                // the selected and interests lists included, re-queries.
                getContext().getContentResolver().notifyChange(CONTENT_URI, null);

                return updatedRows;

            default:
                throw new IllegalArgumentException("Unknown query URI " + uri);
        }
    }

    /**
     * Upserts each entry in one transaction. A row whose id is absent is inserted whole, and an
     * existing row is updated without its id. The returned count is the number of entries
     * processed, counting inserts and updates alike.
     */
    @Override
    public int bulkInsert(Uri uri, @NonNull ContentValues[] valuesArray) {
        int updatedRows = 0;
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        db.beginTransaction();

        try {
            for (ContentValues values : valuesArray) {
                // Each entry must carry the id. A missing value makes getAsLong return null and
                // the unboxing throw, and endTransaction then rolls back the whole batch.
                final long id = values.getAsLong(CategoriesTable.Field.ID.getName());
                final Cursor cursor = db.query("categories", null, CategoriesTable.Field.ID.getName()
                        + "=?", new String[]{String.valueOf(id)}, null, null, null);

                if (cursor.getCount() == 0) {
                    // insert new item
                    db.insert("categories", null, values);
                } else {
                    // update existing item
                    values.remove(CategoriesTable.Field.ID.getName());
                    // Only the selected URI lets a batch overwrite the selection flag, and
                    // removing keys alters the caller's ContentValues. Example: row 5 is stored
                    // with selected 1 and re-sent through CONTENT_URI with selected 0, so it keeps
                    // 1; the same entry sent to categories/selected stores 0.
                    if (URI_MATCHER.match(uri) != UriMatcherCode.ALL_SELECTED) {
                        values.remove(CategoriesTable.Field.SELECTED.getName());
                    }
                    db.update("categories", values, CategoriesTable.Field.ID.getName() + "=?",
                            new String[]{String.valueOf(id)});
                }

                cursor.close();
                updatedRows++;
            }
            // Reached only after every entry went through. An exception from any entry skips it,
            // so endTransaction discards all changes.
            db.setTransactionSuccessful();

            // notify that dataset was changed
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        } finally {
            db.endTransaction();
        }

        return updatedRows;
    }

    /**
     * Literal segments that callers append to CONTENT_URI. None of them is numeric, so none
     * collides with the "/#" id pattern.
     */
    public static class PathSegment {

        public static final String ROOT = "root";

        public static final String SUB_CATEGORIES = "sub_categories";

        public static final String SELECTED = "selected";

        public static final String RESET = "reset";

        public static final String INTERESTS = "interests";

    }

    /**
     * Private codes returned by URI_MATCHER; each only needs to be distinct and differ from
     * UriMatcher.NO_MATCH (-1).
     */
    private static final class UriMatcherCode {

        private static final int ALL = 0;

        private static final int SINGLE = 1;

        private static final int ALL_UNDER_ROOT = 2;

        private static final int ALL_SUB_CATEGORIES = 3;

        private static final int ALL_SELECTED = 4;

        private static final int RESET_SELECTED = 5;

        private static final int ALL_CATEGORIES_ORDERED_BY_MAIN_AND_PRIORITY = 6;

    }

    static {
        // With NO_MATCH, an unregistered URI returns -1 and falls to the default branches: getType
        // returns null, while query and update throw IllegalArgumentException.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, TYPE, UriMatcherCode.ALL);
        URI_MATCHER.addURI(AUTHORITY, TYPE + "/#", UriMatcherCode.SINGLE);
        URI_MATCHER.addURI(AUTHORITY, TYPE + '/' + PathSegment.ROOT, UriMatcherCode.ALL_UNDER_ROOT);
        URI_MATCHER.addURI(AUTHORITY, TYPE + '/' + PathSegment.SUB_CATEGORIES,
                UriMatcherCode.ALL_SUB_CATEGORIES);
        URI_MATCHER.addURI(AUTHORITY, TYPE + '/' + PathSegment.SELECTED, UriMatcherCode.ALL_SELECTED);
        URI_MATCHER.addURI(AUTHORITY, TYPE + '/' + PathSegment.RESET, UriMatcherCode.RESET_SELECTED);
        URI_MATCHER.addURI(AUTHORITY, TYPE + '/' + PathSegment.INTERESTS,
                UriMatcherCode.ALL_CATEGORIES_ORDERED_BY_MAIN_AND_PRIORITY);
    }

}
