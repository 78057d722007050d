package platform.com.mfluent.asp.datamodel;

import android.content.ContentValues;

import com.bridatix.asp.cloudstorage.api.sync.CloudStorageSync;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.DeviceColumns;

/**
 * One device: the values of its DEVICES row, as last read by {@link DataModelSLPF}.
 */
public class DeviceSLPF {

    private final long mId;

    private volatile ContentValues mValues = new ContentValues();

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
     * The sync engine that keeps the device's cloud files, or null for a device without one (this device).
     */
    public CloudStorageSync getCloudStorageSync() {
        return null;
    }
}
