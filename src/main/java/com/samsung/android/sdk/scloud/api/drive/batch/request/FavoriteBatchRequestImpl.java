/*
 * Builds PATCH requests that set a drive file's favorite flag and can rename it in the same call.
 * getHttpRequest validates the source file and puts its fileId into the API parameters, plus its
 * token unless conflicts are ignored. It then fills the body and lets the update job create the
 * request.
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

public class FavoriteBatchRequestImpl extends AbstractBatchRequest {

    private static final String API_PATH_MORE = "/drive/v1/files/";

    /**
     * Defaults to false, so the one-argument constructor always sends the token.
     */
    private boolean ignoreConflict = false;

    public FavoriteBatchRequestImpl(BatchRequest.Executor executor) {
        super(FavoriteBatchRequestImpl.class.getSimpleName(), executor, new DriveUpdateFileJobImpl(HttpRequest.Method.PATCH, "UPDATE_DATA", API_PATH_MORE));
    }

    public FavoriteBatchRequestImpl(BatchRequest.Executor executor, boolean ignoreConflict) {
        super(FavoriteBatchRequestImpl.class.getSimpleName(), executor, new DriveUpdateFileJobImpl(HttpRequest.Method.PATCH, "UPDATE_DATA", API_PATH_MORE));

        this.ignoreConflict = ignoreConflict;
    }

    @Override
    public HttpRequest getHttpRequest(ApiContext apiContext, BatchParam param, Listeners listeners) throws SamsungCloudException {
        // Here the source file, not the target, identifies the file to update, and the check
        // receives the conflict flag.
        VerifyParam.checkValidParamForUpdateFavorite(param.getSourceDriveFile(), ignoreConflict);

        apiContext.apiParams.put("fileId", param.getSourceDriveFile().fileId);
        // The token is omitted only when the instance was built with ignoreConflict true.
        if (!ignoreConflict) {
            apiContext.apiParams.put("token", param.getSourceDriveFile().token);
        }

        // TextUtils.isEmpty treats null and "" alike. "favorite" always enters the body, "name"
        // only for a non-empty file name.
        if(!TextUtils.isEmpty(param.getFileName())) {
            apiContext.contentParam.put("name", param.getFileName());
        }
        apiContext.contentParam.put("favorite", param.getFavorite());

        // The same update job and path serve the move request, which differs only in the body
        // fields.
        return job.createRequest(apiContext, listeners);
    }
}
