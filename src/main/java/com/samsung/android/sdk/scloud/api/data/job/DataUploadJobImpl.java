/*
 * Builds the request that uploads one table's records file. The url carries tablename, table_ver
 * and partial_update, and the body is the file itself. No transfer listener is supplied, so no
 * progress is reported, and the answer goes through ResponsiveJob's default handling as a
 * JsonObject.
 */
package com.samsung.android.sdk.scloud.api.data.job;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

import java.io.File;

/**
 * Sends the records file of contentParams "uploadItem" to one table. The listener gets the
 * response JSON, which names the records that failed.
 */
public class DataUploadJobImpl extends ResponsiveJob {

    public DataUploadJobImpl(HttpRequest.Method method, String apiName, String apiPath) {
        super(method, apiName, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext context, Listeners listeners) throws SamsungCloudException {

        ContentValues apiParams = context.apiParams;
        // contentParams must hold an "uploadItem" entry with "upload_file_path"; the path is read
        // here, when the request is built.
        File uploadFile = new File(context.contentParams.get("uploadItem").getAsString("upload_file_path"));

        StringBuilder url = new StringBuilder(getApiUrl(context.scontext));
        url.append(apiParams.getAsString("tablename")).append('?');
        // Example: table_ver 5 and partial_update true give ...?table_ver=5&partial_update=true&.
        // Both are always appended; if one is absent, its getter returns null and StringBuilder
        // writes "null".
        url.append("table_ver").append('=').append(apiParams.getAsLong("table_ver")).append('&');
        url.append("partial_update").append('=').append(apiParams.getAsBoolean("partial_update")).append('&');

        final HttpRequest request = getHttpRequestBuilder(context, url.toString())
                .payload("application/json", uploadFile)
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();

        return request;
    }
}
