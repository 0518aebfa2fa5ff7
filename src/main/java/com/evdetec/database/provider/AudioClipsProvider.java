/*
 * Content provider for the audio_clips table that serves several views of the same rows, chosen by
 * URI path: all clips, one clip by id, downloaded, trending, followed, a user's uploads, a
 * category, recently played, and one pending download by downloader id. In query, each UriMatcher
 * code maps its path to a fixed WHERE clause, ordering and limit, and the AMOUNT query parameter
 * serves as the limit for the paged lists. bulkInsert upserts inside one transaction and strips
 * fields owned by other views before updating, so refreshing one list doesn't wipe another list's
 * flags. Every successful write notifies the given URI.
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
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.util.LogUtils;

import java.util.Arrays;

/**
 * {@link android.content.ContentProvider} for {@link com.evdetec.database.table.AudioClipsTable}.
 */
public class AudioClipsProvider extends ContentProvider {
    private static final String TAG = AudioClipsProvider.class.getSimpleName();

    private static final String AUTHORITY = "com.evdetec.database.provider.audio_clips";
    private static final String CONTENT_SUB_TYPE = "/vnd.com.evdetec.database.provider.audio_clips";
    private static final String TYPE = "audio_clips";
    private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item" + CONTENT_SUB_TYPE;
    private static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir" + CONTENT_SUB_TYPE;
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TYPE);

    /**
     * Query parameter read as the SQL LIMIT for the trending, followed, user and category lists;
     * when it is absent getQueryParameter returns null and the list is unlimited.
     */
    public static final String AMOUNT = "amount";
    public static final String PAGE = "page";
    public static final String OFFSET = "offset";

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final class UriMatcherCode {
        private static final int ALL = 0;
        private static final int SINGLE = 1;
        private static final int ALL_DOWNLOADED = 2;
        private static final int ALL_TRENDING = 3;
        private static final int SINGLE_PENDING_DOWNLOAD = 4;
        private static final int ALL_RECENTLY_PLAYED = 5;
        private static final int ALL_FOLLOWED = 6;
        private static final int ALL_USER = 7;
        private static final int ALL_IGNORE_IMAGES = 8;
        private static final int ALL_FROM_CATEGORY = 11;
    }

    public static class PathSegment {
        public static final String DOWNLOADED = "downloaded";
        public static final String TRENDING = "trending";
        public static final String PENDING_DOWNLOAD = "pending_download";
        public static final String RECENTLY_PLAYED = "recently_played";
        public static final String FOLLOWED = "followed";
        public static final String USER = "user";
        public static final String IGNORE_IMAGES = "ignore_images";
        public static final String CATEGORY = "category";
    }

    static {
        // # matches only a numeric segment, so audio_clips/42 becomes SINGLE while
        // audio_clips/downloaded matches its literal path; e.g. audio_clips/user/42 is ALL_USER
        // with last segment 42.
        URI_MATCHER.addURI(AUTHORITY, TYPE, UriMatcherCode.ALL);
        URI_MATCHER.addURI(AUTHORITY, TYPE + "/#", UriMatcherCode.SINGLE);
        URI_MATCHER.addURI(AUTHORITY, TYPE + "/" + PathSegment.DOWNLOADED, UriMatcherCode.ALL_DOWNLOADED);
        URI_MATCHER.addURI(AUTHORITY, TYPE + "/" + PathSegment.TRENDING, UriMatcherCode.ALL_TRENDING);
        URI_MATCHER.addURI(AUTHORITY, TYPE + "/" + PathSegment.USER + "/#", UriMatcherCode.ALL_USER);
        URI_MATCHER.addURI(AUTHORITY, TYPE + "/" + PathSegment.FOLLOWED, UriMatcherCode.ALL_FOLLOWED);
        URI_MATCHER.addURI(AUTHORITY, TYPE + "/" + PathSegment.PENDING_DOWNLOAD + "/#", UriMatcherCode.SINGLE_PENDING_DOWNLOAD);
        URI_MATCHER.addURI(AUTHORITY, TYPE + "/" + PathSegment.RECENTLY_PLAYED, UriMatcherCode.ALL_RECENTLY_PLAYED);
        URI_MATCHER.addURI(AUTHORITY, TYPE + "/" + PathSegment.CATEGORY + "/#", UriMatcherCode.ALL_FROM_CATEGORY);
        URI_MATCHER.addURI(AUTHORITY, TYPE + "/" + PathSegment.IGNORE_IMAGES, UriMatcherCode.ALL_IGNORE_IMAGES);
    }

    private DatabaseHelper mDatabase;

    @Override
    public final boolean onCreate() {
        mDatabase = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Collection paths get the dir MIME type, the single-row ones get the item type, and
        // unmatched URIs yield null.
        String type = null;
        int matchCode = URI_MATCHER.match(uri);
        switch (matchCode) {
            case UriMatcherCode.ALL:
            case UriMatcherCode.ALL_DOWNLOADED:
            case UriMatcherCode.ALL_TRENDING:
            case UriMatcherCode.ALL_RECENTLY_PLAYED:
            case UriMatcherCode.ALL_FOLLOWED:
            case UriMatcherCode.ALL_USER:
            case UriMatcherCode.ALL_IGNORE_IMAGES:
            case UriMatcherCode.ALL_FROM_CATEGORY:
                type = CONTENT_DIR_TYPE;
                break;

            case UriMatcherCode.SINGLE:
            case UriMatcherCode.SINGLE_PENDING_DOWNLOAD:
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
                cursor = db.query(TYPE, null, null, null, null, null, null);
                break;
            case UriMatcherCode.SINGLE:
                // The numeric id comes from the last path segment, and limit "1" caps the result
                // at one row.
                cursor = db.query(TYPE, null, AudioClipsTable.Field.ID.getName() + "=?",
                                  new String[] { uri.getLastPathSegment() }, null, null, null, "1");
                break;
            case UriMatcherCode.ALL_DOWNLOADED:
                cursor = db.query(TYPE, null, AudioClipsTable.Field.IS_DOWNLOADED.getName() + "=?",
                                  new String[] { "1" }, null, null, null);
                break;
            case UriMatcherCode.ALL_TRENDING:
                // Ordered by stored trending position ascending, e.g. ?amount=20 returns the first
                // 20.
                cursor = db.query(TYPE, null, AudioClipsTable.Field.IS_TRENDING.getName() + "=?",
                                  new String[] { "1" }, null, null, AudioClipsTable.Field.TRENDING_POSITION.getName() + " ASC",
                                  uri.getQueryParameter(AMOUNT));
                break;
            case UriMatcherCode.ALL_FOLLOWED:
                cursor = db.query(TYPE, null, AudioClipsTable.Field.IS_FOLLOWED.getName() + "=?",
                                  new String[] { "1" }, null, null, AudioClipsTable.Field.FOLLOWED_POSITION.getName()
                                                                    + " ASC", uri.getQueryParameter(AMOUNT));
                break;
            case UriMatcherCode.ALL_USER:
                // Filters on LINK_ID equal to the numeric segment, newest uploads first.
                cursor = db.query(TYPE, null, AudioClipsTable.Field.LINK_ID.getName() + "=?",
                                  new String[] { uri.getLastPathSegment() }, null, null,
                                  AudioClipsTable.Field.UPLOADED_AT.getName() + " DESC", uri.getQueryParameter(AMOUNT));
                break;
            case UriMatcherCode.SINGLE_PENDING_DOWNLOAD:
                String downloaderId = uri.getLastPathSegment();
                // download status 3 marks a pending download
                cursor = db.query(TYPE, null, AudioClipsTable.Field.DOWNLOAD_STATUS.getName() + "=? AND " +
                                              AudioClipsTable.Field.DOWNLOADER_ID.getName() + "=?",
                                  new String[] {
                                          String.valueOf(3),
                                          downloaderId }, null, null, null, "1");
                break;

            case UriMatcherCode.ALL_RECENTLY_PLAYED:
                // Only rows with a positive LAST_PLAYED qualify, newest first, capped at 10
                // regardless of AMOUNT.
                cursor = db.query(TYPE, null, AudioClipsTable.Field.LAST_PLAYED.getName() + ">0", null, null, null,
                                  AudioClipsTable.Field.LAST_PLAYED.getName() + " DESC", "10");
                break;
            case UriMatcherCode.ALL_FROM_CATEGORY:
                String categoryId = uri.getLastPathSegment();
                // There is no ORDER BY here, so when AMOUNT is set, this query does not define
                // which rows fall inside the limit.
                cursor =
                        db.query(TYPE, null, AudioClipsTable.Field.CATEGORY_ID.getName() + "=?", new String[] { String.valueOf(categoryId) }, null, null, null, uri.getQueryParameter(AMOUNT));
                break;

            default:
                throw new IllegalArgumentException("Unknown query URI " + uri);
        }

        // Registering the notification URI lets the cursor's observers be told when a write below
        // calls notifyChange on a matching URI.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE swaps in the whole row, so columns absent from values revert to their
        // defaults; bulkInsert below merges instead. The caller's URI is returned unchanged, not
        // one with a new row id.
        mDatabase.getWritableDatabase().insertWithOnConflict(TYPE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int bulkInsert(Uri uri, @NonNull ContentValues[] values) {
        int insertedRowsCount = 0;
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        // One transaction covers the whole batch: any exception skips setTransactionSuccessful, so
        // endTransaction rolls back every row written so far.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // Every value must carry an ID; if getAsLong returns null, the unboxing throws
                // NullPointerException and the batch rolls back.
                final long clipId = value.getAsLong(AudioClipsTable.Field.ID.getName());

                Cursor c = db.query(TYPE, null, AudioClipsTable.Field.ID.getName() + "=?",
                                    new String[] { String.valueOf(clipId) }, null, null, null);

                // An unknown id inserts all given columns as they are, and a known id updates only
                // the columns this URI's view owns.
                if (c.getCount() == 0) {
                    db.insert(TYPE, null, value);
                } else {
                    // The id is the WHERE key and is not rewritten.
                    value.remove(AudioClipsTable.Field.ID.getName());
                    // Each list's flag and position columns are kept only when writing through
                    // that list's URI. For example, a batch through audio_clips/trending for a
                    // clip already followed leaves its IS_FOLLOWED and FOLLOWED_POSITION untouched
                    // while refreshing its trending position.
                    if (URI_MATCHER.match(uri) != UriMatcherCode.ALL_FOLLOWED) {
                        value.remove(AudioClipsTable.Field.IS_FOLLOWED.getName());
                        value.remove(AudioClipsTable.Field.FOLLOWED_POSITION.getName());
                    }
                    if (URI_MATCHER.match(uri) != UriMatcherCode.ALL_TRENDING) {
                        value.remove(AudioClipsTable.Field.IS_TRENDING.getName());
                        value.remove(AudioClipsTable.Field.TRENDING_POSITION.getName());
                    }
                    // The download flag, downloader id and status survive updates from any other
                    // URI.
                    if (URI_MATCHER.match(uri) != UriMatcherCode.ALL_DOWNLOADED) {
                        value.remove(AudioClipsTable.Field.IS_DOWNLOADED.getName());
                        value.remove(AudioClipsTable.Field.DOWNLOADER_ID.getName());
                        value.remove(AudioClipsTable.Field.DOWNLOAD_STATUS.getName());
                        // Keep the stored last played value so the clip stays in the recently played list.
                        value.remove(AudioClipsTable.Field.LAST_PLAYED.getName());
                    }

                    // This applies only to updates; newly inserted rows keep the image URLs sent
                    // with them.
                    if (URI_MATCHER.match(uri) == UriMatcherCode.ALL_IGNORE_IMAGES) {
                        value.remove(AudioClipsTable.Field.THUMB_IMAGE_URL.getName());
                        value.remove(AudioClipsTable.Field.IMAGE_URL.getName());
                        value.remove(AudioClipsTable.Field.CREATOR_IMAGE.getName());
                        value.remove(AudioClipsTable.Field.CREATOR_THUMB_IMAGE.getName());
                    }

                    db.update(TYPE, value, AudioClipsTable.Field.ID.getName() + "=?",
                              new String[] { String.valueOf(clipId) });
                }
                c.close();
                // Counts updated rows as well as new ones, so the result equals values.length when
                // the batch commits.
                insertedRowsCount++;
            }
            db.setTransactionSuccessful();
            // Sent once for the batch URI, not once per row.
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            db.endTransaction();
        }
        return insertedRowsCount;
    }

    @Override
    public int delete(Uri uri, String whereExpr, String[] selectionArgs) {
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        // The URI only picks the notification target: rows are chosen solely by whereExpr, and a
        // null filter deletes every clip.
        int deletedRowsCount = db.delete(TYPE, whereExpr, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return deletedRowsCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        // As with delete, selection alone picks the rows, whatever path the URI carries.
        int updatedCount = db.update(TYPE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return updatedCount;
    }
}
