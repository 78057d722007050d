/*
 * Uploads a JSON file from local storage to the bare API base URL and returns the collectionId
 * string from the reply to the response listener. createRequest resolves the file path from the
 * uploadItem entry of contentParams through StoryApiContract, so that entry must be set before the
 * job runs. handleStream keeps a single field of the reply.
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

public class StoryCreateJobImpl extends ResponsiveJob {
    private static final String TAG = StoryCreateJobImpl.class.getSimpleName();

    public StoryCreateJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners)
            throws SamsungCloudException {

        // The uploadItem entry describes the local file. No path segment or query is added to the
        // URL for this job.
        ContentValues createItemValue = apiContext.contentParams.get("uploadItem");

        StringBuilder urlBuilder = new StringBuilder(getApiUrl(apiContext.scontext));

        String createFilePath = StoryApiContract.getUploadFilePath(createItemValue);
        // The File is only wrapped here; whether it exists is not checked before the request is
        // built.
        File createFile = new File(createFilePath);

        // The file is the body, labelled application/json with no charset, while the update and
        // list jobs add charset=UTF-8.
        HttpRequest request = getHttpRequestBuilder(apiContext, urlBuilder.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .payload("application/json", createFile)
                .build();

        return request;
    }

    @Override
    public void handleStream(final HttpRequest request, Map<String, List<String>> headers,
                             InputStream inputStream) throws SamsungCloudException {

        Response response = consume(inputStream);

        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }

        // Only the collectionId member of the reply is kept, and nothing checks that the member
        // exists before getAsString is called on it.
        String result = response.toJson().get("collectionId").getAsString();

        request.getResponseListener().onResponse(result);
    }
}
