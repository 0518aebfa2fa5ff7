/*
 * Defines the playlists table and converts a cursor row into a Playlist. Table.create uses FIELDS
 * and getTableName to emit the schema, with playlists_table_id as the single primary key.
 * fromCursor reads the five columns by name, so the query's column order does not matter. Any
 * column the cursor lacks defaults to null for text or -1 for numbers.
 */
package com.evdetec.database.table;

import android.database.Cursor;

import com.evdetec.api.datatype.Playlist;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class PlaylistsTable extends Table {

    public static final String TABLE_NAME = "playlists";

    public static class Field {
        public static final Table.Field ID = new Table.Field.Builder()
                .name("playlists_table_id")
                .dataType(Table.DataType.INTEGER)
                .isPrimary()
                .build();
        public static final Table.Field TITLE = new Table.Field.Builder()
                .name("playlists_table_title")
                .dataType(Table.DataType.TEXT)
                .build();
        public static final Table.Field DESCRIPTION = new Table.Field.Builder()
                .name("playlists_table_description")
                .dataType(Table.DataType.TEXT)
                .build();
        /**
         * No field here sets defaultValue, so none of the created columns has a DEFAULT clause.
         */
        public static final Table.Field COUNT = new Table.Field.Builder()
                .name("playlists_table_count")
                .dataType(Table.DataType.INTEGER)
                .build();
        public static final Table.Field MOSAIC_THUMB = new Table.Field.Builder()
                .name("playlists_table_mosaic_thumb")
                .dataType(Table.DataType.TEXT)
                .build();
    }


    private static final String TAG = PlaylistsTable.class.getSimpleName();

    /**
     * This order fixes the column order in the created table, and a field left out of this list is
     * not created.
     */
    private static final List<Table.Field> FIELDS = ImmutableList.of(
            Field.ID,
            Field.TITLE,
            Field.DESCRIPTION,
            Field.COUNT,
            Field.MOSAIC_THUMB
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
     * The caller positions the cursor. This method reads only the current row and neither moves
     * nor closes the cursor.
     */
    public static Playlist fromCursor(Cursor cursor) {
        long id = getColumnLongValue(cursor, Field.ID.getName());
        String title = getColumnStringValue(cursor, Field.TITLE.getName());
        String description = getColumnStringValue(cursor, Field.DESCRIPTION.getName());
        int count = getColumnIntValue(cursor, Field.COUNT.getName());
        String mosaicThumb = getColumnStringValue(cursor, Field.MOSAIC_THUMB.getName());

        return new Playlist(
                id, title, description,
                count, mosaicThumb
        );
    }
}
