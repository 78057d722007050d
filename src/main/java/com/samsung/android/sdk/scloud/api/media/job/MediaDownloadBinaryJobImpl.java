/*
 * Builds a GET-style request from the base api URL, the photo id and a per-instance suffix, then
 * handles the reply in handleStream by writing it to disk. apiParams travel inside the request
 * because handleStream gets no ApiContext and must read the target path from there. The listener
 * is called with the path only once the file is written and closed; the subclasses differ only in
 * the suffix they pass.
 */
package com.samsung.android.sdk.scloud.api.media.job;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.api.media.extended.MediaExtendedApiContract;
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

/**
 * Downloads the binary of the photo named by apiParams "photoId" into the file at apiParams
 * "download_file_path", reporting progress against Content-Length, then hands that path to the
 * listener.
 */
public class MediaDownloadBinaryJobImpl extends ResponsiveJob {

    /**
     * Header whose first value becomes the total given to every progress callback.
     */
    private static final String CONTENT_LENGTH = "Content-Length";
    /**
     * Read from apiParams for the target file and reused as the key of the ContentValues sent to
     * the listener, so the caller gets back the same path under the same name.
     */
    private static final String DOWNLOAD_FILE_PATH = "download_file_path";

    /**
     * Fixed for the life of the instance; the public constructor sets "/binary".
     */
    private final String apiSuffix;

    public MediaDownloadBinaryJobImpl(HttpRequest.Method method, String name, String apiPath) {
        this(method, name, apiPath, "/binary");
    }

    /**
     * For the other downloads of a photo, at apiSuffix after its id.
     */
    protected MediaDownloadBinaryJobImpl(HttpRequest.Method method, String name, String apiPath, String apiSuffix) {
        super(method, name, apiPath);
        this.apiSuffix = apiSuffix;
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        // Base URL, photo id and suffix are joined with no separator, so id "p1" gives a path
        // ending "p1/binary"; any '/' before the id must already end the base URL.
        StringBuilder sb = new StringBuilder(getApiUrl(apiContext.scontext));
        sb.append(apiContext.apiParams.getAsString(MediaExtendedApiContract.PARAMETER.PHOTO_ID));
        sb.append(apiSuffix);

        // The progress listener is wired here so onWritten below can report each chunk.
        HttpRequest request = getHttpRequestBuilder(apiContext, sb.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .progressListener(listeners.progressListener)
                .apiParams(apiContext.apiParams)
                .build();
        return request;
    }

    @Override
    public void handleStream(final HttpRequest request, Map<String, List<String>> headers, InputStream inputStream) throws SamsungCloudException {
        String downloadFilePath = request.getApiParams().getAsString(DOWNLOAD_FILE_PATH);
        // The first Content-Length value is parsed as the total; a non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        final long totalSize = Long.valueOf(headers.get(CONTENT_LENGTH).get(0));

        // FileOutputStream replaces any file already at the path, and try-with-resources closes it
        // even when writing fails.
        try (FileOutputStream fout = new FileOutputStream(new File(downloadFilePath))) {
            ByteBufferWriter.write(fout, inputStream, new ByteBufferWriter.BufferWriterListener() {

                // Running sum, since each onWritten call carries only that write's size: writes of
                // 4096 and 1000 report 4096 and then 5096.
                private long currentTransferred = 0;

                @Override
                public void onWritten(long transferredSize) throws SamsungCloudException {
                    // With no progress listener the sum is not kept at all.
                    if (request.getProgressListener() != null) {
                        currentTransferred += transferredSize;
                        request.getProgressListener().onProgress(currentTransferred, totalSize);
                    }
                }
            });
        } catch (IOException ioe) {
            // An IOException from opening, writing or closing the file is rethrown as
            // IO_EXCEPTION, and the listener is then not called.
            throw new SamsungCloudException(ioe, SamsungCloudException.Code.IO_EXCEPTION);
        }

        // Reached only after the whole stream is written and the file closed.
        ContentValues contentValues = new ContentValues();
        contentValues.put(DOWNLOAD_FILE_PATH, downloadFilePath);
        request.getResponseListener().onResponse(contentValues);
    }
}
