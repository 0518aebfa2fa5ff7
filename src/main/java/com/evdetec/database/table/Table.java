/*
 * Base class for the table classes. A subclass supplies its name and an ordered column list, and
 * create() turns them into one CREATE TABLE IF NOT EXISTS statement run on the given database.
 * Static helpers read typed values from a cursor's current row by column name. Field and its
 * Builder describe one column, and FieldValues holds the text for boolean values and sort order.
 * The one- and two-argument create() calls fill in the subclass's name and fields, so a table can
 * also be built under another name.
 */
package com.evdetec.database.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdetec.util.LogUtils;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

public abstract class Table {

    private static String TAG = Table.class.getName();

    /**
     * Synchronized on this instance only, so two different Table objects can still run create at
     * the same time.
     */
    public synchronized void create(SQLiteDatabase db) {
        create(db, getTableName());
    }

    public synchronized void create(SQLiteDatabase db, String tableName) {
        create(db, tableName, getFields());
    }

    /**
     * Each field becomes its name, a space, the type name and an optional DEFAULT, and fields are
     * joined by commas without spaces. Fields marked primary are gathered into one trailing
     * PRIMARY KEY clause. For example, fields [id INTEGER primary, title TEXT] with name t give
     * CREATE TABLE IF NOT EXISTS t (id INTEGER,title TEXT, PRIMARY KEY(id)). An empty list runs no
     * SQL.
     */
    public synchronized void create(SQLiteDatabase db, String tableName, List<Table.Field> fields) {
        LogUtils.d(TAG, "Creating table " + tableName);

        List<String> primaryKeys = new ArrayList<>(3);

        if (!fields.isEmpty()) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");

            for (int i = 0; i < fields.size(); i++) {
                Table.Field field = fields.get(i);
                sql.append(field.getName()).append(" ").append(field.getDataType());

                // The default is written into the SQL as it stands, so a text default must carry
                // its own quotes.
                if (field.getDefaultValue() != null) {
                    sql.append(" DEFAULT ").append(field.getDefaultValue());
                }

                if (field.isPrimaryKey()) {
                    primaryKeys.add(field.getName());
                }

                // No comma follows the last column, because the PRIMARY KEY clause brings its own
                // leading comma.
                if (i < fields.size() - 1) {
                    sql.append(",");
                }
            }

            if (!primaryKeys.isEmpty()) {
                sql.append(", PRIMARY KEY(");

                Joiner.on(",").appendTo(sql, primaryKeys);

                sql.append(")");
            }

            sql.append(")");

            db.execSQL(sql.toString());
        }

        LogUtils.d(TAG, "<<<<<< Creating table");
    }

    protected abstract List<Field> getFields();

    protected abstract String getTableName();

    /**
     * Finds the column by name and returns null when the cursor has no such column, instead of
     * passing index -1 to the cursor.
     */
    protected static String getColumnStringValue(Cursor cursor, String name) {
        String value = null;
        int index = cursor.getColumnIndex(name);

        if (index != -1) {
            value = cursor.getString(index);
        }

        return value;
    }

    /**
     * The numeric readers return -1 when the column is missing, so -1 is both a possible real
     * value and the not-found marker.
     */
    protected static long getColumnLongValue(Cursor cursor, String name) {
        long value = -1;
        int index = cursor.getColumnIndex(name);

        if (index != -1) {
            value = cursor.getLong(index);
        }

        return value;
    }

    protected static double getColumnDoubleValue(Cursor cursor, String name) {
        double value = -1;
        int index = cursor.getColumnIndex(name);

        if (index != -1) {
            value = cursor.getDouble(index);
        }

        return value;
    }

    protected static int getColumnIntValue(Cursor cursor, String name) {
        int value = -1;
        int index = cursor.getColumnIndex(name);

        if (index != -1) {
            value = cursor.getInt(index);
        }

        return value;
    }

    protected static float getColumnFloatValue(Cursor cursor, String name) {
        float value = -1;
        int index = cursor.getColumnIndex(name);

        if (index != -1) {
            value = cursor.getFloat(index);
        }

        return value;
    }

    /**
     * True only for a stored 1; a stored 0, a stored 2 or a missing column all give false.
     */
    protected static boolean getColumnBooleanValue(Cursor cursor, String name) {
        boolean value = false;
        int index = cursor.getColumnIndex(name);

        if (index != -1) {
            value = cursor.getInt(index) == 1;
        }

        return value;
    }

    public static class FieldValues {
        public static final String IS_TRUE = "1";
        public static final String IS_FALSE = "0";

        /**
         * The leading space lets these be appended right after a column name; for example, name +
         * DESCENDING gives "name DESC".
         */
        public static final String ASCENDING = " ASC";
        public static final String DESCENDING = " DESC";
    }

    public enum DataType {TEXT, INTEGER, BOOLEAN, REAL}

    public static class Field {
        private String mName;
        private DataType mDataType;
        private boolean mIsPrimaryKey;
        private String mDefaultValue;

        public Field(Builder builder) {
            mName = builder.mName;
            mDataType = builder.mDataType;
            mIsPrimaryKey = builder.mIsPrimaryKey;
            mDefaultValue = builder.mDefaultValue;
        }

        public String getName() {
            return mName;
        }
        public DataType getDataType() {
            return mDataType;
        }
        public String getDefaultValue() {
            return mDefaultValue;
        }
        public boolean isPrimaryKey() {
            return mIsPrimaryKey;
        }

        public static class Builder {
            private String mName;
            private DataType mDataType;
            /**
             * A field is not part of the key unless isPrimary() is called on its builder.
             */
            private boolean mIsPrimaryKey = false;
            private String mDefaultValue;

            public Builder name(String name) {
                mName = name;

                return this;
            }
            public Builder dataType(DataType dataType) {
                mDataType = dataType;

                return this;
            }
            public Builder isPrimary() {
                mIsPrimaryKey = true;

                return this;
            }
            public Builder defaultValue(String value) {
                mDefaultValue = value;

                return this;
            }

            public Field build() {
                return new Field(this);
            }
        }
    }
}
