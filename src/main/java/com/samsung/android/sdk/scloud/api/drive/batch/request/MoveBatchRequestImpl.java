/*
 * Builds PATCH requests that move a drive file under a new parent folder and can rename it.
 * Validation covers source and destination together. The source supplies fileId and token as API
 * parameters, and the destination's fileId becomes "parent" in the body.
 */
package com.samsung.android.sdk.scloud.api.drive.batch.request;

import android.text.TextUtils;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.drive.batch.AbstractBatchRequest;
import com.samsung.android.sdk.scloud.api.drive.batch.BatchParam;
import com.samsung.android.sdk.scloud.api.drive.batch.BatchRequest;
import com.samsung.android.sdk.scloud.api.drive.job.DriveUpdateFileJobImpl;
import com.samsung.android.sdk.scloud.decorator.drive.VerifyParam;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

public class MoveBatchRequestImpl extends AbstractBatchRequest {

    private static final String API_PATH_MORE = "/drive/v1/files/";

    /**
     * Defaults to false, so the one-argument constructor always sends the source token.
     */
    private boolean ignoreConflict = false;

    public MoveBatchRequestImpl(BatchRequest.Executor executor) {
        super(MoveBatchRequestImpl.class.getSimpleName(), executor, new DriveUpdateFileJobImpl(HttpRequest.Method.PATCH, "UPDATE_DATA", API_PATH_MORE));
    }

    public MoveBatchRequestImpl(BatchRequest.Executor executor, boolean ignoreConflict) {
        super(MoveBatchRequestImpl.class.getSimpleName(), executor, new DriveUpdateFileJobImpl(HttpRequest.Method.PATCH, "UPDATE_DATA", API_PATH_MORE));

        this.ignoreConflict = ignoreConflict;
    }

    @Override
    public HttpRequest getHttpRequest(ApiContext apiContext, BatchParam param, Listeners listeners) throws SamsungCloudException {
        VerifyParam.checkValidParamForMove(param.getSourceDriveFile(), param.getDestinationDriveFile(), ignoreConflict);

        apiContext.apiParams.put("fileId", param.getSourceDriveFile().fileId);
        if (!ignoreConflict) {
            apiContext.apiParams.put("token", param.getSourceDriveFile().token);
        }

        if(!TextUtils.isEmpty(param.getFileName())) {
            apiContext.contentParam.put("name", param.getFileName());
        }
        // "parent" is always sent. "name" is sent only when non-empty, since TextUtils.isEmpty
        // skips both null and "".
        apiContext.contentParam.put("parent", param.getDestinationDriveFile().fileId);

        return job.createRequest(apiContext, listeners);
    }
}
