package platform.com.mfluent.asp.datamodel.call;

import android.content.Context;
import android.os.Bundle;

import com.bridatix.asp.cloudstorage.api.sync.CloudStorageSync;
import com.bridatix.log.Log;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods;

import platform.com.mfluent.asp.datamodel.DataModelSLPF;
import platform.com.mfluent.asp.datamodel.DeviceSLPF;

/**
 * Runs one batch folder command of {@code CloudGatewayFileBrowserUtils} on several items of a cloud device. The
 * command acts on the device's cloud storage: a device without one answers false.
 */
public class RemoteFolderControlBatchCallHandler implements CallHandler {

    @Override
    public Bundle call(final Context context, final String method, final String arg, final Bundle extras) {
        final long deviceId = extras.getLong(CallMethods.MRRControlBatch.INTENT_ARG_BATCH_DEVICEID);
        final int cmd = extras.getInt(CallMethods.MRRControlBatch.INTENT_ARG_BATCH_CMD);
        final Bundle result = new Bundle();
        result.putBoolean(CallMethods.KEY_RESULT, false);

        final DeviceSLPF device = DataModelSLPF.getInstance().getDeviceById(deviceId);
        final CloudStorageSync cloudStorage = device == null ? null : device.getCloudStorageSync();
        if (cloudStorage == null) {
            Log.w(this, "batch command " + cmd + ": device " + deviceId + " has no cloud storage");
        } else {
            cloudStorage.remoteFolderControlBatch(cmd, extras.getStringArray(CallMethods.MRRControlBatch.INTENT_ARG_BATCH_SOURCEID), result);
        }
        return result;
    }
}
