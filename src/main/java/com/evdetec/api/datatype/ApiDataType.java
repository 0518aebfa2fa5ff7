/*
 * Base for parcelable API records that convert to ContentValues, with helpers that write
 * collections of them through the app's ContentResolver in one bulkInsert.
 */
package com.evdetec.api.datatype;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcelable;

import com.evdetec.EvdetecApp;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ApiDataType implements Parcelable {

    public abstract long getId();

    protected abstract ContentValues toContentValues();

    /**
     * The array matches the collection's size and iteration order; an empty collection gives an
     * empty array.
     */
    public static<T extends ApiDataType> ContentValues[] getContentValuesFromCollection(Collection<T> collection) {
        ContentValues[] cvs = new ContentValues[collection.size()];
        int i = 0;

        for (ApiDataType dataType : collection) {
            cvs[i] = dataType.toContentValues();
            i++;
        }
        return cvs;
    }


    /**
     * Returns the count bulkInsert reports for the URI's provider.
     */
    public static<T extends ApiDataType> int saveToDB(Collection<T> collection, Uri uri) {
        int inserted = 0;

        ContentValues[] contentValues = ApiDataType.getContentValuesFromCollection(collection);
        inserted = EvdetecApp.getApp().getContentResolver().bulkInsert(uri, contentValues);

        return inserted;
    }

    /**
     * Wraps the object in a single-element list so the same conversion and bulkInsert path serve a
     * single record.
     */
    public static<T extends ApiDataType> int saveToDBSingle(T object, Uri uri) {
        int inserted = 0;
        Collection<T> collection = new ArrayList<>(1);
        collection.add(object);

        ContentValues[] contentValues = getContentValuesFromCollection(collection);
        inserted = EvdetecApp.getApp().getContentResolver().bulkInsert(uri, contentValues);

        return inserted;
    }
}
