package platform.com.mfluent.asp.datamodel.call;

import android.content.Context;
import android.os.Bundle;

import com.bridatix.asp.cloudstorage.api.sync.CloudStorageSync;
import com.bridatix.log.Log;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods;

import platform.com.mfluent.asp.datamodel.DataModelSLPF;
import platform.com.mfluent.asp.datamodel.DeviceSLPF;

/**
 * Runs one folder command of {@code CloudGatewayFileBrowserUtils} (make, remove, rename, move, copy or sync a folder;
 * empty the trash, restore from it, delete from it) on a cloud device. The command acts on the device's cloud storage:
 * a device without one answers false.
 */
public class RemoteFolderControlCallHandler implements CallHandler {

    @Override
    public Bundle call(final Context context, final String method, final String arg, final Bundle extras) {
        final long deviceId = extras.getLong(CallMethods.MRRControl.INTENT_ARG_DEVICEID);
        final int cmd = extras.getInt(CallMethods.MRRControl.INTENT_ARG_CMD);
        final Bundle result = new Bundle();
        result.putBoolean(CallMethods.KEY_RESULT, false);

        final DeviceSLPF device = DataModelSLPF.getInstance().getDeviceById(deviceId);
        final CloudStorageSync cloudStorage = device == null ? null : device.getCloudStorageSync();
        if (cloudStorage == null) {
            Log.w(this, "command " + cmd + ": device " + deviceId + " has no cloud storage");
        } else {
            cloudStorage.remoteFolderControl(cmd, extras.getString(CallMethods.MRRControl.INTENT_ARG_PARENTDIRECTORYID),
                    extras.getString(CallMethods.MRRControl.INTENT_ARG_SOURCEID), extras.getString(CallMethods.MRRControl.INTENT_ARG_NEWITEM), result);
        }
        return result;
    }
}
