/*
 * Describes the memberships table, where each row holds a position together with an audio clip id
 * and a playlist id. fromCursor reads a row back into a Membership. FIELDS feeds Table.create, and
 * fromCursor finds each column by name through the Table helpers.
 */
package com.evdetec.database.table;

import android.database.Cursor;

import com.evdetec.api.datatype.Membership;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class MembershipsTable extends Table {

    public static final String TABLE_NAME = "memberships";

    public static class Field {
        /**
         * The sole key column. The clip and playlist ids are plain INTEGER columns, and nothing in
         * this schema links them to rows in other tables.
         */
        public static final Table.Field ID = new Table.Field.Builder()
                .name("memberships_table_id")
                .dataType(Table.DataType.INTEGER)
                .isPrimary()
                .build();
        /**
         * Read back as int, while the three id columns are read as long.
         */
        public static final Table.Field POSITION = new Table.Field.Builder()
                .name("memberships_table_position")
                .dataType(Table.DataType.INTEGER)
                .build();
        public static final Table.Field AUDIO_CLIP_ID = new Table.Field.Builder()
                .name("memberships_table_audio_clip_id")
                .dataType(Table.DataType.INTEGER)
                .build();
        public static final Table.Field PLAYLIST_ID = new Table.Field.Builder()
                .name("memberships_table_playlist_id")
                .dataType(Table.DataType.INTEGER)
                .build();
    }


    private static final String TAG = MembershipsTable.class.getSimpleName();

    private static final List<Table.Field> FIELDS = ImmutableList.of(
            Field.ID,
            Field.POSITION,
            Field.AUDIO_CLIP_ID,
            Field.PLAYLIST_ID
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
     * An absent column comes back as -1, which a caller cannot tell apart from a stored -1.
     */
    public static Membership fromCursor(Cursor cursor) {
        long id = getColumnLongValue(cursor, Field.ID.getName());
        int position = getColumnIntValue(cursor, Field.POSITION.getName());
        long audioClipId = getColumnLongValue(cursor, Field.AUDIO_CLIP_ID.getName());
        long playlistId = getColumnLongValue(cursor, Field.PLAYLIST_ID.getName());

        return new Membership(
                id, position, audioClipId, playlistId
        );
    }
}
