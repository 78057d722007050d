/*
 * Builds POST requests that restore a trashed drive file. getHttpRequest puts the target file's
 * fileId into the API parameters, plus its token unless conflicts are ignored, and hands them to
 * the restore job. It calls no VerifyParam check and adds no body fields.
 */
package com.samsung.android.sdk.scloud.api.drive.batch.request;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.drive.batch.AbstractBatchRequest;
import com.samsung.android.sdk.scloud.api.drive.batch.BatchParam;
import com.samsung.android.sdk.scloud.api.drive.batch.BatchRequest;
import com.samsung.android.sdk.scloud.api.drive.job.DriveRestoreTrashedFileJobImpl;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

public class RestoreBatchRequestImpl extends AbstractBatchRequest {

    private static final String API_PATH_MORE = "/drive/v1/files/";

    private boolean ignoreConflict = false;

    public RestoreBatchRequestImpl(BatchRequest.Executor executor) {
        super(RestoreBatchRequestImpl.class.getSimpleName(), executor, new DriveRestoreTrashedFileJobImpl(HttpRequest.Method.POST, "RESTORE_TRASHED_FILE", API_PATH_MORE));
    }

    public RestoreBatchRequestImpl(BatchRequest.Executor executor, boolean ignoreConflict) {
        super(RestoreBatchRequestImpl.class.getSimpleName(), executor, new DriveRestoreTrashedFileJobImpl(HttpRequest.Method.POST, "RESTORE_TRASHED_FILE", API_PATH_MORE));

        this.ignoreConflict = ignoreConflict;
    }

    @Override
    public HttpRequest getHttpRequest(ApiContext apiContext, BatchParam param, Listeners listeners) throws SamsungCloudException {
        // Reads the target file, as delete does, rather than the source file that move and
        // favorite use.
        apiContext.apiParams.put("fileId", param.getTargetDriveFile().fileId);

        // ignoreConflict defaults to false, so the one-argument constructor always sends the
        // token.
        if (!ignoreConflict) {
            apiContext.apiParams.put("token", param.getTargetDriveFile().token);
        }

        return job.createRequest(apiContext, listeners);
    }
}
