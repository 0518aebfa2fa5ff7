/*
 * Maps channel rows of the channels table to Channel objects and supplies the table's name and
 * thirteen columns to the Table base class. fromCursor reads one row by column name, including one
 * value that no column here defines: category_title from ExtraField, which the query itself has to
 * provide. The values are then passed positionally to the Channel constructor.
 */
package com.evdetec.database.table;

import android.database.Cursor;

import com.evdetec.api.datatype.Channel;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class ChannelsTable extends Table {
    public static final String TABLE_NAME = "channels";

    private static final String TAG = ChannelsTable.class.getSimpleName();

    /**
     * The list holds only this table's own columns. CATEGORY_TITLE stays out because it is a plain
     * name in ExtraField, not a Field.
     */
    private static final List<Table.Field> FIELDS = ImmutableList.of(
            Field.ID, Field.TITLE, Field.DESCRIPTION, Field.FORMATTED_DESCRIPTION,
            Field.PARENT_CHANNEL_ID, Field.LOGO_IMAGE_URL, Field.LOGO_THUMB_IMAGE_URL,
            Field.BANNER_IMAGE_URL, Field.RECOMMENDATION_POSITION, Field.RECOMMENDATION_CATEGORY_ID,
            Field.RECOMMENDED, Field.SELECTED, Field.RECORDING_LIMIT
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
     * The cursor must sit on a row that carries all thirteen column names plus category_title,
     * because every value is fetched by name.
     */
    public static Channel fromCursor(Cursor cursor) {
        final long id = getColumnLongValue(cursor, Field.ID.getName());
        final long parentChannelId = getColumnLongValue(cursor, Field.PARENT_CHANNEL_ID.getName());
        final long recommendationCategoryId = getColumnLongValue(cursor, Field.RECOMMENDATION_CATEGORY_ID.getName());
        final int recommendationPosition = getColumnIntValue(cursor, Field.RECOMMENDATION_POSITION.getName());
        final String title = getColumnStringValue(cursor, Field.TITLE.getName());
        final String description = getColumnStringValue(cursor, Field.DESCRIPTION.getName());
        final String formattedDescription = getColumnStringValue(cursor, Field.FORMATTED_DESCRIPTION.getName());
        final String logoImageURL = getColumnStringValue(cursor, Field.LOGO_IMAGE_URL.getName());
        final String logoThumbImageURL = getColumnStringValue(cursor, Field.LOGO_THUMB_IMAGE_URL.getName());
        final String bannerImageURL = getColumnStringValue(cursor, Field.BANNER_IMAGE_URL.getName());
        final boolean selected = getColumnBooleanValue(cursor, Field.SELECTED.getName());
        final boolean recommended = getColumnBooleanValue(cursor, Field.RECOMMENDED.getName());
        final int recordingLimit = getColumnIntValue(cursor, Field.RECORDING_LIMIT.getName());
        // category_title is not one of this table's columns, so a cursor over channels alone lacks
        // it. The query must add a column with exactly that name.
        final String categoryTitle = getColumnStringValue(cursor, ExtraField.CATEGORY_TITLE);


        // The argument order differs from FIELDS: categoryTitle sits between selected and
        // recommended. A new value has to go in at the position the Channel constructor expects.
        return new Channel(id, title, description, formattedDescription,
                parentChannelId, logoImageURL, logoThumbImageURL, bannerImageURL, recommendationPosition,
                recommendationCategoryId, selected, categoryTitle, recommended, recordingLimit
        );
    }

    /**
     * Each name carries the channels_table_ prefix, and ID is the only column marked primary.
     */
    public static class Field {
        public static final Table.Field
                ID = new Table.Field.Builder()
                .name("channels_table_id")
                .dataType(DataType.INTEGER)
                .isPrimary()
                .build();
        public static final Table.Field
                TITLE = new Table.Field.Builder()
                .name("channels_table_title")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                DESCRIPTION = new Table.Field.Builder()
                .name("channels_table_description")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                FORMATTED_DESCRIPTION = new Table.Field.Builder()
                .name("channels_table_formatted_description")
                .dataType(DataType.TEXT)
                .build();
        /**
         * It is read back as a long, like ID and RECOMMENDATION_CATEGORY_ID, whereas
         * RECOMMENDATION_POSITION and RECORDING_LIMIT are read as int.
         */
        public static final Table.Field
                PARENT_CHANNEL_ID = new Table.Field.Builder()
                .name("channels_table_parent_channel_id")
                .dataType(DataType.INTEGER)
                .build();
        public static final Table.Field
                LOGO_IMAGE_URL = new Table.Field.Builder()
                .name("channels_table_logo_image_url")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                LOGO_THUMB_IMAGE_URL = new Table.Field.Builder()
                .name("channels_table_logo_thumb_image_url")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                BANNER_IMAGE_URL = new Table.Field.Builder()
                .name("channels_table_banner_image_url")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                RECOMMENDATION_POSITION = new Table.Field.Builder()
                .name("channels_table_recommendation_position")
                .dataType(DataType.INTEGER)
                .build();
        public static final Table.Field
                RECOMMENDATION_CATEGORY_ID = new Table.Field.Builder()
                .name("channels_table_recommendation_category_id")
                .dataType(DataType.INTEGER)
                .build();
        /**
         * The BOOLEAN defaults in this table are written as the words false and true, whereas the
         * audio clip table writes them as the digit 0.
         */
        public static final Table.Field
                RECOMMENDED = new Table.Field.Builder()
                .name("channels_table_recommended")
                .dataType(DataType.BOOLEAN)
                .defaultValue("false")
                .build();
        /**
         * This column defaults to true, while RECOMMENDED defaults to false.
         */
        public static final Table.Field
                SELECTED = new Table.Field.Builder()
                .name("channels_table_selected")
                .dataType(DataType.BOOLEAN)
                .defaultValue("true")
                .build();
        /**
         * It defaults to 0 and is read back as an int.
         */
        public static final Table.Field
                RECORDING_LIMIT = new Table.Field.Builder()
                .name("channels_table_recording_limit")
                .dataType(DataType.INTEGER)
                .defaultValue("0")
                .build();
    }

    /**
     * Holds names of columns that fromCursor reads but that this table does not define. They carry
     * no channels_table_ prefix, so they differ from every column name this table declares.
     */
    public static class ExtraField {
        public static final String CATEGORY_TITLE = "category_title";
    }
}
