package com.samsung.android.sdk.scloud.api.drive.batch.request;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.drive.batch.AbstractBatchRequest;
import com.samsung.android.sdk.scloud.api.drive.batch.BatchParam;
import com.samsung.android.sdk.scloud.api.drive.batch.BatchRequest;
import com.samsung.android.sdk.scloud.api.drive.job.DriveListChildrenJobImpl;
import com.samsung.android.sdk.scloud.decorator.drive.VerifyParam;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

/**
 * Lists the children of folders with GET on the files path, one page per package and round. A
 * package whose page has a next offset stays in the batch, so next() reads its following page.
 */
public class ListChildrenBatchRequestImpl extends AbstractBatchRequest {

    private static final String API_PATH_MORE = "/drive/v1/files/";

    public ListChildrenBatchRequestImpl(BatchRequest.Executor executor) {
        super(ListChildrenBatchRequestImpl.class.getSimpleName(), executor,
                new DriveListChildrenJobImpl(HttpRequest.Method.GET, "LIST_CHILDREN", API_PATH_MORE));
    }

    @Override
    public HttpRequest getHttpRequest(ApiContext apiContext, BatchParam param, Listeners listeners) throws SamsungCloudException {
        VerifyParam.checkValidParamForListChildren(param.getTargetDriveFile(), null, null);
        apiContext.apiParams.put("fileId", param.getTargetDriveFile().fileId);

        return job.createRequest(apiContext, listeners);
    }
}
