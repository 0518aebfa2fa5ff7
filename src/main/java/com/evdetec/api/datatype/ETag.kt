/*
 * Holds an ETag and timestamp keyed by an API method URL, and converts them into a ContentValues
 * row for the ApiETagsTable columns.
 */
package com.evdetec.api.datatype

import android.content.ContentValues

import com.evdetec.database.table.ApiETagsTable

data class ETag(var apiMethodUrl: String, var eTag: String, var timestamp: Long) {
    fun toContentValues(): ContentValues {
        // The initial capacity of 3 matches the three columns put below.
        val cv = ContentValues(3)
        cv.put(ApiETagsTable.Field.API_METHOD_URL.getName(), apiMethodUrl)
        cv.put(ApiETagsTable.Field.ETAG.getName(), eTag)
        cv.put(ApiETagsTable.Field.TIMESTAMP.getName(), timestamp)
        return cv
    }
}
