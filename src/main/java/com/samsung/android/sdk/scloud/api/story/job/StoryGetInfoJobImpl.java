/*
 * Fetches one collection's details from base + collectionId + "?" and delivers them to the
 * response listener wrapped as {"list": [reply]}. createRequest takes only collectionId from
 * apiParams and attaches the listeners. handleStream reads the reply, optionally logs it, and
 * builds the wrapper, so the listener always finds the story at index 0 of the "list" array.
 */
package com.samsung.android.sdk.scloud.api.story.job;

import android.content.ContentValues;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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

public class StoryGetInfoJobImpl extends ResponsiveJob {
    private static final String TAG = StoryGetInfoJobImpl.class.getSimpleName();

    public StoryGetInfoJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners)
            throws SamsungCloudException {

                StringBuilder urlBuilder = new StringBuilder(getApiUrl(apiContext.scontext));

                // Only collectionId goes into the URL; e.g. "c1" gives base + "c1?" with nothing
                // after the '?'.
                urlBuilder
                        .append(apiContext.apiParams.getAsString("collectionId"))
                        .append('?');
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

        ContentValues contentValues = new ContentValues();
        JsonObject jsonObject = new JsonObject();

        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }

        // Wrap the single story in a one-element "list" array
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(response.toJson());

        // For a reply {"id":"c1"}, the listener receives {"list":[{"id":"c1"}]}.
        jsonObject.add("list", jsonArray);

        // The listener gets a Gson JsonObject here, whereas the delete jobs pass ContentValues.
        request.getResponseListener().onResponse(jsonObject);
    }
}
