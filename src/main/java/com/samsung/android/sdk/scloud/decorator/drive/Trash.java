package com.samsung.android.sdk.scloud.decorator.drive;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ApiControl;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.decorator.PageReader;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.listeners.NetworkStatusListener;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.util.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * This class manages drive trash operations. (though API server.)
 */
public final class Trash {
    /**
     * Log tag derived from the class name, so it follows the class if it is renamed.
     */
    private static final String TAG = Trash.class.getSimpleName();

    /**
     * Both fields are set only by the constructor; every request built here copies scontext into
     * its ApiContext.
     */
    private SContext scontext = null;
    private ApiControl apiControl = null;

    /**
     * Constructor.
     * @param scontext SCloudContext parameter.
     * @param control ApiControl class instance.
     */
    public Trash(SContext scontext, ApiControl control) {
        // No null check is made here; a null control would surface only on the first request.
        this.scontext = scontext;
        this.apiControl = control;
    }

    /**
     * Delete file(folder) from drive trash.
     * @param targetDriveFile deleting target drive file(folder).
     * @return deleted drive file(folder)
     * @throws SamsungCloudException exception
     */
    public DriveFile delete(DriveFile targetDriveFile) throws SamsungCloudException {
        // Conflict checking is on by default, so the file's token must be non-empty.
        return delete(targetDriveFile, false);
    }

    /**
     * Delete file(folder) from drive trash.
     * @param targetDriveFile deleting target drive file(folder).
     * @return deleted drive file(folder)
     * @throws SamsungCloudException exception
     */
    public DriveFile delete(DriveFile targetDriveFile, NetworkStatusListener networkStatusListener)
            throws SamsungCloudException {
        return delete(targetDriveFile, false, networkStatusListener);
    }

    /**
     * Delete file(folder) from drive trash.
     * @param targetDriveFile deleting target drive file(folder).
     * @param ignoreConflict Ignore the server data conflict.
     * @return deleted drive file(folder)
     * @throws SamsungCloudException exception
     */
    public DriveFile delete(DriveFile targetDriveFile, boolean ignoreConflict)
            throws SamsungCloudException {
        return delete(targetDriveFile, ignoreConflict, null);
    }

    /**
     * Delete file(folder) from drive trash.
     * @param targetDriveFile deleting target drive file(folder).
     * @param ignoreConflict Ignore the server data conflict.
     * @return deleted drive file(folder)
     * @throws SamsungCloudException exception
     */
    public DriveFile delete(DriveFile targetDriveFile, boolean ignoreConflict,
                            NetworkStatusListener networkStatusListener)
            throws SamsungCloudException {
        // Only the flag and the listener's string form are logged, not the file itself.
        LOG.i(TAG, "delete(targetDriveFile, " + ignoreConflict + ", "
                + networkStatusListener + ")");

        // Validation runs before any request is built, so a missing fileId, or a missing token
        // when conflicts are checked, fails locally with no network call.
        VerifyParam.checkValidParamForDeleteInTrash(targetDriveFile, ignoreConflict);

        final Result result = new Result();
        ApiContext context = new ApiContext();
        context.scontext = this.scontext;
        context.name = "DELETE_FILE";

        context.apiParams = new ContentValues();
        context.apiParams.put("fileId", targetDriveFile.fileId);
        // ifMatch always carries the token, even when ignoreConflict is true; in that case the
        // validator does not require a token, so this value may be null or empty.
        context.apiParams.put("ifMatch", targetDriveFile.token);
        context.apiParams.put("permanently", "trashedOnly");
        // The token parameter is sent only when conflicts are checked, and the validator has
        // already ensured it is non-empty on that path.
        if (!ignoreConflict) {
            context.apiParams.put("token", targetDriveFile.token);
        }

        Listeners listeners = new Listeners();
        // The callback writes into a Result holder because an anonymous class can capture only
        // effectively final locals.
        listeners.responseListener = new ResponseListener<DriveFile>() {
            @Override
            public void onResponse(DriveFile driveFile) {
                result.driveFile = driveFile;
            }

            @Override
            public void onError(long error, ContentValues errorItem) throws SamsungCloudException {
                // Errors go to the default listener, so any exception it throws propagates out of
                // apiControl.delete and then out of this method.
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(error, errorItem);
            }
        };
        listeners.networkStatusListener = networkStatusListener;

        // The result is read as soon as this call returns, so only a response delivered during the
        // call is seen.
        apiControl.delete(context, listeners);
        // This is null if no onResponse arrived before apiControl.delete returned.
        return result.driveFile;
    }

