package com.samsung.android.sdk.slinkcloud;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Utility class to interact with File Browser in CloudGateway.
 * Use {@link CloudGatewayFileBrowserUtils#getInstance(Context)} to get a instance.
 */
public class CloudGatewayFileBrowserUtils {

    private static final String TAG = "mfl_ApiLib_" + CloudGatewayFileBrowserUtils.class.getSimpleName();

    /**
     * Guarded by the class lock taken in getInstance.
     */
    private static CloudGatewayFileBrowserUtils sInstance;

    private final Context context;

    public static final String ACTION_LIST_ERROR = "com.samsung.android.sdk.slinkcloud.CloudGatewayStorageUtils.LIST_ERROR";
    public static final String EXTRA_LIST_ERROR_TYPE = "com.samsung.android.sdk.slinkcloud.CloudGatewayStorageUtils.LIST_ERROR_TYPE";
    /**
     * Also used as the default when the result has no quota-error entry, so no callback fires in
     * that case.
     */
    public static final int ERROR_NONE               = -1;
    /**
     * These codes arrive under "method_result_quota_error" and are passed to
     * QuotaError.onQuotaError together with the command that raised them.
     */
    public static final int ERROR_GDPR               = 2000;
    public static final int ERROR_OUT_OF_STORAGE     = 1000;
    public static final int ERROR_REACH_MAX_ITEM     = 1001;
    public static final int ERROR_BLOCKED_WITH_UNLINKED = 3000;
    public static final int ERROR_BLOCKED_WITH_MIGRATED = 3001;
    public static final int ERROR_BLOCKED_WITH_EOF      = 3002;
    public static final int ERROR_BLOCKED_WITH_MIGRATING = 3003;

    /**
     * Interface definition for a callback to be invoked when an error occured.
     */
    public interface QuotaError {
        /**
         * Called when an error occured.
         * @param errorType  error type.
         * @param command  Actual command codes which generate error.
         */
        void onQuotaError(int errorType, int command);
    }

    /**
     * Builds one shared instance on first call. A null context always throws, and contexts passed
     * on later calls are ignored.
     */
    public static synchronized CloudGatewayFileBrowserUtils getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        if (sInstance == null)
            sInstance = new CloudGatewayFileBrowserUtils(context);
        return sInstance;
    }

    private CloudGatewayFileBrowserUtils(Context context) {
        // The application context keeps the singleton from holding a shorter-lived component.
        this.context = context.getApplicationContext();
    }

    /* Remote Commands */
    /**
     * Remote operation command code for Remote Directory makedir
     */
    public static final int REMOTE_FOLDER_MKDIR = 1;

    /**
     * Remote operation command code for Remote Directory Remove
     */
    public static final int REMOTE_FOLDER_RMDIR = 2;

    /**
     * Remote operation command code for Remote Directory Rename
     */
    public static final int REMOTE_FOLDER_RENAME = 3;

    /**
     * Remote operation command code for Remote Directory Move
     */
    public static final int REMOTE_FOLDER_MOVE = 4;

    /**
     * Remote operation command code for Remote Directory Copy
     */
    public static final int REMOTE_FOLDER_COPY = 5;

    /**
     * Remote operation command code for Remote Directory Sync
     */
    public static final int REMOTE_FOLDER_SYNC = 6;

    /**
     * Remote operation command code for Remote Trash Empty
     */
    public static final int REMOTE_TRASH_EMPTY = 7;

    /**
     * Remote operation command code for Remote Trash Restore
     */
    public static final int REMOTE_TRASH_RESTORE = 8;

    /**
     * Remote operation command code for Remote Trash Delete
     */
    public static final int REMOTE_TRASH_DELETE = 9;

    /**
     * Remote operation command code for Remote Directory Mkdir Batch
     */
    public static final int REMOTE_FOLDER_MKDIR_BATCH = 11;

    /**
     * Remote operation command code for Remote Directory  Rmdir Batch
     */
    public static final int REMOTE_FOLDER_RMDIR_BATCH = 12;

    /**
     * Remote operation command code for Remote Directory Rmdir Cancel Batch
     */
    public static final int REMOTE_FOLDER_RMDIR_BATCH_CANCEL = 21;

    /**
     * Remote operation command code for Remote Directory Copy Batch
     */
    public static final int REMOTE_FOLDER_COPY_BATCH = 15;

    /**
     * Remote operation command code for Remote Directory Move Batch
     */
    public static final int REMOTE_FOLDER_MOVE_BATCH = 14;

    /**
     * Remote operation command code for Remote Trash Restore Batch
     */
    public static final int REMOTE_TRASH_RESTORE_BATCH = 17;

    /**
     * Remote operation command code for Remote Trash Delete Batch
     */
    public static final int REMOTE_TRASH_DELETE_BATCH = 16;

    /**
     * Remote operation command code for delete target folder permanently
     */
    public static final int REMOTE_FOLDER_RMDIR_PERMANENTLY_BATCH = 18;


    /** @hide **/
    public static final String SYNC_START  = "sync_start";
    /** @hide **/
    public static final String SYNC_FINISHED   = "sync_finished";

    /**
     * Returns a response of the MRR command
     *
     * @param deviceId Device ID
     * @param cmd Remote operation command codes
     *
     * @param parentDirectoryId
     * @param sourceId
     * @param newItem
     * @param errorCallback callback for error
     * @return the method result, or false if there is no response
     */
    public boolean mrrControlCommand(int deviceId, int cmd, String parentDirectoryId, String sourceId, String newItem, final QuotaError errorCallback) {
        // The int device id is widened to a long. These keys belong to the single-item command;
        // the batch method uses separate BATCH_ keys.
        Bundle parameters = new Bundle();
        parameters.putLong(CloudGatewayMediaStore.CallMethods.MRRControl.INTENT_ARG_DEVICEID, deviceId);
        parameters.putInt(CloudGatewayMediaStore.CallMethods.MRRControl.INTENT_ARG_CMD, cmd);
        parameters.putString(CloudGatewayMediaStore.CallMethods.MRRControl.INTENT_ARG_PARENTDIRECTORYID, parentDirectoryId);
        parameters.putString(CloudGatewayMediaStore.CallMethods.MRRControl.INTENT_ARG_SOURCEID, sourceId);
        parameters.putString(CloudGatewayMediaStore.CallMethods.MRRControl.INTENT_ARG_NEWITEM, newItem);
        Bundle bundle = null;
        try {
            // The method-name string picks the provider-side handler and must match it exactly.
            bundle = context.getContentResolver().call(
                    CloudGatewayMediaStore.CallMethods.CONTENT_URI,
                    CloudGatewayMediaStore.CallMethods.MRRControl.NAME, null, parameters);
        } catch (Exception e) {
            // Exceptions are swallowed. bundle stays null and the method returns false, the same
            // result as a provider that answers false.
            Log.e(TAG, "Exception ::maybe platform disabled ");
            e.printStackTrace();
        }

        if (bundle == null) {
            Log.e(TAG, "::mrrControlCommand result is null");
            return false;
        } else {
            // The callback runs synchronously on the calling thread, before the result is
            // returned. It fires whenever an error code is present, whatever method_result holds.
            // A null callback drops the error.
            int errorType = bundle.getInt(CloudGatewayMediaStore.CallMethods.KEY_RESULT_QUOTA_ERROR, ERROR_NONE);
            if (errorType != ERROR_NONE && errorCallback != null) {
                errorCallback.onQuotaError(errorType, cmd);
            }
        }
        // A result without "method_result" reads as false.
        return bundle.getBoolean(CloudGatewayMediaStore.CallMethods.KEY_RESULT);
    }

    /**
     * Returns a status of the MRR batch command
     *
     * @param deviceId Device ID
     * @param cmd Remote batch operation command codes
     *
     * @param sourceIds FileId list to operate a batch command
     * @param errorCallback callback for error
     * @return the method result, or false if there is no response
     */
    public boolean mrrControlBatchCommand(int deviceId, int cmd, String[] sourceIds, final QuotaError errorCallback) {
        Bundle parameters = new Bundle();
        // These batch keys differ from the single-command keys, so the two parameter sets cannot
        // be swapped.
        parameters.putLong(CloudGatewayMediaStore.CallMethods.MRRControlBatch.INTENT_ARG_BATCH_DEVICEID, deviceId);
        parameters.putInt(CloudGatewayMediaStore.CallMethods.MRRControlBatch.INTENT_ARG_BATCH_CMD, cmd);
        // A null or empty array is passed to the provider unchanged.
        parameters.putStringArray(CloudGatewayMediaStore.CallMethods.MRRControlBatch.INTENT_ARG_BATCH_SOURCEID, sourceIds);
        Bundle bundle = null;
        try {
            bundle = context.getContentResolver().call(
                    CloudGatewayMediaStore.CallMethods.CONTENT_URI,
                    CloudGatewayMediaStore.CallMethods.MRRControlBatch.NAME, null, parameters);
        } catch (Exception e) {
            Log.e(TAG, "Exception ::maybe platform disabled ");
            e.printStackTrace();
        }

        if (bundle == null) {
            Log.e(TAG, "::mrrControlBatchCommand result is null");
            return false;
        } else {
            // Same quota handling as the single command: it reports the batch command code and
            // does not depend on the boolean result.
            int errorType = bundle.getInt(CloudGatewayMediaStore.CallMethods.KEY_RESULT_QUOTA_ERROR, ERROR_NONE);
            if (errorType != ERROR_NONE && errorCallback != null) {
                errorCallback.onQuotaError(errorType, cmd);
            }
        }
        return bundle.getBoolean(CloudGatewayMediaStore.CallMethods.KEY_RESULT);
    }

    /**
     * Returns a response of the MRR command
     *
     * @param deviceId Device ID
     * @param cmd Remote operation command codes
     *
     * @param parentDirectoryId
     * @param sourceId
     * @param newItem
     * @param errorCallback callback for error
     * @return a result of the command
     */
    public String mrrControlCommandWithStringReturn(int deviceId, int cmd, String parentDirectoryId, String sourceId, String newItem, final QuotaError errorCallback) {
        // Sends the same parameters to the same provider method as mrrControlCommand. The only
        // difference is that it reads the string result.
        Bundle parameters = new Bundle();
        parameters.putLong(CloudGatewayMediaStore.CallMethods.MRRControl.INTENT_ARG_DEVICEID, deviceId);
        parameters.putInt(CloudGatewayMediaStore.CallMethods.MRRControl.INTENT_ARG_CMD, cmd);
        parameters.putString(CloudGatewayMediaStore.CallMethods.MRRControl.INTENT_ARG_PARENTDIRECTORYID, parentDirectoryId);
        parameters.putString(CloudGatewayMediaStore.CallMethods.MRRControl.INTENT_ARG_SOURCEID, sourceId);
        parameters.putString(CloudGatewayMediaStore.CallMethods.MRRControl.INTENT_ARG_NEWITEM, newItem);
        Bundle bundle = null;

        try {
            bundle = context.getContentResolver().call(
                    CloudGatewayMediaStore.CallMethods.CONTENT_URI,
                    CloudGatewayMediaStore.CallMethods.MRRControl.NAME, null, parameters);
        } catch (Exception e) {
            Log.e(TAG, "Exception ::maybe platform disabled ");
            e.printStackTrace();
        }

        if (bundle == null) {
            Log.e(TAG, "::mrrControlCommandWithStringReturn result is null");
            // Returns null when there is no response. It also returns null when the response lacks
            // "method_result_str", so callers cannot tell the two cases apart.
            return null;
        } else {
            int errorType = bundle.getInt(CloudGatewayMediaStore.CallMethods.KEY_RESULT_QUOTA_ERROR, ERROR_NONE);
            if (errorType != ERROR_NONE && errorCallback != null) {
                errorCallback.onQuotaError(errorType, cmd);
            }
        }
        String result = bundle.getString(CloudGatewayMediaStore.CallMethods.KEY_RESULT_STR);
        Log.d(TAG, "::mrrControlCommandWithStringReturn mkdir result : " + result);
        return result;
    }

    public enum SyncResult {
        /**
         * sync op success
         */
        SYNC_SUCCESS,
        /**
         * no delta metadata
         */
       NO_DELTA_METADATA,
        /**
         * wifi network error
         */
       WIFI_NETWORK_ERROR,
        /**
         * no network error
         */
       NO_NETWORK_ERROR,
        /**
         * sync op fail
         */
       SYNC_FAIL
    }


}
