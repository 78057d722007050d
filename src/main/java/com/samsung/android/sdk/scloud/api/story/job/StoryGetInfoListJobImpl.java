/*
 * Sends a JSON file as the body of a request to the bare API base URL and passes the reply's JSON
 * form unchanged to the response listener. The file path comes from the uploadItem entry of
 * contentParams, resolved through StoryApiContract. createRequest attaches both listeners, and
 * handleStream reads the response listener back from the request.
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

public class StoryGetInfoListJobImpl extends ResponsiveJob {
    private static final String TAG = StoryGetInfoListJobImpl.class.getSimpleName();

    public StoryGetInfoListJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners)
            throws SamsungCloudException {

        // The entry read is uploadItem, the same key the create, update and delete-list jobs use.
        // It must be present in contentParams.
        ContentValues downloadItemValue = apiContext.contentParams.get("uploadItem");

        StringBuilder urlBuilder = new StringBuilder(getApiUrl(apiContext.scontext));

        String downloadFilePath = StoryApiContract.getUploadFilePath(downloadItemValue);
        File downloadFile = new File(downloadFilePath);

        // The URL carries no collectionId or query, so the request's content is entirely the UTF-8
        // JSON file.
        HttpRequest request = getHttpRequestBuilder(apiContext, urlBuilder.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .payload("application/json;charset=UTF-8", downloadFile)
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

        // No reshaping happens here: unlike the single-story fetch, the reply is not wrapped in a
        // "list" array.
        request.getResponseListener().onResponse(response.toJson());
    }
}
