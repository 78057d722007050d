/*
 * Builds the POST request that creates a drive file in a destination folder from a source file's
 * hash, optionally with tags. Validation runs first. Then name, hash and parent go into the
 * content parameters, and the job given to the base class creates the request.
 */
package com.samsung.android.sdk.scloud.api.drive.batch.request;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.drive.batch.AbstractBatchRequest;
import com.samsung.android.sdk.scloud.api.drive.batch.BatchParam;
import com.samsung.android.sdk.scloud.api.drive.batch.BatchRequest;
import com.samsung.android.sdk.scloud.api.drive.job.DriveCreateFileJobImpl;
import com.samsung.android.sdk.scloud.decorator.drive.VerifyParam;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.JsonUtil;

public class CreateFileBatchRequestImpl extends AbstractBatchRequest {

    private static final String API_PATH = "/drive/v1/files?";

    public CreateFileBatchRequestImpl(BatchRequest.Executor executor) {
        super(CreateFileBatchRequestImpl.class.getSimpleName(), executor,
                new DriveCreateFileJobImpl(HttpRequest.Method.POST, "CREATE_FILE", API_PATH));
    }

    @Override
    public HttpRequest getHttpRequest(ApiContext apiContext, BatchParam param, Listeners listeners) throws SamsungCloudException {
        // Runs before the three fields are read below, so a failing check stops the method before
        // apiContext is touched.
        VerifyParam.checkValidParamForCreateFile(param.getFileName(), param.getSourceDriveFile(), param.getDestinationDriveFile());
        apiContext.contentParam.put("name", param.getFileName());
        apiContext.contentParam.put("hash", param.getSourceDriveFile().hash);
        apiContext.contentParam.put("parent", param.getDestinationDriveFile().fileId);

        // Tags are optional. When present they are checked and sent as the string form of a JSON
        // array rather than as a list.
        if (param.getTags() != null) {
            VerifyParam.checkValidTags(param.getTags());
            apiContext.contentParam.put("tags", JsonUtil.toJsonArray(param.getTags()).toString());
        }

        // The create-file job built in the constructor turns the filled context and the listeners
        // into the request.
        return this.job.createRequest(apiContext, listeners);
    }
}
