/*
 * Lists the children of one drive folder, one page at a time. createRequest builds "<api
 * url><fileId>/children?" and adds optional offset and orderBy query pairs from apiParams.
 * handleStream wraps the JSON reply in a DriveFileList, stores the list's next offset on the
 * request, and hands the list to the response listener. The "nextOffset" parameter is sent under
 * the query name "offset".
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

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class DriveListChildrenJobImpl extends ResponsiveJob {
    private static final String API_SUFFIX = "/children?";

    public DriveListChildrenJobImpl(HttpRequest.Method method, String apiName, String endPoint) {
        super(method, apiName, endPoint);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        SContext context = apiContext.scontext;
        StringBuilder builder = new StringBuilder(getApiUrl(context));
        // mandatory fields
        builder.append(apiContext.apiParams.getAsString("fileId"));

        builder.append(API_SUFFIX);

        // optional fields
        if (apiContext.apiParams.containsKey("nextOffset")) {
            // Each pair ends with '&' so the next pair can follow directly. For example,
            // nextOffset "20" and orderBy "name" give "...children?offset=20&orderBy=name&".
            builder.append("offset")
                    .append('=')
                    .append(apiContext.apiParams.getAsString("nextOffset"))
                    .append('&');
        }
        if (apiContext.apiParams.containsKey("orderBy")) {
            builder.append("orderBy")
                    .append('=')
                    .append(apiContext.apiParams.getAsString("orderBy"))
                    .append('&');
        }

        // drop the trailing '?' when no query parameter was added
        if (builder.charAt(builder.length() - 1) == '?') {
            // When either pair was added, the URL ends in '&' instead, and that ending is kept.
            builder.deleteCharAt(builder.length() - 1);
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
        JsonObject responseObject = response.toJson();
        DriveFileList files = new DriveFileList(responseObject);
        // The next offset is recorded on the request before the listener runs, so it is already
        // set when onResponse is called.
        request.setNextOffset(files.getNextOffset());

        request.getResponseListener().onResponse(files);
    }

}
