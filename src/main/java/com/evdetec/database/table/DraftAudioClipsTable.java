/*
 * Maps draft audio clips to a SQLite table. The Field constants give each column's name, type and
 * key flag. FIELDS orders them for the inherited create(), which writes the CREATE TABLE
 * statement, and fromCursor turns the cursor's current row back into a DraftAudioClip. Columns are
 * looked up by name, so a query may select them in any order. Any column the cursor lacks comes
 * back as null, -1 or false through the Table helpers.
 */
package com.evdetec.database.table;

import android.database.Cursor;

import com.evdetec.api.datatype.DraftAudioClip;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class DraftAudioClipsTable extends Table {

    /**
     * Returned by getTableName, so create(db) with no name argument builds the table under this
     * name.
     */
    public static final String TABLE_NAME = "draft_audio_clips";

    /**
     * Every column name starts with the table's prefix, which keeps it distinct from other tables'
     * columns when a joined cursor is read by name.
     */
    public static class Field {
        public static final Table.Field TITLE = new Table.Field.Builder()
                .name("draft_audio_clips_table_title")
                .dataType(Table.DataType.TEXT)
                .build();
        public static final Table.Field DESCRIPTION = new Table.Field.Builder()
                .name("draft_audio_clips_table_description")
                .dataType(Table.DataType.TEXT)
                .build();
        /**
         * The only key column, so each mp3 URL can appear in at most one row; the statement ends
         * with PRIMARY KEY(draft_audio_clips_table_mp3_url).
         */
        public static final Table.Field MP3_URL = new Table.Field.Builder()
                .name("draft_audio_clips_table_mp3_url")
                .isPrimary()
                .dataType(Table.DataType.TEXT)
                .build();
        public static final Table.Field CREATED_AT = new Table.Field.Builder()
                .name("draft_audio_clips_table_created_at")
                .dataType(Table.DataType.INTEGER)
                .build();
        public static final Table.Field IMAGE_URI = new Table.Field.Builder()
                .name("draft_audio_clips_table_image_uri")
                .dataType(Table.DataType.TEXT)
                .build();
        public static final Table.Field DURATION = new Table.Field.Builder()
                .name("draft_audio_clips_table_duration")
                .dataType(Table.DataType.INTEGER)
                .build();
        public static final Table.Field TARGET_CHANNEL_ID = new Table.Field.Builder()
                .name("draft_audio_clips_table_target_channel_id")
                .dataType(Table.DataType.INTEGER)
                .build();
        public static final Table.Field CATEGORY_ID = new Table.Field.Builder()
                .name("draft_audio_clips_table_category_id")
                .dataType(Table.DataType.INTEGER)
                .build();
        public static final Table.Field UUID = new Table.Field.Builder()
                .name("draft_audio_clips_table_uuid")
                .dataType(Table.DataType.TEXT)
                .build();
        /**
         * Declared BOOLEAN, and fromCursor treats only a stored 1 as true, matching
         * FieldValues.IS_TRUE.
         */
        public static final Table.Field IS_LOCAL_FILE = new Table.Field.Builder()
                .name("draft_audio_clips_table_is_local_file")
                .dataType(Table.DataType.BOOLEAN)
                .build();
    }


    private static final String TAG = DraftAudioClipsTable.class.getSimpleName();

    /**
     * This order is the column order of the created table, and a field left out of the list gets
     * no column.
     */
    private static final List<Table.Field> FIELDS = ImmutableList.of(
            Field.TITLE,
            Field.DESCRIPTION,
            Field.MP3_URL,
            Field.CREATED_AT,
            Field.IMAGE_URI,
            Field.DURATION,
            Field.TARGET_CHANNEL_ID,
            Field.CATEGORY_ID,
            Field.UUID,
            Field.IS_LOCAL_FILE
    );

    @Override
    protected final List<Table.Field> getFields() {
        return FIELDS;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Reads the row the cursor is on now, so the caller must have moved it to a row first. The
     * values go to the DraftAudioClip constructor in the same order as FIELDS.
     */
    public static DraftAudioClip fromCursor(Cursor cursor) {
        String title = getColumnStringValue(cursor, Field.TITLE.getName());
        String description = getColumnStringValue(cursor, Field.DESCRIPTION.getName());
        String mp3URL = getColumnStringValue(cursor, Field.MP3_URL.getName());
        long createdAt = getColumnLongValue(cursor, Field.CREATED_AT.getName());
        String imageUri = getColumnStringValue(cursor, Field.IMAGE_URI.getName());
        // Duration is read as int, while the id and time columns are read as long, although all of
        // them are INTEGER columns.
        int duration = getColumnIntValue(cursor, Field.DURATION.getName());
        long targetChannelId = getColumnLongValue(cursor, Field.TARGET_CHANNEL_ID.getName());
        long categoryId = getColumnLongValue(cursor, Field.CATEGORY_ID.getName());
        String uuid = getColumnStringValue(cursor, Field.UUID.getName());
        boolean isLocalFile = getColumnBooleanValue(cursor, Field.IS_LOCAL_FILE.getName());

        return new DraftAudioClip(
                title, description, mp3URL,
                createdAt, imageUri, duration,
                targetChannelId, categoryId, uuid, isLocalFile
        );
    }
}
