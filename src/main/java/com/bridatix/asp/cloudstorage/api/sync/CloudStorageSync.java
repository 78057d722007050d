package com.bridatix.asp.cloudstorage.api.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.bridatix.cloud.samsungdrive.common.CloudContext;
import com.bridatix.cloud.samsungdrive.common.DatabaseHelper;
import com.bridatix.log.Log;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore;

import java.io.FileNotFoundException;

import platform.com.mfluent.asp.datamodel.call.GetVersatileInformationCallHandler;

/**
 * The sync engine of one signed-in cloud-storage device: it keeps the device's files in a database of its own (table
 * {@code files}, with a {@code trashed} column), which its plug-in's {@link CloudContext} fills and the provider reads.
 * It is signed in from its creation until {@link #signOut()}. Its sync state is kept in {@code slpf_pref_20}: the
 * cloud's change point of the last sync, the time it ended, and whether the initial sync is done.
 */
public abstract class CloudStorageSync {

    /** The mime type of a folder's row in the cloud database. */
    public static final String MIME_TYPE_DIR = "vnd.asp.dir/dir";

    private static final String SYNC_PREFS = "slpf_pref_20";

    /** Followed by the device id: read by the provider's GetInitialSyncDoneDevices. */
    private static final String INITIAL_SYNC_DONE_PREF_KEY = "com.bridatix.asp.sync.AspCommonUtils.INITIAL_SYNC_COMPLETE_NOTIFIED_PREF_KEY_DEVICE_ID_";

    private static final String CHANGE_POINT_PREF_KEY = "CHANGE_POINT_DEVICE_ID_";

    private final Context mContext;

    private final long mDeviceId;

    private final String mDatabaseName;

    private final DatabaseHelper mDatabaseHelper;

    private final CloudContext mCloudContext;

    private volatile boolean mSignedIn = true;

    protected CloudStorageSync(final Context context, final long deviceId, final CloudContext cloudContext) {
        mContext = context;
        mDeviceId = deviceId;
        mDatabaseName = "cloud_storage_" + deviceId + ".db";
        mDatabaseHelper = new DatabaseHelper(context, mDatabaseName);
        mCloudContext = cloudContext;
        cloudContext.cloudStorage = this;
    }

    public Context getContext() {
        return mContext;
    }

    public long getDeviceId() {
        return mDeviceId;
    }

    public boolean isSignedIn() {
        return mSignedIn;
    }

    public DatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }

    public SQLiteDatabase getReadableCloudDatabase() {
        return mDatabaseHelper.getReadableDatabase();
    }

    /**
     * The cloud refused the account: signing in again is the sign-in service's job, so this only tells of it.
     */
    public void handleTokenException() {
        Log.w(this, "the cloud refused the account of device " + mDeviceId + "; it needs a new sign-in");
    }

    /**
     * Deletes the rows of a directory's children ahead of a new listing: the trashed rows for the trash, the rows
     * outside the trash for any other directory.
     */
    public void deleteChildrenFromDB(final String parentCloudId) {
        if (CloudGatewayMediaStore.Trash.Trash_ID.equals(parentCloudId)) {
            mDatabaseHelper.delete("files", "trashed=1", null);
        } else {
            mDatabaseHelper.delete("files", "parent_cloud_id=? AND trashed=0", new String[] {parentCloudId});
        }
    }

    /**
     * Ends the sign-in: work under way stops, and the cloud database and the sync state go.
     */
    public void signOut() {
        mSignedIn = false;
        mDatabaseHelper.close();
        mContext.deleteDatabase(mDatabaseName);
        getSyncPrefs().edit().remove(CHANGE_POINT_PREF_KEY + mDeviceId).remove(INITIAL_SYNC_DONE_PREF_KEY + mDeviceId).apply();
    }

    /**
     * The bytes of the file at that cloud path, the whole file or the range of a "bytes=first-[last]" header.
     */
    public CloudStreamInfo getFile(final String path, final String rangeHeader) throws FileNotFoundException {
        return mCloudContext.getFile(path, rangeHeader);
    }

    /**
     * The cloud's change point at the end of the last sync, or null before the initial sync.
     */
    protected String getChangePoint() {
        return getSyncPrefs().getString(CHANGE_POINT_PREF_KEY + mDeviceId, null);
    }

    /**
     * Records a sync that got through, up to that change point of the cloud.
     */
    protected void syncDone(final String changePoint) {
        getSyncPrefs().edit().putString(CHANGE_POINT_PREF_KEY + mDeviceId, changePoint)
                .putBoolean(INITIAL_SYNC_DONE_PREF_KEY + mDeviceId, true)
                .putLong(GetVersatileInformationCallHandler.LAST_SYNC_TIME_PREF_KEY + mDeviceId, System.currentTimeMillis())
                .apply();
    }

    private SharedPreferences getSyncPrefs() {
        return mContext.getSharedPreferences(SYNC_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The cloud database's rows of a directory's children (the trash's for {@link CloudGatewayMediaStore.Trash#Trash_ID},
     * the root's for null or {@link CloudGatewayMediaStore.FileBrowser#ROOT_DIRECTORY_ID}); the directory is listed
     * from the cloud first when it has not been yet. A directory the cloud does not know has none.
     */
    public abstract Cursor getChildren(String directoryId);

    /**
     * Brings the cloud database up to the cloud: the whole tree the first time, the changes since the last sync
     * afterwards. False when it did not get through.
     */
    public abstract boolean sync();

    /**
     * Runs one folder command of {@code CloudGatewayFileBrowserUtils} and puts its result in {@code result}
     * ({@code method_result}, {@code method_result_str}, {@code method_result_quota_error}).
     */
    public abstract void remoteFolderControl(int cmd, String parentDirectoryId, String sourceId, String newItem, Bundle result);

    /**
     * Runs one batch folder command of {@code CloudGatewayFileBrowserUtils} on several items and puts its result in
     * {@code result}: {@code method_result} is true when every item went through.
     */
    public abstract void remoteFolderControlBatch(int cmd, String[] sourceIds, Bundle result);

    /**
     * Reads the account's storage use and quota from the cloud into the device's row. False when it could not.
     */
    public abstract boolean updateQuota();
}
