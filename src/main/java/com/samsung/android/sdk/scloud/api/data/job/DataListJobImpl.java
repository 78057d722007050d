/*
 * Builds the GET url for listing a table's records and attaches the caller's response and network
 * status listeners. The url is the API url, then tablename, then '?', then each present parameter
 * in PARAMETERS order. No handleStream override is given here, so without a subclass the body
 * reaches the listener as a JsonObject.
 */
package com.samsung.android.sdk.scloud.api.data.job;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

/**
 * Lists the changed records of one table: {tablename}? followed by the list parameters that
 * apiParams holds, each as key=value&. The subclasses read the response.
 */
public class DataListJobImpl extends ResponsiveJob {

    /**
     * offset is there from the second page on.
     */
    private static final String[] PARAMETERS = {"table_ver", "changed_after", "include_deleted_items", "include_own_changes", "offset"};

    public DataListJobImpl(HttpRequest.Method method, String apiName, String apiPath) {
        super(method, apiName, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext context, Listeners listeners) throws SamsungCloudException {

        ContentValues apiParams = context.apiParams;

        StringBuilder url = new StringBuilder(getApiUrl(context.scontext));
        url.append(apiParams.getAsString("tablename")).append('?');
        // Example: tablename "notes" with table_ver 3 and changed_after 100 gives
        // ...notes?table_ver=3&changed_after=100&, and the trailing '&' is kept.
        for (String parameter : PARAMETERS) {
            String value = apiParams.getAsString(parameter);
            // Parameters missing from apiParams are left out entirely, not sent empty.
            if (value != null) {
                url.append(parameter).append('=').append(value).append('&');
            }
        }

        final HttpRequest request = getHttpRequestBuilder(context, url.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();

        return request;
    }
}
