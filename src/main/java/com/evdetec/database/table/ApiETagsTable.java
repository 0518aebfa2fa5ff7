/*
 * Describes the api_etags table as three columns, a method URL, an ETag string and a timestamp,
 * and turns one cursor row into an ETag. The Table base class gets the table's name and column
 * list through the two overrides. fromCursor reads the current row by the column names declared in
 * the nested Field holder.
 */
package com.evdetec.database.table;

import android.database.Cursor;

import com.evdetec.api.datatype.ETag;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class ApiETagsTable extends Table {
    public static final String TABLE_NAME = "api_etags";

    private static final String TAG = ApiETagsTable.class.getSimpleName();

    /**
     * This list fixes the order in which getFields hands the columns to the base class, and every
     * entry is one of the Field constants below.
     */
    private static final List<Table.Field> FIELDS = ImmutableList.of(
            Field.API_METHOD_URL, Field.ETAG, Field.TIMESTAMP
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
     * Lookups are by column name, so the cursor must already sit on a row of a query that includes
     * all three columns under these exact names.
     */
    public static ETag fromCursor(final Cursor cursor) {
        final String apiMethodUrl = getColumnStringValue(cursor, Field.API_METHOD_URL.getName());
        final String eTag = getColumnStringValue(cursor, Field.ETAG.getName());
        final long timestamp = getColumnLongValue(cursor, Field.TIMESTAMP.getName());

        return new ETag(apiMethodUrl, eTag, timestamp);
    }

    public static class Field {
        /**
         * Only the URL column is marked primary, and every name carries the api_etags_table_
         * prefix.
         */
        public static final Table.Field
                API_METHOD_URL = new Table.Field.Builder()
                .name("api_etags_table_api_method_url")
                .dataType(DataType.TEXT)
                .isPrimary()
                .build();
        public static final Table.Field
                ETAG = new Table.Field.Builder()
                .name("api_etags_table_etag")
                .dataType(DataType.TEXT)
                .build();
        public static final Table.Field
                TIMESTAMP = new Table.Field.Builder()
                .name("api_etags_table_timestamp")
                .dataType(DataType.INTEGER)
                .build();
    }
}
