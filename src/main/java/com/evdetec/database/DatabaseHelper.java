/*
 * Singleton SQLiteOpenHelper that owns the app's database file and its schema version. onCreate
 * builds every table at the current layout. onUpgrade walks an existing file forward one version
 * step at a time, using raw SQL helpers to add columns with defaults or to rebuild a table without
 * dropped columns. The content providers shown here obtain the shared instance through
 * getInstance, so they go through one helper.
 */
package com.evdetec.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evdetec.api.Method;
import com.evdetec.database.table.ApiETagsTable;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.database.table.CategoriesTable;
import com.evdetec.database.table.ChannelsTable;
import com.evdetec.database.table.DraftAudioClipsTable;
import com.evdetec.database.table.FollowsTable;
import com.evdetec.database.table.MembershipsTable;
import com.evdetec.database.table.PlaylistsTable;
import com.evdetec.database.table.SearchSuggestionsTable;
import com.evdetec.database.table.Table;
import com.evdetec.database.table.UsersTable;

import java.util.List;

/**
 * Helper class for sqlite database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "evdetec.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, and each new value
     * needs a matching step there.
     */
    private static final int DATABASE_VERSION = 9;
    private static final int VERSION_1 = 1;
    private static final int VERSION_2 = 2;
    private static final int VERSION_3 = 3;
    private static final int VERSION_4 = 4;
    private static final int VERSION_5 = 5;
    private static final int VERSION_6 = 6;
    private static final int VERSION_7 = 7;
    private static final int VERSION_8 = 8;
    private static final int VERSION_9 = 9;
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed helper.
     */
    private static volatile DatabaseHelper sInstance;

    /**
     * Creates a 'SQLiteOpenHelper' that can be used to create and open database.
     *
     * @param context data context.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d(TAG, "Created database helper with version" + DATABASE_VERSION);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DatabaseHelper.class) {
                if (sInstance == null) {
                    // Holding the application context keeps this process-wide instance from
                    // pinning a shorter-lived Activity or service context.
                    sInstance = new DatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * This function will be called when a first initialization of a sqlite database occurs.
     *
     * @param db SQLite database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        new CategoriesTable().create(db);
        new FollowsTable().create(db);
        new AudioClipsTable().create(db);
        new MembershipsTable().create(db);
        new PlaylistsTable().create(db);
        new ChannelsTable().create(db);
        new UsersTable().create(db);
        new DraftAudioClipsTable().create(db);
        new ApiETagsTable().create(db);
        new SearchSuggestionsTable().create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative and run in ascending order, so a file at version 4 runs the blocks
        // for 5 through 9, and later steps may depend on columns added by earlier ones.
        if (oldVersion < VERSION_2) {
            new ApiETagsTable().create(db);
            // Rebuilds audio_clips keeping only the FIELDS_BRISEIS columns; every other column and
            // its data is discarded.
            dropColumnFromTable(db, new AudioClipsTable(), "audio_clips", AudioClipsTable.FIELDS_BRISEIS);
        }
        if (oldVersion < VERSION_3) {
            new SearchSuggestionsTable().create(db);
        }
        if (oldVersion < VERSION_4) {
            addColumnToTable(db, "draft_audio_clips", DraftAudioClipsTable.Field.UUID.getName(),
                             Table.DataType.TEXT.name(), "NONE");
        }
        if (oldVersion < VERSION_5) {
            // dropping etag for categories.
            db.delete("api_etags", ApiETagsTable.Field.API_METHOD_URL.getName() + "=?",
                      new String[] {Method.CATEGORIES.getUrl()});

            // Defaults are spliced into the SQL as written, so text defaults carry their own
            // quotes, and rows already present receive these colors.
            addColumnToTable(db, "categories", CategoriesTable.Field.START_GRADIENT.getName(),
                             Table.DataType.TEXT.name(), "\"#F97845\"");
            addColumnToTable(db, "categories", CategoriesTable.Field.END_GRADIENT.getName(),
                             Table.DataType.TEXT.name(), "\"#FFE42D\"");

            addColumnToTable(db, "audio_clips", AudioClipsTable.Field.COUNT_FAVOURITES.getName(),
                             Table.DataType.INTEGER.name(), "0");
            addColumnToTable(db, "audio_clips", AudioClipsTable.Field.COUNT_COMMENTS.getName(),
                             Table.DataType.INTEGER.name(), "0");
        }
        if (oldVersion < VERSION_6) {
            addColumnToTable(db, "draft_audio_clips", DraftAudioClipsTable.Field.IS_LOCAL_FILE.getName(),
                             Table.DataType.BOOLEAN.name(), "0");
            // The literal null default leaves existing rows with no thumbnail value.
            addColumnToTable(db, "playlists", PlaylistsTable.Field.MOSAIC_THUMB.getName(),
                             Table.DataType.TEXT.name(), "null");
        }
        if (oldVersion < VERSION_7) {
            addColumnToTable(db, "users", UsersTable.Field.NUMBER_OF_PLAYLISTS.getName(),
                             Table.DataType.INTEGER.name(), "0");
            addColumnToTable(db, "users", UsersTable.Field.NUMBER_OF_FOLLOWERS.getName(),
                             Table.DataType.INTEGER.name(), "0");
            addColumnToTable(db, "users", UsersTable.Field.NUMBER_OF_FOLLOWS.getName(),
                             Table.DataType.INTEGER.name(), "0");
        }
        if (oldVersion < VERSION_8) {
            addColumnToTable(db, "audio_clips", AudioClipsTable.Field.STATION_CALL_LETTERS.getName(),
                             Table.DataType.TEXT.name(), "null");
        }
        if (oldVersion < VERSION_9) {
            addColumnToTable(db, "audio_clips", AudioClipsTable.Field.LAST_PLAYED_POSITION.getName(),
                             Table.DataType.INTEGER.name(), "0");
        }
    }

    /**
     * Concatenates the statement without escaping, so columnDefault must already be valid SQL,
     * e.g. "0" for INTEGER or a quoted string for TEXT; existing rows read the default for the new
     * column.
     */
    private void addColumnToTable(SQLiteDatabase db, String tableName, String columnName,
                                  String columnType, String columnDefault) {
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType +
                   " DEFAULT " + columnDefault);
    }

    /**
     * Drops columns by recreating the table: a _backup copy is created with only the given fields,
     * rows are copied, the original is dropped and the copy is renamed back. The copy must finish
     * before the DROP. The INSERT has no target column list, so it fills the backup by position
     * and relies on table.create laying out columns in the same order as fields.
     */
    private void dropColumnFromTable(SQLiteDatabase db, Table table, String tableName,
                                     List<Table.Field> fields) {
        table.create(db, tableName + "_backup", fields);
        db.execSQL("INSERT INTO " + tableName + "_backup SELECT " + columnsSelect(fields) + " FROM " +
                   tableName);
        db.execSQL("DROP TABLE " + tableName);
        db.execSQL("ALTER TABLE " + tableName + "_backup RENAME TO " + tableName);
    }

    /**
     * Joins field names with commas for a SELECT list, e.g. id and title give "id,title". The last
     * character, the trailing comma, is cut off, so an empty list makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    private String columnsSelect(List<Table.Field> fields) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Table.Field field : fields) {
            stringBuilder.append(field.getName()).append(',');
        }

        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }
}
