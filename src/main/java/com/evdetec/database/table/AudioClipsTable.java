/*
 * Maps audio clip rows to and from the audio_clips table. The nested Field holder builds each
 * column's name, SQL type, primary flag and optional default. FIELDS lists all 27 columns for the
 * Table base class, which reaches that list through getFields alongside getTableName. fromCursor
 * goes the other way: it pulls each column of the current cursor row through the base class's
 * typed getters and passes the values to the AudioClip constructor in one long positional call.
 * FIELDS_BRISEIS is a second public list that holds only the first 23 of those columns.
 */
package com.evdetec.database.table;

import android.database.Cursor;

import com.evdetec.api.datatype.AudioClip;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class AudioClipsTable extends Table {
    public static final String TABLE_NAME = "audio_clips";

    private static final String TAG = AudioClipsTable.class.getSimpleName();

    /**
     * The reads in fromCursor and the constructor arguments follow this same order, which keeps
     * the three lists easy to compare. A column added here is not read back into an AudioClip
     * unless fromCursor also reads it by name.
     */
    private static final List<Table.Field> FIELDS = ImmutableList.of(
            Field.ID, Field.TITLE, Field.DESCRIPTION, Field.DURATION,
            Field.IS_DOWNLOADED, Field.LAST_PLAYED, Field.THUMB_IMAGE_URL,
            Field.IMAGE_URL, Field.CREATOR_TITLE, Field.CREATOR_IMAGE,
            Field.CREATOR_THUMB_IMAGE, Field.IS_TRENDING, Field.TRENDING_POSITION,
            Field.MP3_URL, Field.DOWNLOADER_ID, Field.DOWNLOAD_STATUS,
            Field.IS_FOLLOWED, Field.FOLLOWED_POSITION, Field.LINK_ID,
            Field.LINK_STYLE, Field.UPLOADED_AT, Field.CATEGORY_ID,
            Field.IS_FAVOURITED, Field.COUNT_FAVOURITES, Field.COUNT_COMMENTS,
            Field.STATION_CALL_LETTERS, Field.LAST_PLAYED_POSITION
    );
    /**
     * It has the same columns in the same order as FIELDS up to IS_FAVOURITED and leaves out the
     * last four: the two counts, the station call letters and the last played position. getFields
     * returns FIELDS, not this list, so only code that names this constant uses it.
     */
    public static final List<Table.Field> FIELDS_BRISEIS = ImmutableList.of(
            Field.ID, Field.TITLE, Field.DESCRIPTION, Field.DURATION,
            Field.IS_DOWNLOADED, Field.LAST_PLAYED, Field.THUMB_IMAGE_URL,
            Field.IMAGE_URL, Field.CREATOR_TITLE, Field.CREATOR_IMAGE,
            Field.CREATOR_THUMB_IMAGE, Field.IS_TRENDING, Field.TRENDING_POSITION,
            Field.MP3_URL, Field.DOWNLOADER_ID, Field.DOWNLOAD_STATUS,
            Field.IS_FOLLOWED, Field.FOLLOWED_POSITION, Field.LINK_ID,
            Field.LINK_STYLE, Field.UPLOADED_AT, Field.CATEGORY_ID,
            Field.IS_FAVOURITED
    );

    /**
     * Because the method is final, no subclass can swap the column list the base class works from.
     */
    @Override
    protected final List<Table.Field> getFields() {
        return FIELDS;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The cursor must sit on a row whose columns carry these exact names, so a query needs either
     * this table's columns or aliases that match them. Each column goes through the getter that
     * fits how it is read back: the REAL duration as float, the BOOLEAN flags as boolean, and the
     * INTEGER columns as int or long. For example, LAST_PLAYED and UPLOADED_AT are read as long,
     * while TRENDING_POSITION and DOWNLOAD_STATUS are read as int.
     */
    public static AudioClip fromCursor(final Cursor cursor) {
        final long id = getColumnLongValue(cursor, Field.ID.getName());
        final String title = getColumnStringValue(cursor, Field.TITLE.getName());
        final String description = getColumnStringValue(cursor, Field.DESCRIPTION.getName());
        final float duration = getColumnFloatValue(cursor, Field.DURATION.getName());
        final boolean isDownloaded = getColumnBooleanValue(cursor, Field.IS_DOWNLOADED.getName());
        final long lastPlayed = getColumnLongValue(cursor, Field.LAST_PLAYED.getName());
        final String thumbImageURL = getColumnStringValue(cursor, Field.THUMB_IMAGE_URL.getName());
        final String imageURL = getColumnStringValue(cursor, Field.IMAGE_URL.getName());
        final String creatorTitle = getColumnStringValue(cursor, Field.CREATOR_TITLE.getName());
        final String creatorImage = getColumnStringValue(cursor, Field.CREATOR_IMAGE.getName());
        final String creatorThumbImage = getColumnStringValue(cursor, Field.CREATOR_THUMB_IMAGE.getName());
        final boolean isTrending = getColumnBooleanValue(cursor, Field.IS_TRENDING.getName());
        final int trendingPosition = getColumnIntValue(cursor, Field.TRENDING_POSITION.getName());
        final String mp3URL = getColumnStringValue(cursor, Field.MP3_URL.getName());
        final long downloaderId = getColumnLongValue(cursor, Field.DOWNLOADER_ID.getName());
        final int downloadStatus = getColumnIntValue(cursor, Field.DOWNLOAD_STATUS.getName());
        final boolean isFollowed = getColumnBooleanValue(cursor, Field.IS_FOLLOWED.getName());
        final int followedPosition = getColumnIntValue(cursor, Field.FOLLOWED_POSITION.getName());
        final long linkId = getColumnLongValue(cursor, Field.LINK_ID.getName());
        final String linkStyle = getColumnStringValue(cursor, Field.LINK_STYLE.getName());
        final long uploadedAt = getColumnLongValue(cursor, Field.UPLOADED_AT.getName());
        final long categoryID = getColumnLongValue(cursor, Field.CATEGORY_ID.getName());
        final boolean isFavourited = getColumnBooleanValue(cursor, Field.IS_FAVOURITED.getName());
        final int favouritesCount = getColumnIntValue(cursor, Field.COUNT_FAVOURITES.getName());
        final int commentsCount = getColumnIntValue(cursor, Field.COUNT_COMMENTS.getName());
        final String stationCallLetters = getColumnStringValue(cursor, Field.STATION_CALL_LETTERS.getName());
        final int lastPlayedPosition = getColumnIntValue(cursor, Field.LAST_PLAYED_POSITION.getName());

        // The arguments are positional, so their order must match the AudioClip constructor
        // exactly. If two neighbouring values of the same type, such as favouritesCount and
        // commentsCount, were swapped, the code would still compile and each value would end up in
        // the other's slot.
        return new AudioClip(id, title, description, duration, isDownloaded, lastPlayed, thumbImageURL,
                imageURL, creatorTitle, creatorImage, creatorThumbImage, isTrending, trendingPosition,
                mp3URL, downloaderId, downloadStatus, isFollowed, followedPosition, linkId, linkStyle, uploadedAt,
                categoryID, isFavourited, favouritesCount, commentsCount, stationCallLetters, lastPlayedPosition);
    }

    /**
     * Every column name starts with audio_clips_table_, which keeps the names distinct from other
     * tables' columns when rows are combined in one query. ID is the only column marked primary.
     */
    public static class Field {
        public static final Table.Field
                ID = new Table.Field.Builder()
                .name("audio_clips_table_id")
                .dataType(DataType.INTEGER)
                .isPrimary()
                .build();
        public static final Table.Field
                TITLE = new Table.Field.Builder()
                .name("audio_clips_table_title")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                DESCRIPTION = new Table.Field.Builder()
                .name("audio_clips_table_description")
                .dataType(DataType.TEXT)
                .build();
        /**
         * This is the only REAL column in the table, and fromCursor reads it as a float rather
         * than as a whole number.
         */
        public static final Table.Field
                DURATION = new Table.Field.Builder()
                .name("audio_clips_table_duration")
                .dataType(DataType.REAL)
                .build();
        /**
         * This BOOLEAN column gets no default, unlike IS_FOLLOWED and IS_FAVOURITED further down.
         */
        public static final Table.Field
                IS_DOWNLOADED = new Table.Field.Builder()
                .name("audio_clips_table_is_downloaded")
                .dataType(DataType.BOOLEAN)
                .build();
        public static final Table.Field
                LAST_PLAYED = new Table.Field.Builder()
                .name("audio_clips_table_last_played")
                .dataType(DataType.INTEGER)
                .build();
        public static final Table.Field
                THUMB_IMAGE_URL = new Table.Field.Builder()
                .name("audio_clips_table_thumb_image_url")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                IMAGE_URL = new Table.Field.Builder()
                .name("audio_clips_table_image_url")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                CREATOR_TITLE = new Table.Field.Builder()
                .name("audio_clips_table_creator_title")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                CREATOR_IMAGE = new Table.Field.Builder()
                .name("audio_clips_table_creator_image")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                CREATOR_THUMB_IMAGE = new Table.Field.Builder()
                .name("audio_clips_table_creator_thumb_image")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                IS_TRENDING = new Table.Field.Builder()
                .name("audio_clips_table_is_trending")
                .dataType(DataType.BOOLEAN)
                .build();
        public static final Table.Field
                TRENDING_POSITION = new Table.Field.Builder()
                .name("audio_clips_table_trending_position")
                .dataType(DataType.INTEGER)
                .build();
        public static final Table.Field
                MP3_URL = new Table.Field.Builder()
                .name("audio_clips_table_mp3_url")
                .dataType(DataType.TEXT)
                .build();
        /**
         * Its default text is -1 rather than the 0 that most defaulted columns here use;
         * CATEGORY_ID is the only other column with -1.
         */
        public static final Table.Field
                DOWNLOADER_ID = new Table.Field.Builder()
                .name("audio_clips_table_downloader_id")
                .dataType(DataType.INTEGER)
                .defaultValue("-1")
                .build();
        public static final Table.Field
                DOWNLOAD_STATUS = new Table.Field.Builder()
                .name("audio_clips_table_download_status")
                .dataType(DataType.INTEGER)
                .defaultValue("0")
                .build();
        /**
         * Where a BOOLEAN column here has a default, it is written as the digit 0 rather than as a
         * word.
         */
        public static final Table.Field
                IS_FOLLOWED = new Table.Field.Builder()
                .name("audio_clips_table_is_followed")
                .dataType(DataType.BOOLEAN)
                .defaultValue("0")
                .build();
        public static final Table.Field
                FOLLOWED_POSITION = new Table.Field.Builder()
                .name("audio_clips_table_followed_position")
                .dataType(DataType.INTEGER)
                .defaultValue("0")
                .build();
        public static final Table.Field
                LINK_ID = new Table.Field.Builder()
                .name("audio_clips_table_link_id")
                .dataType(DataType.INTEGER)
                .defaultValue("0")
                .build();
        public static final Table.Field
                LINK_STYLE = new Table.Field.Builder()
                .name("audio_clips_table_link_style")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                UPLOADED_AT = new Table.Field.Builder()
                .name("audio_clips_table_uploaded_at")
                .dataType(DataType.INTEGER)
                .defaultValue("0")
                .build();
        /**
         * Like DOWNLOADER_ID, it defaults to -1 and is read as long.
         */
        public static final Table.Field
                CATEGORY_ID = new Table.Field.Builder()
                .name("audio_clips_table_category_id")
                .dataType(DataType.INTEGER)
                .defaultValue("-1")
                .build();
        public static final Table.Field
                IS_FAVOURITED = new Table.Field.Builder()
                .name("audio_clips_table_is_favourited")
                .dataType(DataType.BOOLEAN)
                .defaultValue("0")
                .build();
        /**
         * The two count columns and the two columns after them are in FIELDS but missing from
         * FIELDS_BRISEIS.
         */
        public static final Table.Field
                COUNT_FAVOURITES = new Table.Field.Builder()
                .name("audio_clips_table_count_favourites")
                .dataType(DataType.INTEGER)
                .defaultValue("0")
                .build();
        public static final Table.Field
                COUNT_COMMENTS = new Table.Field.Builder()
                .name("audio_clips_table_count_comments")
                .dataType(DataType.INTEGER)
                .defaultValue("0")
                .build();
        /**
         * This TEXT column has no default, and fromCursor reads it as a string.
         */
        public static final Table.Field
                STATION_CALL_LETTERS = new Table.Field.Builder()
                .name("audio_clips_table_station_call_letters")
                .dataType(DataType.TEXT)
                .build();
        /**
         * It is read back as an int, whereas LAST_PLAYED is read as a long, even though both are
         * INTEGER columns.
         */
        public static final Table.Field
                LAST_PLAYED_POSITION = new Table.Field.Builder()
                .name("audio_clips_table_last_played_position")
                .dataType(DataType.INTEGER)
                .build();
    }
}
