package com.samsung.android.sdk.scloud.api.data.job;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ProgressiveJob;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.network.HttpRequestImpl;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Sends the blob PATH_TO_UPLOAD to the signed url in apiParams. After a partial answer contentParam
 * holds range_start (the last byte the server has) and total_size, and the rest is sent from the
 * byte after it. The listener gets the answer as ContentValues: "content_range" and the next "url"
 * while the server lacks bytes, the blob's "hash" once it has them all.
 */
public class DataUploadTokenJobImpl extends ProgressiveJob {

    private static final String TAG = DataUploadTokenJobImpl.class.getSimpleName();

    public DataUploadTokenJobImpl(HttpRequest.Method method, String apiName, String apiPath) {
        super(method, apiName, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext context, Listeners listeners) throws SamsungCloudException {

        ContentValues contentParam = context.contentParam;
        File uploadFile = new File(contentParam.getAsString("PATH_TO_UPLOAD"));

        long offset = 0;
        if (contentParam.containsKey("range_start")) {
            offset = contentParam.getAsLong("range_start") + 1;
        }

        HttpRequestImpl.HttpRequestBuilder builder = getHttpRequestBuilder(context, context.apiParams.getAsString("url"));
        if (offset > 0) {
            long total = contentParam.getAsLong("total_size");
            builder.addHeader("Content-Range", "bytes " + offset + "-" + (total - 1) + "/" + total);
        }

        return builder
                .payload(contentParam.getAsString("content_type"), uploadFile, offset)
                .responseListener(listeners.responseListener)
                .progressListener(listeners.progressListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> headers, InputStream responseStream) throws SamsungCloudException {

        Response response = consume(responseStream);

        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }

        request.getResponseListener().onResponse(DataUploadCheckJobImpl.toContentValues(response.toJson()));
    }

    @Override
    protected void handleProgress(HttpRequest request, Map<String, List<String>> headers, long transferred, long total) throws SamsungCloudException {
        if (request.getProgressListener() != null) {
            request.getProgressListener().onProgress(transferred, total);
        }
    }
}
