/*
 * Builds DELETE requests for drive files. Each instance has a fixed delete kind from a DeleteType
 * and an optional switch that skips the conflict token. getHttpRequest validates the target file
 * and puts its fileId into the API parameters, plus its token unless conflicts are ignored. It
 * then adds the "permanently" value that matches the delete kind, and the job creates the request.
 */
package com.samsung.android.sdk.scloud.api.drive.batch.request;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.drive.batch.AbstractBatchRequest;
import com.samsung.android.sdk.scloud.api.drive.batch.BatchParam;
import com.samsung.android.sdk.scloud.api.drive.batch.BatchRequest;
import com.samsung.android.sdk.scloud.api.drive.job.DriveDeleteFileJobImpl;
import com.samsung.android.sdk.scloud.decorator.drive.VerifyParam;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

public class DeleteBatchRequestImpl extends AbstractBatchRequest {

    private static final String API_PATH_MORE = "/drive/v1/files/";

    /**
     * When true, the target's token is not sent, and validation receives the same flag.
     */
    private boolean ignoreConflict = false;
    private BatchRequest.DeleteType deleteType;

    public DeleteBatchRequestImpl(BatchRequest.Executor executor, BatchRequest.DeleteType deleteType) {
        super(DeleteBatchRequestImpl.class.getSimpleName(), executor,
                new DriveDeleteFileJobImpl(HttpRequest.Method.DELETE, "DELETE_FILE", API_PATH_MORE));

        this.deleteType = deleteType;
    }

    public DeleteBatchRequestImpl(BatchRequest.Executor executor, BatchRequest.DeleteType deleteType, boolean ignoreConflict) {
        super(DeleteBatchRequestImpl.class.getSimpleName(), executor,
                new DriveDeleteFileJobImpl(HttpRequest.Method.DELETE, "DELETE_FILE", API_PATH_MORE));

        this.deleteType = deleteType;
        this.ignoreConflict = ignoreConflict;
    }

    @Override
    public HttpRequest getHttpRequest(ApiContext apiContext, BatchParam param, Listeners listeners) throws SamsungCloudException {
        VerifyParam.checkValidParamForDelete(param.getTargetDriveFile(), ignoreConflict);
        // fileId goes into apiParams rather than the body, unlike the create request, which uses
        // contentParam.
        apiContext.apiParams.put("fileId", param.getTargetDriveFile().fileId);

        if (!ignoreConflict) {
            apiContext.apiParams.put("token", param.getTargetDriveFile().token);
        }

        // Example: DELETE_FROM_TRASH with ignoreConflict false yields fileId, token and
        // permanently=trashedOnly. DELETE_TO_TRASH with ignoreConflict true yields fileId alone.
        switch (deleteType) {
            case DELETE_TO_TRASH :
                break;

            case DELETE_FROM_TRASH:
                apiContext.apiParams.put("permanently", "trashedOnly");
                break;

            case DELETE_PERMANENTLY:
                apiContext.apiParams.put("permanently", "forced");
                break;

            default:
                throw new SamsungCloudException("The type is not support API.", SamsungCloudException.Code.BATCH_API_NOT_SUPPORTED);
        }

        return job.createRequest(apiContext, listeners);
    }
}
