/*
 * Builds a delete request for one table and hands the server's JSON reply to the response
 * listener. createRequest turns the table name, table version and modify-time values in the
 * context's apiParams into query parameters after the delete action. It sends the deleteItems
 * string as the JSON body. handleStream later consumes the reply stream and passes the parsed
 * JsonObject on unchanged.
 */
package com.samsung.android.sdk.scloud.api.data.job;

import android.content.ContentValues;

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

public class DataDeleteJobImpl extends ResponsiveJob {

    private static final String TAG = DataDeleteJobImpl.class.getSimpleName();
    /**
     * Starts the query string; the table name is appended directly before it, so the path reads
     * <base><table>?action=delete.
     */
    private static final String DELETE = "?action=delete";

    public DataDeleteJobImpl(HttpRequest.Method method, String apiName, String apiPath) {
        super(method, apiName, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext context, Listeners listeners) throws SamsungCloudException {

        ContentValues apiParams = context.apiParams;

        StringBuilder url = new StringBuilder(getApiUrl(context.scontext));
        url.append(apiParams.getAsString("tablename")).append(DELETE).append('&');
        url.append("table_ver").append('=').append(apiParams.getAsLong("table_ver")). append('&');
        // The condition value is the modifyTime param, the literal ' lt ', then the same param
        // again; every parameter here ends with '&', so the finished URL ends in '&'.
        url.append("condition").append('=').append(apiParams.getAsString("modifyTime")).append(" lt ").append(apiParams.getAsString("modifyTime")).append('&');

        // Sent unparsed as the JSON body; ContentValues returns null when the key is missing.
        String deleteItems = apiParams.getAsString("deleteItems");

        final HttpRequest request = getHttpRequestBuilder(context, url.toString())
                .payload("application/json", deleteItems)
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();

        return request;
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> headers, InputStream responseStream) throws SamsungCloudException {

        Response response = consume(responseStream);

        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }

        JsonObject jsonObject = response.toJson();
        request.getResponseListener().onResponse(jsonObject);
    }
}
