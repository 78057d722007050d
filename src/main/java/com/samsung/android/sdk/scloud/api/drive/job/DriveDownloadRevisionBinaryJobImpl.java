/*
 * Downloads the binary of one specific revision of a file and writes it to a local path.
 * createRequest builds the URL from fileId, "/revisions/", revision and "/binary", and attaches
 * apiParams to the request. handleStream then reads PATH_TO_DOWNLOAD from those params and copies
 * the whole body there, with no progress reporting.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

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

public class DriveDownloadRevisionBinaryJobImpl extends ResponsiveJob {

    private static final String API_SUFFIX_FIRST = "/revisions/";
    private static final String API_SUFFIX_SECOND = "/binary";

    public DriveDownloadRevisionBinaryJobImpl(HttpRequest.Method method, String name, String apiAppendUrl) {
        super(method, name, apiAppendUrl);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        // With fileId "f1" and revision "3", the URL ends "f1/revisions/3/binary?".
        StringBuilder sb = new StringBuilder(getApiUrl(apiContext.scontext));
        sb.append(apiContext.apiParams.getAsString("fileId"));
        sb.append(API_SUFFIX_FIRST);
        sb.append(apiContext.apiParams.getAsString("revision"));
        sb.append(API_SUFFIX_SECOND).append('?');

        HttpRequest request = getHttpRequestBuilder(apiContext, sb.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .apiParams(apiContext.apiParams)
                .build();
        return request;
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> responseHeaders, InputStream inputStream) throws SamsungCloudException {
        // Here PATH_TO_DOWNLOAD is used as the full file path, not as a directory; no name is
        // appended to it, unlike the file and thumbnail downloads.
        String filePath = request.getApiParams().getAsString("PATH_TO_DOWNLOAD");
        File downloadedFile = new File(filePath);

        // FileOutputStream opened this way truncates an existing file, so a repeated download
        // replaces the old content instead of appending to it.
        try (FileOutputStream outputStream = new FileOutputStream(downloadedFile)) {
            // A null listener is passed, so no progress callback is made during the copy.
            ByteBufferWriter.write(outputStream, inputStream, null);
        } catch (IOException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }
    }
}
