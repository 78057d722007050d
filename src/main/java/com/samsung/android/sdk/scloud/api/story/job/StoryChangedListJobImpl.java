/*
 * Builds a paged query for entries changed after a given moment and hands the reply's JSON form to
 * the response listener. createRequest appends up to three parameters, each followed by '&': an
 * optional modifiedAfter filter, an optional page token from the caller, and a fixed count.
 * handleStream reads the body and passes its JSON unchanged.
 */
package com.samsung.android.sdk.scloud.api.story.job;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.ContentValueUtil;
import com.samsung.android.sdk.scloud.util.LOG;
import com.samsung.android.sdk.scloud.util.UrlUtil;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class StoryChangedListJobImpl extends ResponsiveJob {
    private static final String TAG = StoryChangedListJobImpl.class.getSimpleName();
    /**
     * Page size written as count on every request, whatever the caller passed.
     */
    private static final int MAX_KEY_GET_COUNT = 500;

    public StoryChangedListJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners)
            throws SamsungCloudException {
        SContext scontext = apiContext.scontext;
        ContentValues values = apiContext.apiParams;

        StringBuilder urlBuilder = new StringBuilder(getApiUrl(scontext));
        // The filter is added only when the key is present and its value exceeds 1000000000000.
        // For example, 1500000000000 gives "modifiedAfter=1500000000000&", while 999999999999 or 0
        // adds nothing.
        if (values.containsKey("modifiedAfter")
                && ContentValueUtil.getAsLong("modifiedAfter", values) > 1000000000000L) {
            urlBuilder.append("modifiedAfter").append('=').append(values.getAsLong("modifiedAfter")).append('&');
        }

        // A nextPageToken from the caller is sent under the name pageToken. Without that key, no
        // pageToken parameter is written.
        if (values.containsKey("nextPageToken")) {
            UrlUtil.addUrlParameter(urlBuilder,
                    "pageToken", values.getAsString("nextPageToken"), true)
                    .append('&');
        }

        // With no filter and no token, the query after the base is just "count=500&", and the
        // trailing '&' is left in place.
        urlBuilder.append("count").append('=').append(MAX_KEY_GET_COUNT).append('&');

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

        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }

        // The whole reply JSON goes to the listener unchanged, unlike the delete jobs, which pass
        // an empty result instead.
        request.getResponseListener().onResponse(response.toJson());
    }

}
