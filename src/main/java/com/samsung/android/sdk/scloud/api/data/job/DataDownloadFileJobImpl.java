/*
 * Streams a file from a caller-given URL to local storage, reporting progress as bytes arrive.
 * createRequest uses the url entry of contentParam as the full request address, with no API base
 * path in front. It copies apiParams onto the request so that handleStream can read the target
 * folder and file name back from it. handleStream writes the body through ByteBufferWriter into
 * PATH_TO_DOWNLOAD/file_name and turns any IOException into an IO_EXCEPTION.
 */
package com.samsung.android.sdk.scloud.api.data.job;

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

public class DataDownloadFileJobImpl extends ResponsiveJob {

    /**
     * Response header whose first value gives the total byte count used as the progress
     * denominator.
     */
    private static final String CONTENT_LENGTH = "Content-Length";

    public DataDownloadFileJobImpl(HttpRequest.Method method, String apiName, String apiPath) {
        super(method, apiName, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext context, Listeners listeners) throws SamsungCloudException {

        String url = context.contentParam.getAsString("url");

        final HttpRequest request = getHttpRequestBuilder(context, url)
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .progressListener(listeners.progressListener)
                .apiParams(context.apiParams)
                .build();

        return request;
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> headers, InputStream responseStream) throws SamsungCloudException {

        String filePath = request.getApiParams().getAsString("PATH_TO_DOWNLOAD");

        String fileName = request.getApiParams().getAsString("file_name");

        // Only the first Content-Length value is used; Long.valueOf throws NumberFormatException
        // on a non-numeric value.
        final long totalSize = Long.valueOf(headers.get(CONTENT_LENGTH).get(0));

        File downloadFile = new File(filePath + File.separator + fileName);

        // try-with-resources closes the file whether the copy finishes or throws.
        try (FileOutputStream fout = new FileOutputStream(downloadFile)) {
            ByteBufferWriter.write(fout, responseStream, new ByteBufferWriter.BufferWriterListener() {

                // Running total across callbacks, because each onWritten reports only the bytes of
                // one write; e.g. writes of 4096 and 1000 bytes report 4096 and then 5096 of
                // totalSize.
                private long currentTransferred = 0;

                @Override
                public void onWritten(long transferredSize) throws SamsungCloudException {
                    // Without a progress listener the total is not accumulated, since nothing
                    // would read it.
                    if (request.getProgressListener() != null) {
                        currentTransferred += transferredSize;
                        request.getProgressListener().onProgress(currentTransferred, totalSize);
                    }
                }
            });
        } catch (IOException ioe) {
            throw new SamsungCloudException(ioe, SamsungCloudException.Code.IO_EXCEPTION);
        }
    }
}
