package com.bridatix.asp.cloudstorage.api.sync;

import android.database.sqlite.SQLiteDatabase;

/**
 * The sync engine of one cloud-storage device: it keeps the device's files in a database of its own (table
 * {@code files}, with a {@code trashed} column).
 */
public abstract class CloudStorageSync {

    public abstract SQLiteDatabase getReadableCloudDatabase();
}
