/*
 * Defines the users table of profile text and counters and rebuilds a User from a cursor row.
 * Table.create builds the schema from FIELDS with users_table_id as the only primary key.
 * fromCursor reads all eleven columns by name, so a cursor from a wider or joined query works as
 * long as the names match. Any column the cursor lacks comes back as null for text or -1 for
 * numbers.
 */
package com.evdetec.database.table;

import android.database.Cursor;

import com.evdetec.api.datatype.User;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class UsersTable extends Table {

    public static final String TABLE_NAME = "users";

    /**
     * Every name carries the users_table_ prefix, so in a join with other tables these columns
     * keep distinct names for the lookup by name.
     */
    public static class Field {
        public static final Table.Field ID = new Table.Field.Builder()
                .name("users_table_id")
                .dataType(Table.DataType.INTEGER)
                .isPrimary()
                .build();
        public static final Table.Field USERNAME = new Table.Field.Builder()
                .name("users_table_username")
                .dataType(Table.DataType.TEXT)
                .build();
        public static final Table.Field FULL_NAME = new Table.Field.Builder()
                .name("users_table_full_name")
                .dataType(Table.DataType.TEXT)
                .build();
        public static final Table.Field PROFILE_DESCRIPTION = new Table.Field.Builder()
                .name("users_table_profile_description")
                .dataType(Table.DataType.TEXT)
                .build();
        public static final Table.Field PROFILE_LOCATION = new Table.Field.Builder()
                .name("users_table_profile_location")
                .dataType(Table.DataType.TEXT)
                .build();
        public static final Table.Field PROFILE_IMAGE_URL = new Table.Field.Builder()
                .name("users_table_profile_image_url")
                .dataType(Table.DataType.TEXT)
                .build();
        public static final Table.Field PROFILE_THUMB_IMAGE_URL = new Table.Field.Builder()
                .name("users_table_profile_thumb_image_url")
                .dataType(Table.DataType.TEXT)
                .build();
        /**
         * The recording limit and the three counter columns are INTEGER and are read as int,
         * whereas ID is read as long.
         */
        public static final Table.Field RECORDING_LIMIT = new Table.Field.Builder()
                .name("users_table_recording_limit")
                .dataType(Table.DataType.INTEGER)
                .build();
        /**
         * The column name leaves out "of" while the field name keeps it; fromCursor uses the
         * constant, not the spelling.
         */
        public static final Table.Field NUMBER_OF_PLAYLISTS = new Table.Field.Builder()
                .name("users_table_number_playlists")
                .dataType(Table.DataType.INTEGER)
                .build();
        public static final Table.Field NUMBER_OF_FOLLOWERS = new Table.Field.Builder()
                .name("users_table_number_followers")
                .dataType(Table.DataType.INTEGER)
                .build();
        public static final Table.Field NUMBER_OF_FOLLOWS = new Table.Field.Builder()
                .name("users_table_number_follows")
                .dataType(Table.DataType.INTEGER)
                .build();
    }


    private static final String TAG = UsersTable.class.getSimpleName();

    /**
     * Sets the column order in the created table; fromCursor does not depend on this order.
     */
    private static final List<Table.Field> FIELDS = ImmutableList.of(
            Field.ID,
            Field.USERNAME,
            Field.FULL_NAME,
            Field.PROFILE_DESCRIPTION,
            Field.PROFILE_LOCATION,
            Field.PROFILE_IMAGE_URL,
            Field.PROFILE_THUMB_IMAGE_URL,
            Field.RECORDING_LIMIT,
            Field.NUMBER_OF_PLAYLISTS,
            Field.NUMBER_OF_FOLLOWERS,
            Field.NUMBER_OF_FOLLOWS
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
     * Reads only the current row, so moving the cursor and closing it are up to the caller.
     */
    public static User fromCursor(Cursor cursor) {
        long id = getColumnLongValue(cursor, Field.ID.getName());
        String username = getColumnStringValue(cursor, Field.USERNAME.getName());
        String fullName = getColumnStringValue(cursor, Field.FULL_NAME.getName());
        String profileDescription = getColumnStringValue(cursor, Field.PROFILE_DESCRIPTION.getName());
        String profileLocation = getColumnStringValue(cursor, Field.PROFILE_LOCATION.getName());
        String profileImageURL = getColumnStringValue(cursor, Field.PROFILE_IMAGE_URL.getName());
        String profileThumbImageURL = getColumnStringValue(cursor, Field.PROFILE_THUMB_IMAGE_URL.getName());
        // A limit or counter missing from the cursor reaches the User as -1 rather than 0.
        int recordingLimit = getColumnIntValue(cursor, Field.RECORDING_LIMIT.getName());
        int numberPlaylists = getColumnIntValue(cursor, Field.NUMBER_OF_PLAYLISTS.getName());
        int numberFollowers = getColumnIntValue(cursor, Field.NUMBER_OF_FOLLOWERS.getName());
        int numberFollows = getColumnIntValue(cursor, Field.NUMBER_OF_FOLLOWS.getName());

        // Arguments follow the FIELDS order, with the id first and the three counts last.
        return new User(
                id, username, fullName,
                profileDescription, profileLocation, profileImageURL,
                profileThumbImageURL, recordingLimit,
                numberPlaylists, numberFollowers, numberFollows
        );
    }
}
