/*
 * Defines the follows table of (id, type) pairs and rebuilds a Follow from a cursor row. The
 * inherited create() turns FIELDS into CREATE TABLE IF NOT EXISTS follows (follows_table_id
 * INTEGER,follows_table_type TEXT, PRIMARY KEY(follows_table_id,follows_table_type)).
 */
package com.evdetec.database.table;

import android.database.Cursor;

import com.evdetec.api.datatype.Follow;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class FollowsTable extends Table {

    public static final String TABLE_NAME = "follows";

    public static final String TYPE_CHANNEL = "Channel";
    public static final String TYPE_USER = "User";

    public static class Field {
        /**
         * Both columns are marked primary, so the key is the pair, and the same id may be stored
         * once for each distinct type.
         */
        public static final Table.Field ID = new Table.Field.Builder()
                .name("follows_table_id")
                .dataType(Table.DataType.INTEGER)
                .isPrimary()
                .build();
        public static final Table.Field TYPE = new Table.Field.Builder()
                .name("follows_table_type")
                .dataType(Table.DataType.TEXT)
                .isPrimary()
                .build();
    }


    private static final String TAG = FollowsTable.class.getSimpleName();

    private static final List<Table.Field> FIELDS = ImmutableList.of(
            Field.ID,
            Field.TYPE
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
     * A missing id column yields -1 and a missing type column yields null.
     */
    public static Follow fromCursor(Cursor cursor) {
        long id = getColumnLongValue(cursor, Field.ID.getName());
        String type = getColumnStringValue(cursor, Field.TYPE.getName());

        return new Follow(
                id, type
        );
    }
}
