/*
 * Asks for the references of one specific record field of a table and returns them as a
 * ReferenceList. Unlike the list job, which sends a ready-made payload, createRequest builds the
 * JSON body itself from three contentParam entries. These are record_id and a property whose name
 * is column_name and whose value is blob_hash. The URL is <base><table>/refs?table_ver=.. with an
 * optional type. handleStream converts each element of references with Gson and adds expiry and
 * download_count before calling the response listener.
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

public class DataGetReferencesSpecificJobImpl extends ResponsiveJob {

    private static final String TAG = DataGetReferencesSpecificJobImpl.class.getSimpleName();
    private static final String REFERENCES = "/refs";

    public DataGetReferencesSpecificJobImpl(HttpRequest.Method method, String apiName, String apiPath) {
        super(method, apiName, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext context, Listeners listeners) throws SamsungCloudException {

        StringBuilder url = new StringBuilder(getApiUrl(context.scontext));

        url.append(context.apiParams.getAsString("tablename"));
        url.append(REFERENCES);

        url.append("?");
        url.append("table_ver").append("=").append(context.apiParams.getAsString("table_ver"));

        // type is appended only when the caller set it, after table_ver, so it carries the '&'
        // separator.
        if (context.apiParams.containsKey("type")) {
            url.append("&").append("type").append("=").append(context.apiParams.getAsString("type"));
        }

        // Example: record_id r1, column_name photo and blob_hash h1 give
        // {"records":[{"record_id":"r1","photo":"h1"}]}, an array with exactly one record.
        JsonObject record = new JsonObject();
        record.addProperty("record_id", context.contentParam.getAsString("record_id"));
        // The property key is the column name chosen by the caller, so the server finds the hash
        // under that column.
        record.addProperty(context.contentParam.getAsString("column_name"), context.contentParam.getAsString("blob_hash"));

        JsonArray record_array = new JsonArray();
        record_array.add(record);

        JsonObject payload_obj = new JsonObject();
        payload_obj.add("records", record_array);

        final HttpRequest request = getHttpRequestBuilder(context, url.toString())
                .payload("application/json", payload_obj.toString())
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

        // The reply must carry references, expiry and download_count; if one is missing this
        // method throws before the listener is reached.
        JsonArray references = jsonObject.get("references").getAsJsonArray();

        // An empty array leaves referenceList.references unassigned.
        if (references.size() > 0) {
            Iterator<JsonElement> iterator = references.iterator();
            List<Reference> list = new ArrayList<>();

            while (iterator.hasNext()) {
                JsonElement element = iterator.next();

                Gson gson = new Gson();
                Reference reference = gson.fromJson(element, Reference.class);
                list.add(reference);
            }

            // The list is attached only after every element has been converted.
            referenceList.references = list;
        }

        referenceList.expiry = jsonObject.get("expiry").getAsInt();
        referenceList.download_count = jsonObject.get("download_count").getAsInt();

        request.getResponseListener().onResponse(referenceList);
    }
}
