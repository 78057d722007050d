/*
 * createDataItem builds the ContentValues that getKey and getTimeStamp later read back, so all
 * three must share the same key constants.
 */
package com.samsung.android.sdk.scloud.api.data;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.SyncContract;

import java.util.UUID;

/**
 * Static helpers that read and write one record's sync fields in a ContentValues, under the same
 * keys as ORSApiContract. No instance state is kept.
 */
public class DataApiContract implements SyncContract {

    private static final String SERVER_ID = "serverId";
    private static final String LOCAL_ID = "localId";
    private static final String TIME_STAMP = "timeStamp";
    private static final String DELETED = "deleted";
    private static final String NEW = "new";

    public static ContentValues createDataItem(String key, long localId, long timeStamp, boolean deleted) {
        ContentValues contentValues = new ContentValues();
        // A null key marks a record the server does not have yet: NEW becomes true and SERVER_ID
        // gets a random UUID. Values built here therefore always carry a non-null SERVER_ID for
        // getKey.
        if (key == null) {
            contentValues.put(NEW, true);
            contentValues.put(SERVER_ID, UUID.randomUUID().toString());
        } else {
            contentValues.put(NEW, false);
            contentValues.put(SERVER_ID, key);
        }
        contentValues.put(LOCAL_ID, localId);
        contentValues.put(TIME_STAMP, timeStamp);
        contentValues.put(DELETED, deleted);
        return contentValues;
    }

    public static String getKey(ContentValues contentValues) {
        return contentValues.getAsString(SERVER_ID);
    }

    /**
     * The result is a boxed Long, so values without TIME_STAMP give null rather than zero.
     */
    public static Long getTimeStamp(ContentValues contentValues) {
        return contentValues.getAsLong(TIME_STAMP);
    }
}