    /**
     * Empty all trashed files or folders.
     * @return result
     * @throws SamsungCloudException exception
     */
    public boolean empty() throws SamsungCloudException {
        return empty(null);
    }

    /**
     * Empty all trashed files or folders.
     * @param networkStatusListener the callback which can be called when the network status is change.
     * @return result
     * @throws SamsungCloudException exception
     */
    public boolean empty(NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "empty(" + networkStatusListener + ")");

        ApiContext context = new ApiContext();
        context.scontext = this.scontext;
        context.name = "EMPTY_TRASH";

        Listeners listeners = new Listeners();
        // No response value is kept, so the default listener is enough here.
        listeners.responseListener = ResponseListener.DEFAULT_RESPONSE_LISTENER;
        listeners.networkStatusListener = networkStatusListener;

        apiControl.delete(context, listeners);
        // This returns true whenever the request returns without throwing; false is never
        // returned.
        return true;
    }

    /**
     * Restore trashed file(folder).
     * @param targetDriveFile target drive file(folder).
     * @return restored drive file(folder)
     * @throws SamsungCloudException exception
     */
    public DriveFile restore(DriveFile targetDriveFile) throws SamsungCloudException {
        return restore(targetDriveFile, false);
    }

    /**
     * Restore trashed file(folder).
     * @param targetDriveFile target drive file(folder).
     * @return restored drive file(folder)
     * @throws SamsungCloudException exception
     */
    public DriveFile restore(DriveFile targetDriveFile, NetworkStatusListener networkStatusListener)
            throws SamsungCloudException {
        return restore(targetDriveFile, false, networkStatusListener);
    }

    /**
     * Restore trashed file(folder).
     * @param targetDriveFile target drive file(folder).
     * @param ignoreConflict Ignore the server data conflict.
     * @return restored drive file(folder)
     * @throws SamsungCloudException exception
     */
    public DriveFile restore(DriveFile targetDriveFile, boolean ignoreConflict)
            throws SamsungCloudException {
        return restore(targetDriveFile, ignoreConflict, null);
    }

    /**
     * Restore trashed file(folder).
     * @param targetDriveFile target drive file(folder).
     * @param ignoreConflict Ignore the server data conflict.
     * @return restored drive file(folder)
     * @throws SamsungCloudException exception
     */
    public DriveFile restore(DriveFile targetDriveFile, boolean ignoreConflict,
                             NetworkStatusListener networkStatusListener)
            throws SamsungCloudException {
        LOG.i(TAG, "restore(targetDriveFile, " + ignoreConflict + ", )");
        // Restore uses the same rule as delete-in-trash: a fileId is always required, and a token
        // is required unless conflicts are ignored.
        VerifyParam.checkValidParamForRestore(targetDriveFile, ignoreConflict);

        final Result result = new Result();
        ApiContext context = new ApiContext();
        context.scontext = this.scontext;
        context.name = "RESTORE_TRASHED_FILE";

        context.apiParams = new ContentValues();
        // Unlike delete, no ifMatch is sent; the token goes out only on the conflict-checking
        // path.
        context.apiParams.put("fileId", targetDriveFile.fileId);
        if (!ignoreConflict) {
            context.apiParams.put("token", targetDriveFile.token);
        }

        Listeners listeners = new Listeners();
        listeners.responseListener = new ResponseListener<DriveFile>() {
            @Override
            public void onResponse(DriveFile resultDriveFile) {
                result.driveFile = resultDriveFile;
            }

            @Override
            public void onError(long error, ContentValues errorItem) throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(error, errorItem);
            }
        };
        listeners.networkStatusListener = networkStatusListener;

        // Restoring is issued as an update, not a delete.
        apiControl.update(context, listeners);
        return result.driveFile;
    }

    /**
     * Get a list of trashed files(folders)
     * @return the list of trashed files(folders)
     * @throws SamsungCloudException exception
     */
    public DriveFileList list() throws SamsungCloudException {
        return list(null);
    }

    /**
     * Get a list of trashed files(folders)
     * @param networkStatusListener the callback which can be called when the network status is change.
     * @return the list of trashed files(folders)
     * @throws SamsungCloudException exception
     */
    public DriveFileList list(NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "list()");

        final Result result = new Result();
        // The content map is left empty and apiParams carries no offset, so this requests only
        // what the server returns for a bare call.
        Map<String, ContentValues> params = new HashMap<String, ContentValues>();

        ApiContext context = new ApiContext();
        context.scontext = this.scontext;
        context.name = "LIST_TRASHED_FILE";
        context.apiParams = new ContentValues();
        context.contentParams = params;

        Listeners listeners = new Listeners();
        listeners.responseListener = new ResponseListener<DriveFileList>() {
            @Override
            public void onResponse(DriveFileList driveFileList) {
                result.driveFileList = driveFileList;
            }

            @Override
            public void onError(long error, ContentValues errorItem) throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(error, errorItem);
            }
        };
        listeners.networkStatusListener = networkStatusListener;

        apiControl.read(context, listeners);

        // This is null if no response arrived during the read.
        return result.driveFileList;
    }

    /**
     * Get a list of trashed files(folders) without paging.
     * @return the list of trashed files(folders)
     * @throws SamsungCloudException exception
     */
    public DriveFileList listWithoutPaging() throws SamsungCloudException {
        return listWithoutPaging(null);
    }

    /**
     * Get a list of trashed files(folders) without paging.
     * @param networkStatusListener the callback which can be called when the network status is change.
     * @return the list of trashed files(folders)
     * @throws SamsungCloudException exception
     */
    public DriveFileList listWithoutPaging(final NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "listWithoutPaging()");

        // The context is final and outlives each read() call, so the listener can change its
        // parameters for the next call of this reader.
        final ApiContext apiContext = new ApiContext();
        apiContext.scontext = this.scontext;
        apiContext.name = "LIST_TRASHED_FILE_WITHOUT_PAGING";
        apiContext.apiParams = new ContentValues();

        // The reader is handed to each list it builds, which links every result back to this
        // reader.
        PageReader<DriveFileList> reader = new PageReader<DriveFileList>() {
            @Override
            public DriveFileList read() throws SamsungCloudException {

                final Result result = new Result();
                // Each read() starts a fresh list, so it holds only the entries from that call's
                // response.
                result.driveFileList = new DriveFileList(this);

                Listeners listeners = new Listeners();
                listeners.networkStatusListener = networkStatusListener;
                listeners.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) {
                        // The name is reset on every response, so any change made by another
                        // request on this shared context does not leak into the next page.
                        apiContext.name = "LIST_TRASHED_FILE_WITHOUT_PAGING";
                        // Remember where the next page starts
                        apiContext.apiParams.put("nextOffset", response.getNextOffset());
                        result.driveFileList.addAll(response);
                    }

                    @Override
                    public void onError(long error, ContentValues errorItem) throws SamsungCloudException {
                        ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(error, errorItem);
                    }
                };

                Trash.this.apiControl.read(apiContext, listeners);
                return result.driveFileList;
            }

        };

        // Only the first page is read here; later pages need further read() calls on the reader.
        return reader.read();
    }

    /**
     * This is a mutable holder for values set inside callbacks; only one of its fields is used per
     * request.
     */
    private static class Result {
        private DriveFileList driveFileList;
        private DriveFile driveFile;
    }
}
