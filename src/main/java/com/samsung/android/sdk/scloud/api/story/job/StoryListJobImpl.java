/*
 * Builds a paged listing query with an optional time window, an optional page token and a fixed
 * count, then hands the reply's JSON form to the response listener unchanged. Each parameter is
 * appended to the base URL followed by '&', so any combination can be added without tracking which
 * came first. As a result, the URL always ends with "&".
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

public class StoryListJobImpl extends ResponsiveJob {
    private static final String TAG = StoryListJobImpl.class.getSimpleName();
    /**
     * Page size written as count on every request.
     */
    private static final int MAX_KEY_GET_COUNT = 500;

    public StoryListJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners)
            throws SamsungCloudException {
        SContext scontext = apiContext.scontext;
        ContentValues contentValues = apiContext.apiParams;
        StringBuilder urlBuilder = new StringBuilder(getApiUrl(scontext));

        // timeRange is written when at least one of stratTime and endTime is present and above
        // 1000000000000. Values at or below that bound count as not set.
        if ((contentValues.containsKey("stratTime") && ContentValueUtil.getAsLong("stratTime", contentValues) > 1000000000000L)
                || (contentValues.containsKey("endTime") && ContentValueUtil.getAsLong("endTime", contentValues) > 1000000000000L)) {
            urlBuilder.append("timeRange").append('=');

            // Each bound is checked again, so a side that fails the test is left blank. For
            // example, stratTime 1500000000000 with endTime 5 gives "timeRange=1500000000000-&".
            if (ContentValueUtil.getAsLong("stratTime", contentValues) > 1000000000000L) {
                urlBuilder.append(contentValues.getAsLong("stratTime"));
            }

            // The dash is written whenever this block runs. With both bounds set to 1500000000000
            // and 1600000000000, the text is "timeRange=1500000000000-1600000000000&".
            urlBuilder.append('-');

            if (ContentValueUtil.getAsLong("endTime", contentValues) > 1000000000000L) {
                urlBuilder.append(contentValues.getAsLong("endTime"));
            }

            urlBuilder.append('&');
        }

        // nextPageToken is sent as pageToken. UrlUtil.addUrlParameter returns the builder, which
        // is why '&' can be chained onto its result.
        if (contentValues.containsKey("nextPageToken")) {
            UrlUtil.addUrlParameter(urlBuilder,
                    "pageToken", contentValues.getAsString("nextPageToken"), true)
                    .append('&');
        }

        // With no time bounds and no token, the query after the base is just "count=500&".
        urlBuilder
                .append("count")
                .append('=')
                .append(MAX_KEY_GET_COUNT)
                .append('&');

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

        // The reply's JSON form goes straight to the listener, with no field picked out.
        request.getResponseListener().onResponse(response.toJson());
    }
}
