/*
 * Holds search suggestions keyed by id and type, and maps a cursor row back to a SearchSuggestion.
 * The inherited create() writes a composite PRIMARY KEY over the id and type columns. fromCursor
 * reads each of the five columns by name through Table's helpers and passes them to the
 * constructor in FIELDS order.
 */
package com.evdetec.database.table;

import android.database.Cursor;

import com.evdetec.api.datatype.SearchSuggestion;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class SearchSuggestionsTable extends Table {

    public static final String TABLE_NAME = "search_suggestions";

    /**
     * Same text as FollowsTable.TYPE_CHANNEL and FollowsTable.TYPE_USER.
     */
    public static final String TYPE_CHANNEL = "Channel";
    public static final String TYPE_USER = "User";

    public static class Field {
        /**
         * Primary together with TYPE, so one id can hold one row per type; for instance, id 7 can
         * be both a channel and a user suggestion.
         */
        public static final Table.Field ID = new Table.Field.Builder()
                .name("search_suggestions_table_id")
                .dataType(Table.DataType.INTEGER)
                .isPrimary()
                .build();
        public static final Table.Field TYPE = new Table.Field.Builder()
                .name("search_suggestions_table_type")
                .dataType(Table.DataType.TEXT)
                .isPrimary()
                .build();
        /**
         * The column name is taken from here, so code that reads the title must use
         * TITLE.getName() rather than spelling the name out.
         */
        public static final Table.Field TITLE = new Table.Field.Builder()
                .name("search_suggestions_title_type")
                .dataType(Table.DataType.TEXT)
                .build();
        public static final Table.Field THUMB_IMAGE_URL = new Table.Field.Builder()
                .name("search_suggestions_table_thumb_image_url")
                .dataType(Table.DataType.TEXT)
                .build();
        public static final Table.Field IMAGE_URL = new Table.Field.Builder()
                .name("search_suggestions_table_image_url")
                .dataType(Table.DataType.TEXT)
                .build();
    }


    private static final String TAG = SearchSuggestionsTable.class.getSimpleName();

    private static final List<Table.Field> FIELDS = ImmutableList.of(
            Field.ID,
            Field.TYPE,
            Field.TITLE,
            Field.THUMB_IMAGE_URL,
            Field.IMAGE_URL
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
     * If the cursor lacks a column, that text value comes back as null and the id as -1.
     */
    public static SearchSuggestion fromCursor(Cursor cursor) {
        long id = getColumnLongValue(cursor, Field.ID.getName());
        String type = getColumnStringValue(cursor, Field.TYPE.getName());
        String title = getColumnStringValue(cursor, Field.TITLE.getName());
        String thumbImageUrl = getColumnStringValue(cursor, Field.THUMB_IMAGE_URL.getName());
        String imageUrl = getColumnStringValue(cursor, Field.IMAGE_URL.getName());

        return new SearchSuggestion(
                id, type,
                title, thumbImageUrl, imageUrl
        );
    }
}
