package platform.com.mfluent.asp.datamodel.call;

import android.content.Context;
import android.os.Bundle;

import com.bridatix.asp.cloudstorage.api.sync.CloudStorageSync;
import com.samsung.android.sdk.slinkcloud.CloudGatewayDeviceInfoUtils;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.DeviceColumns;

import platform.com.mfluent.asp.datamodel.DataModelSLPF;
import platform.com.mfluent.asp.datamodel.DeviceSLPF;
import platform.com.mfluent.asp.framework.IASPApplication2;
import platform.com.mfluent.asp.framework.ServiceLocatorSLPF;

/**
 * Answers the information types of {@link CloudGatewayDeviceInfoUtils} about a device: the time of its last sync
 * (milliseconds, 0 when it never synced), the storage it uses and has (under the DEVICES column names), whether its
 * quota was refreshed, and whether the platform is ready for a sign-in.
 */
public class GetVersatileInformationCallHandler implements CallHandler {

    /** Followed by the device id: the key in {@code slpf_pref_20} of the time a device's last sync ended. */
    public static final String LAST_SYNC_TIME_PREF_KEY = "LAST_SYNC_TIME_DEVICE_ID_";

    @Override
    public Bundle call(final Context context, final String method, final String arg, final Bundle extras) {
        final String infoType = extras.getString(CallMethods.GetVersatileInformation.INTENT_ARG_INFO_TYPE);
        final long deviceId = extras.getLong(CallMethods.GetVersatileInformation.INTENT_ARG_DEVICEID);
        final Bundle result = new Bundle();

        if (CloudGatewayDeviceInfoUtils.READY_TO_LOGIN.equals(infoType)) {
            final IASPApplication2 asp = ServiceLocatorSLPF.get(IASPApplication2.class);
            result.putBoolean(CallMethods.KEY_RESULT, asp != null && asp.isInitialized());
            return result;
        }

        final DeviceSLPF device = DataModelSLPF.getInstance().getDeviceById(deviceId);
        if (device == null) {
            result.putBoolean(CallMethods.KEY_RESULT, false);
        } else if (CloudGatewayDeviceInfoUtils.GET_LAST_SYNC_TIME.equals(infoType)) {
            result.putLong(CallMethods.KEY_RESULT, context.getSharedPreferences("slpf_pref_20", Context.MODE_PRIVATE)
                    .getLong(LAST_SYNC_TIME_PREF_KEY + deviceId, 0));
        } else if (CloudGatewayDeviceInfoUtils.GET_STORAGE_USED.equals(infoType)) {
            result.putLong(DeviceColumns.WEB_STORAGE_USED_CAPACITY, device.getUsedCapacity());
            result.putLong(DeviceColumns.WEB_STORAGE_TOTAL_CAPACITY, device.getTotalCapacity());
        } else if (CloudGatewayDeviceInfoUtils.UPDATE_QUOTA.equals(infoType)) {
            // the quota is refreshed on the device's cloud storage: a device without one has none to refresh
            final CloudStorageSync cloudStorage = device.getCloudStorageSync();
            result.putBoolean(CallMethods.KEY_RESULT, cloudStorage != null && cloudStorage.updateQuota());
        }
        return result;
    }
}
