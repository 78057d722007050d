/*
 * Sends the caller's JSON item list to base + collectionId + "/items/delete?" in one request and
 * reports completion with an empty ContentValues. It matches the add-items job except for the
 * extra delete path segment. The body is taken as-is from contentParam, and the listeners attached
 * in createRequest are fetched back from the request in handleStream.
 */
package com.samsung.android.sdk.scloud.api.story.job;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class StoryDeleteItemsJobImpl extends ResponsiveJob {
    private static final String TAG = StoryDeleteItemsJobImpl.class.getSimpleName();

    public StoryDeleteItemsJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners)
            throws SamsungCloudException {

        // itemList is read from contentParam (singular), not from the contentParams map that the
        // file-based jobs use. Its text becomes the body unchanged.
        String items = apiContext.contentParam.getAsString("itemList");

        StringBuilder urlBuilder = new StringBuilder(getApiUrl(apiContext.scontext));
        // For collectionId "c1" this yields base + "c1/items/delete?", with no query parameters
        // after the '?'.
        urlBuilder
                .append(apiContext.apiParams.getAsString("collectionId"))
                .append('/')
                .append("items")
                .append('/')
                .append("delete")
                .append('?');

        HttpRequest request = getHttpRequestBuilder(apiContext, urlBuilder.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .payload("application/json", items)
                .build();

        return request;
    }

    @Override
    public void handleStream(final HttpRequest request, Map<String, List<String>> headers,
                             InputStream inputStream) throws SamsungCloudException {
        // The reply is consumed and logged only; the listener receives the empty ContentValues
        // below.
        Response response = consume(inputStream);

        ContentValues resultCV = new ContentValues();

        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }

        request.getResponseListener().onResponse(resultCV);
    }
}
