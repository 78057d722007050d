/*
 * Deletes a whole collection by sending a request with no body to base + collectionId +
 * "?clientTimestamp=" + value + "&", then signals completion with an empty ContentValues.
 * createRequest reads both values from apiParams. handleStream discards the reply after optional
 * logging.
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

public class StoryDeleteJobImpl extends ResponsiveJob {
    private static final String TAG = StoryDeleteJobImpl.class.getSimpleName();

    public StoryDeleteJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners)
            throws SamsungCloudException {
        StringBuilder urlBuilder = new StringBuilder(getApiUrl(apiContext.scontext));
        ContentValues values = apiContext.apiParams;
        // For collectionId "c1" and clientTimestamp 42, the URL is base +
        // "c1?clientTimestamp=42&".
        urlBuilder.append(values.getAsString("collectionId")).append('?');

        // ContentValues.getAsLong yields null when the key is absent or not convertible to a
        // number, and that null is appended as the text null.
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

        ContentValues resultCV = new ContentValues();

        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }

        // Only completion is reported; no field of the reply reaches the listener.
        request.getResponseListener().onResponse(resultCV);
    }

}
