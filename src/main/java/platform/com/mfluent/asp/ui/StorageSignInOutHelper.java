package platform.com.mfluent.asp.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.bridatix.asp.cloudstorage.api.sync.CloudStorageSync;
import com.bridatix.log.Log;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore;

import platform.com.mfluent.asp.datamodel.DeviceSLPF;

/**
 * Signs the app in and out of web-storage services.
 */
public class StorageSignInOutHelper {

    private final Context mContext;

    public StorageSignInOutHelper(final Context context) {
        mContext = context;
    }

    /**
     * Marks the device signed out and drops the files kept for it. A null device (an unknown id) is left alone.
     */
    public void signOutOfStorageService(final DeviceSLPF device) {
        if (device == null) {
            Log.w(this, "signOutOfStorageService: no such device");
            return;
        }
        final CloudStorageSync cloudStorage = device.getCloudStorageSync();
        if (cloudStorage != null) {
            cloudStorage.signOut();
        }
        final ContentResolver resolver = mContext.getContentResolver();
        final ContentValues values = new ContentValues();
        values.put(CloudGatewayMediaStore.DeviceColumns.WEB_STORAGE_IS_SIGNED_IN, 0);
        resolver.update(CloudGatewayMediaStore.Device.getDeviceEntryUri(device.getId()), values, null, null);
        resolver.delete(CloudGatewayMediaStore.Files.getContentUriForDevice((int) device.getId()), null, null);
    }
}
