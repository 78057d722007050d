/*
 * Requests a table's reference list and turns the JSON reply into a ReferenceList. createRequest
 * builds <base><table>/refs?table_ver=.. with an optional type parameter. It sends the caller's
 * PAYLOAD string from contentParam as the JSON body. handleStream parses the reply and maps each
 * element of the references array into a Reference with Gson. It fills in expiry and
 * download_count before handing the object to the response listener.
 */
package com.samsung.android.sdk.scloud.api.data.job;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.decorator.data.Reference;
import com.samsung.android.sdk.scloud.decorator.data.ReferenceList;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataGetReferencesListJobImpl extends ResponsiveJob {

    private static final String TAG = DataGetReferencesListJobImpl.class.getSimpleName();
    /**
     * Path suffix placed between the table name and the query string.
     */
    private static final String REFERENCES = "/refs";

    public DataGetReferencesListJobImpl(HttpRequest.Method method, String apiName, String apiPath) {
        super(method, apiName, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext context, Listeners listeners) throws SamsungCloudException {

        StringBuilder url = new StringBuilder(getApiUrl(context.scontext));

        String payload = context.contentParam.getAsString("PAYLOAD");

        url.append(context.apiParams.getAsString("tablename"));
        url.append(REFERENCES);

        url.append("?");
        url.append("table_ver").append("=").append(context.apiParams.getAsString("table_ver"));

        // type is optional and added only when the caller set the key; it follows table_ver, so it
        // needs the '&' separator.
        if (context.apiParams.containsKey("type")) {
            url.append("&").append("type").append("=").append(context.apiParams.getAsString("type"));
        }

        final HttpRequest request = getHttpRequestBuilder(context, url.toString())
                .payload("application/json", payload)
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .progressListener(listeners.progressListener)
                .build();

        return request;
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> headers, InputStream responseStream) throws SamsungCloudException {

        Response response = consume(responseStream);

        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }

        ReferenceList referenceList = new ReferenceList();

        JsonObject jsonObject = response.toJson();

        // The reply must hold a references array plus integer expiry and download_count; if one is
        // missing this method throws and the listener is never called.
        JsonArray references = jsonObject.get("references").getAsJsonArray();

        // For an empty array, referenceList.references is left unassigned rather than set to an
        // empty list.
        if (references.size() > 0) {
            Iterator<JsonElement> iterator = references.iterator();
            List<Reference> list = new ArrayList<>();

            while (iterator.hasNext()) {
                JsonElement element = iterator.next();

                // Gson binds each element to Reference by matching JSON keys to field names
                // through reflection.
                Gson gson = new Gson();
                Reference reference = gson.fromJson(element, Reference.class);
                list.add(reference);
            }

            referenceList.references = list;
        }

        // expiry and download_count are read whether or not the array had any entries.
        referenceList.expiry = jsonObject.get("expiry").getAsInt();
        referenceList.download_count = jsonObject.get("download_count").getAsInt();

        request.getResponseListener().onResponse(referenceList);
    }
}
