/*
 * Fetches one revision of a drive file and flattens the JSON reply into ContentValues.
 * createRequest builds "<api url><fileId>/revisions/<revision>?" from apiParams. handleStream
 * reads the whole body, copies four required fields and up to two optional ones, and passes the
 * ContentValues to the request's response listener.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import android.content.ContentValues;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class DriveGetRevisionJobImpl extends ResponsiveJob {
    private static final String API_SUFFIX = "/revisions/";

    public DriveGetRevisionJobImpl(HttpRequest.Method method, String apiName, String endPoint) {
        super(method, apiName, endPoint);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        StringBuilder builder = new StringBuilder(getApiUrl(apiContext.scontext));
        // mandatory fields
        builder.append(apiContext.apiParams.getAsString("fileId"));

        builder.append(API_SUFFIX);
        // For fileId "f1" and revision "3" the URL is "<api url>f1/revisions/3?".
        builder.append(apiContext.apiParams.getAsString("revision"))
                .append('?');

        HttpRequest request = getHttpRequestBuilder(apiContext, builder.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();
        return request;
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> responseHeader, InputStream is)
            throws SamsungCloudException {
        // consume reads the stream into a Response before any field is read.
        Response response = consume(is);
        JsonObject revision = response.toJson();

        // process Json to separate some mandatory fields
        ContentValues values = new ContentValues();
        // revision, hash, size and createdTime are read without a has() check, so each must be
        // present in the reply.
        values.put("revision", revision.get("revision").getAsString());
        values.put("hash", revision.get("hash").getAsString());
        // size and createdTime are stored as long values.
        values.put("size", revision.get("size").getAsLong());
        values.put("createdTime", revision.get("createdTime").getAsLong());
        if (revision.has("mimeType")) {
            values.put("mimeType", revision.get("mimeType").getAsString());
        }
        if (revision.has("ext")) {
            // "ext" is stored as the element's JSON text, so a nested object or array is kept
            // whole as one string.
            values.put("ext", revision.get("ext").toString());
        }
        // The listener receives ContentValues rather than a decorator object, unlike the list
        // jobs.
        request.getResponseListener().onResponse(values);
    }

}
