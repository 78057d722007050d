/*
 * Sends a caller-supplied JSON item list to a collection's items endpoint and reports completion
 * with an empty ContentValues once the reply is read. createRequest puts the collectionId path
 * segment after the API base URL and attaches both listeners to the request. handleStream later
 * takes the response listener back from that same request.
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

public class StoryAddItemsJobImpl extends ResponsiveJob {
    private static final String TAG = StoryAddItemsJobImpl.class.getSimpleName();

    public StoryAddItemsJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners)
            throws SamsungCloudException {

        // The itemList text becomes the request body unchanged; nothing parses or checks it here.
        String items = apiContext.contentParam.getAsString("itemList");

        StringBuilder urlBuilder = new StringBuilder(getApiUrl(apiContext.scontext));
        // Produces base + collectionId + "/items?", e.g. base + "c1/items?". An absent
        // collectionId comes back from getAsString as null, which StringBuilder writes as the text
        // null.
        urlBuilder
                .append(apiContext.apiParams.getAsString("collectionId"))
                .append('/')
                .append("items")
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

        Response response = consume(inputStream);

        ContentValues resultCV = new ContentValues();

        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }

        // The parsed reply is only logged. Callers receive an empty ContentValues as the success
        // signal.
        request.getResponseListener().onResponse(resultCV);
    }
}
