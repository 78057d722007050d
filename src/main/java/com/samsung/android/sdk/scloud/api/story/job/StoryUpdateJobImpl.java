/*
 * Sends a UTF-8 JSON file as the body of a request addressed to base + collectionId + "?" and
 * reports completion with an empty ContentValues. The file comes from the uploadItem entry of
 * contentParams, resolved by StoryApiContract, while collectionId comes from apiParams, so both
 * must be set before the job runs. handleStream only logs the reply.
 */
package com.samsung.android.sdk.scloud.api.story.job;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.api.story.StoryApiContract;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class StoryUpdateJobImpl extends ResponsiveJob {
    private static final String TAG = StoryUpdateJobImpl.class.getSimpleName();

    public StoryUpdateJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners)
            throws SamsungCloudException {
        // uploadItem describes the local JSON file that becomes the body. It is the only input
        // taken from contentParams.
        ContentValues updateItemValue = apiContext.contentParams.get("uploadItem");

        StringBuilder urlBuilder = new StringBuilder(getApiUrl(apiContext.scontext));
        ContentValues values = apiContext.apiParams;
        String updateFilePath = StoryApiContract.getUploadFilePath(updateItemValue);

        File updateFile = new File(updateFilePath);
        // For collectionId "c1" the URL is base + "c1?". Unlike create, the target collection is
        // named in the path.
        urlBuilder
                .append(values.getAsString("collectionId"))
                .append('?');

        // The charset is declared explicitly, as in the delete-list and info-list jobs.
        HttpRequest request = getHttpRequestBuilder(apiContext, urlBuilder.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .payload("application/json;charset=UTF-8", updateFile)
                .build();

        return request;
    }

    @Override
    public void handleStream(final HttpRequest request, Map<String, List<String>> headers,
                             InputStream inputStream) throws SamsungCloudException {
        Response response = consume(inputStream);
        ContentValues resultCV = new ContentValues();

        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }

        // No reply field is forwarded; the empty ContentValues only signals that the reply was
        // read.
        request.getResponseListener().onResponse(resultCV);

    }
}
