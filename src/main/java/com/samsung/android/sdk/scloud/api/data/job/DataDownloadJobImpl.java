/*
 * Downloads one record's data from a table and saves it to a local file. createRequest builds
 * <base><table>?table_ver=..&record_id=..&meta=false& from apiParams and attaches apiParams to the
 * request, which lets handleStream read download_file_path back. handleStream copies the whole
 * response body into that file without progress reporting. Only after the copy succeeds does it
 * give the response listener the path, wrapped in a ContentValues.
 */
package com.samsung.android.sdk.scloud.api.data.job;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.ByteBufferWriter;
import com.samsung.android.sdk.scloud.network.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class DataDownloadJobImpl extends ResponsiveJob {

    public DataDownloadJobImpl(HttpRequest.Method method, String apiName, String apiPath) {
        super(method, apiName, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext context, Listeners listeners) throws SamsungCloudException {

        ContentValues apiParams = context.apiParams;

        StringBuilder url = new StringBuilder(getApiUrl(context.scontext));
        url.append(apiParams.getAsString("tablename")).append('?');
        url.append("table_ver").append('=').append(apiParams.getAsLong("table_ver")).append('&');
        url.append("record_id").append('=').append(apiParams.getAsString("record_id")).append('&');
        // meta=false is fixed for every call, and the trailing '&' stays on the URL.
        url.append("meta").append('=').append("false").append('&');

        final HttpRequest request = getHttpRequestBuilder(context, url.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .apiParams(context.apiParams)
                .build();

        return request;
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> headers, InputStream responseStream) throws SamsungCloudException {

        String downloadFilePath = request.getApiParams().getAsString("download_file_path");
        // A fresh ContentValues holding only the path, so the listener gets the file location and
        // none of the other request params.
        ContentValues contentValues = new ContentValues();
        contentValues.put("download_file_path", downloadFilePath);

        File downloadFile = new File(downloadFilePath);
        try (FileOutputStream fout = new FileOutputStream(downloadFile)) {
            // A null listener means no per-write callback, so no progress is reported.
            ByteBufferWriter.write(fout, responseStream, null);

            // Inside the try, so the listener runs only when the write did not throw; an
            // IOException skips it and is rethrown as IO_EXCEPTION.
            request.getResponseListener().onResponse(contentValues);
        } catch (IOException ioe) {
            throw new SamsungCloudException(ioe, SamsungCloudException.Code.IO_EXCEPTION);
        }
    }
}
