package platform.com.mfluent.asp.datamodel;

import android.content.ContentValues;

import com.bridatix.asp.cloudstorage.api.sync.CloudStorageSync;
import com.bridatix.cloud.samsungdrive.SamsungDriveSync;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.DeviceColumns;

import platform.com.mfluent.asp.framework.IASPApplication2;
import platform.com.mfluent.asp.framework.ServiceLocatorSLPF;
import platform.com.mfluent.asp.framework.StorageProviderDatabaseHelper;

/**
 * One device: the values of its DEVICES row, as last read by {@link DataModelSLPF}.
 */
public class DeviceSLPF {

    private final long mId;

    private volatile ContentValues mValues = new ContentValues();

    private CloudStorageSync mCloudStorageSync;

    DeviceSLPF(final long id) {
        mId = id;
    }

    void setValues(final ContentValues values) {
        mValues = values;
    }

    public long getId() {
        return mId;
    }

    public String getWebStorageType() {
        return mValues.getAsString(DeviceColumns.WEB_STORAGE_TYPE);
    }

    public long getUsedCapacity() {
        final Long used = mValues.getAsLong(DeviceColumns.WEB_STORAGE_USED_CAPACITY);
        return used == null ? 0 : used;
    }

    public long getTotalCapacity() {
        final Long total = mValues.getAsLong(DeviceColumns.WEB_STORAGE_TOTAL_CAPACITY);
        return total == null ? 0 : total;
    }

    /**
     * The sync engine that keeps the device's cloud files, or null for a device without one (this device, or a
     * storage that is not the drive's or not signed in). It is created once per sign-in.
     */
    public synchronized CloudStorageSync getCloudStorageSync() {
        final Integer signedIn = mValues.getAsInteger(DeviceColumns.WEB_STORAGE_IS_SIGNED_IN);
        if (!StorageProviderDatabaseHelper.STORAGE_TYPE_SAMSUNG_DRIVE.equals(getWebStorageType())
                || signedIn == null || signedIn != 1) {
            return null;
        }
        if (mCloudStorageSync == null || !mCloudStorageSync.isSignedIn()) {
            mCloudStorageSync = new SamsungDriveSync(ServiceLocatorSLPF.get(IASPApplication2.class), mId);
        }
        return mCloudStorageSync;
    }
}
