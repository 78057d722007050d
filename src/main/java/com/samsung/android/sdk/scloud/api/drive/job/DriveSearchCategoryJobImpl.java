/*
 * Searches drive files by category using a JSON query body. createRequest requires contentParam,
 * optionally adds "?offset=<nextOffset>" to the URL, and sends a body of the form
 * {"query":{"field":"_category","operator":"equal","value":<value>}}. handleStream logs the reply
 * when logging is on, parses it into a DriveFileList, and passes the list to the response
 * listener.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFileList;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class DriveSearchCategoryJobImpl extends ResponsiveJob {
    private static final String TAG = DriveSearchCategoryJobImpl.class.getSimpleName();

    public DriveSearchCategoryJobImpl(HttpRequest.Method method, String apiName, String endPoint) {
        super(method, apiName, endPoint);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        StringBuilder builder = new StringBuilder(getApiUrl(apiContext.scontext));

        // A null contentParam raises SamsungCloudException with INVALID_VALUE before the body is
        // built.
        if (apiContext.contentParam == null) {
            throw new SamsungCloudException("contentParam is invalid", SamsungCloudException.Code.INVALID_VALUE);
        }

        // optional fields
        if (apiContext.apiParams != null && apiContext.apiParams.containsKey("nextOffset")) {
            builder.append('?')
                    .append("offset")
                    .append('=')
                    .append(apiContext.apiParams.getAsString("nextOffset"));
        }

        JsonObject contentData = new JsonObject();
        JsonObject query = new JsonObject();
        query.addProperty("field", "_category");
        query.addProperty("operator", "equal");
        // The search value comes from contentParam under the key "value", not from apiParams.
        query.addProperty("value", apiContext.contentParam.getAsString("value"));

        contentData.add("query", query);

        // The query goes in the request body as UTF-8 JSON text, while only the offset goes in the
        // URL.
        HttpRequest request = getHttpRequestBuilder(apiContext, builder.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .payload("application/json;charset=UTF-8", contentData.toString())
                .build();
        return request;
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> responseHeader, InputStream is)
            throws SamsungCloudException {
        Response response = consume(is);
        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }
        JsonObject responseObject = response.toJson();
        // The next offset is not copied to the request; it stays on the DriveFileList.
        DriveFileList files = new DriveFileList(responseObject);

        request.getResponseListener().onResponse(files);
    }
}
