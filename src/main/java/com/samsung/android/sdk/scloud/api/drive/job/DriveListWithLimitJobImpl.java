/*
 * Lists drive files with an optional page size and offset, and attaches the server time to the
 * result. createRequest appends "limit" and "offset" query pairs, opening the query with '?' for
 * whichever pair comes first. handleStream logs the reply when logging is on, wraps it in a
 * DriveFileList, records its next offset on the request, and copies the first "Date" response
 * header into the list as server time. The listener is notified only after these steps.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFileList;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class DriveListWithLimitJobImpl extends ResponsiveJob {
    private static final String TAG = DriveListWithLimitJobImpl.class.getSimpleName();

    public DriveListWithLimitJobImpl(HttpRequest.Method method, String apiName, String endPoint) {
        super(method, apiName, endPoint);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        SContext context = apiContext.scontext;
        StringBuilder builder = new StringBuilder(getApiUrl(context));

        // optional fields
        if (apiContext.apiParams.containsKey("limit")) {
            // With limit "100" the URL is "<api url>?limit=100&"; without a limit or an offset,
            // the bare API URL is used.
            builder.append('?')
                    .append("limit")
                    .append('=')
                    .append(apiContext.apiParams.getAsString("limit"))
                    .append('&');
        }
        // The caller's "nextOffset" is sent as "offset", so the next page follows this one.
        if (apiContext.apiParams.containsKey("nextOffset")) {
            // indexOf("?") checks whether the limit pair already opened the query. With only
            // nextOffset "30" the URL is "<api url>?offset=30&". With limit "100" as well, it is
            // "<api url>?limit=100&offset=30&".
            builder.append(builder.indexOf("?") < 0 ? "?" : "")
                    .append("offset")
                    .append('=')
                    .append(apiContext.apiParams.getAsString("nextOffset"))
                    .append('&');
        }

        HttpRequest request = getHttpRequestBuilder(apiContext, builder.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();
        return request;
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> responseHeader, InputStream is)
            throws SamsungCloudException {
        Response response = consume(is);
        // The full response text is built and logged only when LOG.isLogEnabled() is true.
        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }
        JsonObject responseObject = response.toJson();
        DriveFileList files = new DriveFileList(responseObject);
        // As in the children listing, the next offset is stored on the request before the listener
        // is called.
        request.setNextOffset(files.getNextOffset());

        // Only the first value of the "Date" header is used. When the header is absent, no server
        // time is set on the list.
        if (responseHeader.containsKey("Date")) {
            files.setServerTime(responseHeader.get("Date").get(0));
        }
        request.getResponseListener().onResponse(files);
    }

}
