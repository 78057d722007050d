/*
 * Sends a JSON file, found through the uploadItem entry of contentParams, as the body of a request
 * to the bare API base URL, then reports completion with an empty ContentValues. Nothing from
 * apiParams reaches the URL, so everything the request carries must be in the file. The file must
 * be prepared before the job runs.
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

public class StoryDeleteListJobImpl extends ResponsiveJob {
    private static final String TAG = StoryDeleteListJobImpl.class.getSimpleName();

    public StoryDeleteListJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners)
            throws SamsungCloudException {

        // The key is uploadItem here as well. StoryApiContract turns that entry into the file
        // path.
        ContentValues deleteItemValue = apiContext.contentParams.get("uploadItem");

        StringBuilder urlBuilder = new StringBuilder(getApiUrl(apiContext.scontext));

        String deleteFilePath = StoryApiContract.getUploadFilePath(deleteItemValue);
        File deleteFile = new File(deleteFilePath);

        // The body is typed application/json;charset=UTF-8, so the file is expected to hold UTF-8
        // JSON.
        HttpRequest request = getHttpRequestBuilder(apiContext, urlBuilder.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .payload("application/json;charset=UTF-8", deleteFile)
                .build();

        return request;
    }

    @Override
    public void handleStream(final HttpRequest request, Map<String, List<String>> headers,
                             InputStream inputStream) throws SamsungCloudException {
        Response response = consume(inputStream);

        // The result is empty because the reply is only logged, never forwarded.
        ContentValues resultCV = new ContentValues();

        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }
        request.getResponseListener().onResponse(resultCV);
    }
}
