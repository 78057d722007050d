/*
 * Deletes one item from a collection and reports success with an empty ContentValues. The URL is
 * base + collectionId + "/items/" + item + "?clientTimestamp=" + value + "&". All three inputs
 * come from apiParams and no body is attached. The listeners attached in createRequest are read
 * back from the request in handleStream.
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

public class StoryDeleteItemJobImpl extends ResponsiveJob {
    private static final String TAG = StoryDeleteItemJobImpl.class.getSimpleName();

    public StoryDeleteItemJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners)
            throws SamsungCloudException {
        StringBuilder urlBuilder = new StringBuilder(getApiUrl(apiContext.scontext));
        ContentValues values = apiContext.apiParams;

        // For collectionId "c1", item "i9" and clientTimestamp 42, the URL becomes base +
        // "c1/items/i9?clientTimestamp=42&".
        urlBuilder
                .append(values.getAsString("collectionId"))
                .append('/')
                .append("items")
                .append('/')
                .append(values.getAsString("item"))
                .append('?');

        // ContentValues.getAsLong returns null for a missing key, and StringBuilder then writes
        // the text null, so clientTimestamp must be supplied.
        urlBuilder.append("clientTimestamp").append('=').append(values.getAsLong("clientTimestamp")).append('&');

        HttpRequest request = getHttpRequestBuilder(apiContext, urlBuilder.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();

        return request;
    }

    @Override
    public void handleStream(final HttpRequest request, Map<String, List<String>> headers,
                             InputStream inputStream) throws SamsungCloudException {
        Response response = consume(inputStream);

        // The reply is read fully and logged, but the listener gets only this empty ContentValues.
        ContentValues resultCV = new ContentValues();

        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }

        request.getResponseListener().onResponse(resultCV);
    }

}
