/*
 * Fetches a file's thumbnail, optionally at a requested size, and saves it under the given name
 * inside a download directory. createRequest builds the URL from fileId and "/thumbnail" and
 * attaches apiParams along with the listeners. handleStream reads PATH_TO_DOWNLOAD and name back
 * from the request. It checks that the resolved file stays inside the directory, writes the body
 * from the start of the file, and reports cumulative progress against Content-Length.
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

public class DriveDownloadThumbnailFileJobImpl extends ResponsiveJob {

    private static final String API_SUFFIX = "/thumbnail";
    private static final String CONTENT_LENGTH = "Content-Length";

    public DriveDownloadThumbnailFileJobImpl(HttpRequest.Method method, String name, String apiAppendUrl) {
        super(method, name, apiAppendUrl);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        StringBuilder sb = new StringBuilder(getApiUrl(apiContext.scontext));
        sb.append(apiContext.apiParams.getAsString("fileId"));
        // A '?' is always appended. With fileId "f1" and size "320", the URL ends
        // "f1/thumbnail?size=320&". Without a size it ends "f1/thumbnail?".
        sb.append(API_SUFFIX).append('?');

        if(apiContext.apiParams.containsKey("size")) {
            sb.append("size").append('=').append(apiContext.apiParams.getAsString("size")).append('&');
        }

        HttpRequest request = getHttpRequestBuilder(apiContext, sb.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .progressListener(listeners.progressListener)
                .apiParams(apiContext.apiParams)
                .build();
        return request;
    }

    @Override
    public void handleStream(final HttpRequest request, Map<String, List<String>> responseHeaders, InputStream inputStream) throws SamsungCloudException {
        final String downloadDir = request.getApiParams().getAsString("PATH_TO_DOWNLOAD");
        // The target path is the directory, a separator and the name. That joined path is then
        // checked against the directory below before anything is written.
        final String filePath = downloadDir + File.separator + request.getApiParams().getAsString("name");
        // The first Content-Length value becomes the total passed to every progress callback.
        final long totalSize = Long.valueOf(responseHeaders.get(CONTENT_LENGTH).get(0));
        File downloadedFile = new File(filePath);

        try {
            // A name containing ".." segments that resolves outside the directory fails this
            // check. The failure surfaces as an IO_EXCEPTION, and no file is created.
            if (!isInsideDirectory(new File(downloadDir + File.separator), downloadedFile)) {
                throw new IOException("Invalid file name");
            }
        } catch (IOException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }

        // Unlike the resumable file download, this stream starts at byte 0 and truncates any
        // existing file with the same name.
        try (FileOutputStream outputStream = new FileOutputStream(downloadedFile)) {
            ByteBufferWriter.write(outputStream, inputStream, new ByteBufferWriter.BufferWriterListener() {

                private long currentTransferred = 0;

                @Override
                public void onWritten(long readBytes) throws SamsungCloudException {
                    // Bytes are summed only when a progress listener is present. Chunks of 2048
                    // and 512 bytes produce onProgress calls with 2048 and then 2560.
                    if(request.getProgressListener() != null) {
                        currentTransferred += readBytes;
                        request.getProgressListener().onProgress(currentTransferred, totalSize);
                    }
                }
            });
        } catch (IOException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }
    }

    /**
     * Canonical paths resolve ".." first, and the trailing separator stops a sibling such as
     * "/data/dx" from matching directory "/data/d". This copy of the check must stay in step with
     * the one in DriveDownloadFileJobImpl.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        if (!directoryPath.endsWith(File.separator)) {
            directoryPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(directoryPath);
    }
}
