/*
 * Maps category rows of the categories table to Category objects and supplies the table's name and
 * ten columns to the Table base class. Field holds the column definitions, FIELDS fixes their
 * order, and fromCursor reads one row by column name and builds a Category from it.
 */
package com.evdetec.database.table;

import android.database.Cursor;

import com.evdetec.api.datatype.Category;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class CategoriesTable extends Table {
    public static final String TABLE_NAME = "categories";

    private static final String TAG = CategoriesTable.class.getSimpleName();

    /**
     * fromCursor looks columns up by name, so its reads need not follow this order. The order here
     * only shapes the list that getFields returns.
     */
    private static final List<Table.Field> FIELDS = ImmutableList.of(
            Field.ID, Field.TITLE, Field.DESCRIPTION, Field.PARENT_ID,
            Field.PRIORITY, Field.IMAGE_URL, Field.SELECTED,
            Field.IMAGE_BANNER_URL, Field.START_GRADIENT, Field.END_GRADIENT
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
     * The reads run in a different order from FIELDS, which is harmless because each lookup is by
     * name. ID is read as long while PARENT_ID and PRIORITY are read as int, even though all three
     * are INTEGER columns.
     */
    public static Category fromCursor(final Cursor cursor) {
        final long id = getColumnLongValue(cursor, Field.ID.getName());
        final int parentId = getColumnIntValue(cursor, Field.PARENT_ID.getName());
        final int priority = getColumnIntValue(cursor, Field.PRIORITY.getName());
        final String title = getColumnStringValue(cursor, Field.TITLE.getName());
        final String description = getColumnStringValue(cursor, Field.DESCRIPTION.getName());
        final String imageURL = getColumnStringValue(cursor, Field.IMAGE_URL.getName());
        final String imageBannerURL = getColumnStringValue(cursor, Field.IMAGE_BANNER_URL.getName());
        final boolean selected = getColumnBooleanValue(cursor, Field.SELECTED.getName());
        final String startGradient = getColumnStringValue(cursor, Field.START_GRADIENT.getName());
        final String endGradient = getColumnStringValue(cursor, Field.END_GRADIENT.getName());

        // The arguments are positional: id, parent id and priority come first, then the seven text
        // and boolean values in the order shown. The read order above mirrors this call rather
        // than FIELDS.
        return new Category(id, parentId, priority, title,
                description, imageURL, imageBannerURL, selected, startGradient, endGradient);
    }

    /**
     * Each name carries the categories_table_ prefix, and ID is the only column marked primary.
     */
    public static class Field {
        public static final Table.Field
                ID = new Table.Field.Builder()
                .name("categories_table_id")
                .dataType(DataType.INTEGER)
                .isPrimary()
                .build();
        public static final Table.Field
                TITLE = new Table.Field.Builder()
                .name("categories_table_title")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                DESCRIPTION = new Table.Field.Builder()
                .name("categories_table_description")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                PARENT_ID = new Table.Field.Builder()
                .name("categories_table_parent_id")
                .dataType(DataType.INTEGER)
                .build();
        public static final Table.Field
                PRIORITY = new Table.Field.Builder()
                .name("categories_table_priority")
                .dataType(DataType.INTEGER)
                .build();
        public static final Table.Field
                IMAGE_URL = new Table.Field.Builder()
                .name("categories_table_image_url")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                IMAGE_BANNER_URL = new Table.Field.Builder()
                .name("categories_table_image_banner_url")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                SELECTED = new Table.Field.Builder()
                .name("categories_table_selected")
                .dataType(DataType.BOOLEAN)
                .build();
        /**
         * The escaped double quotes are part of the default string passed to the builder, and
         * END_GRADIENT follows the same pattern. These two columns are the only ones in this table
         * with a default.
         */
        public static final Table.Field
                START_GRADIENT = new Table.Field.Builder()
                .name("categories_table_start_gradient")
                .dataType(DataType.TEXT)
                .defaultValue("\"#F97845\"")
                .build();
        public static final Table.Field
                END_GRADIENT = new Table.Field.Builder()
                .name("categories_table_end_gradient")
                .dataType(DataType.TEXT)
                .defaultValue("\"#FFE42D\"")
                .build();
    }
}
