/*
 * Downloads a file's binary into a named file inside a download directory and can resume from a
 * byte offset. createRequest builds the URL from fileId plus "/binary", sets the range start, and
 * attaches apiParams to the request. handleStream later reads PATH_TO_DOWNLOAD, name and
 * RANGE_START back from those params. handleStream checks that the target stays inside the
 * directory, truncates the file to the offset, writes the body from there, and reports progress.
 * stop and handleProgress have empty bodies.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ProgressiveJob;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.ByteBufferWriter;
import com.samsung.android.sdk.scloud.network.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

public class DriveDownloadFileJobImpl extends ProgressiveJob {

    private static final String API_SUFFIX = "/binary";
    private static final String CONTENT_LENGTH = "Content-Length";
    /**
     * In RandomAccessFile mode "rwd", every write to the file's content is written synchronously
     * to the storage device.
     */
    private static final String MODE = "rwd";

    public DriveDownloadFileJobImpl(HttpRequest.Method method, String name, String apiAppendUrl) {
        super(method, name, apiAppendUrl);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        StringBuilder sb = new StringBuilder(getApiUrl(apiContext.scontext));
        sb.append(apiContext.apiParams.getAsString("fileId"));
        sb.append(API_SUFFIX).append('?');

        // Defaults to 0, so a request without RANGE_START asks for the body from its first byte.
        Long rangeStart = 0L;
        if(apiContext.apiParams.containsKey("RANGE_START")) {
            rangeStart = apiContext.apiParams.getAsLong("RANGE_START");
        }

        // apiParams is attached to the request here because handleStream reads its values back
        // through request.getApiParams().
        HttpRequest request = getHttpRequestBuilder(apiContext, sb.toString())
                .addRange(rangeStart)
                .responseListener(listeners.responseListener)
                .progressListener(listeners.progressListener)
                .networkStatusListener(listeners.networkStatusListener)
                .apiParams(apiContext.apiParams)
                .build();
        return request;
    }

    @Override
    public void stop() {

    }

    @Override
    public void handleStream(final HttpRequest request, Map<String, List<String>> responseHeaders, InputStream inputStream) throws SamsungCloudException {
        String downloadDir = request.getApiParams().getAsString("PATH_TO_DOWNLOAD");
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(downloadDir);
        pathBuilder.append(File.separator);
        pathBuilder.append(request.getApiParams().getAsString("name"));

        // The total comes from the first Content-Length value, which is the length of this
        // response body. If the server honours a range starting at 1000 on a 5000-byte file, the
        // total is 4000, and progress runs from 0 to 4000 while the file grows from 1000 to 5000
        // bytes.
        final long totalSize = Long.valueOf(responseHeaders.get(CONTENT_LENGTH).get(0));
        Long rangeStart = 0L;

        if(request.getApiParams().containsKey("RANGE_START")) {
            // The write offset is RANGE_START, the first byte the range asks for.
            rangeStart = request.getApiParams().getAsLong("RANGE_START");
        }

        File downloadedFile = new File(pathBuilder.toString());

        try {
            // A name such as "../x" under directory "/data/d" resolves to "/data/x". That path
            // fails this check, and the download is rejected as an IO_EXCEPTION before any file is
            // opened.
            if (!isInsideDirectory(new File(downloadDir + File.separator), downloadedFile)) {
                throw new IOException("Invalid file name");
            }
        } catch (IOException e) {
            // IOExceptions thrown while resolving canonical paths also end up here, so they take
            // the same IO_EXCEPTION code.
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }

        // Bytes before the seek offset are kept; the file is cut there, so it ends where the
        // downloaded bytes end.
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(downloadedFile, MODE)) {
            randomAccessFile.setLength(rangeStart);
            randomAccessFile.seek(rangeStart);
            // Each readBytes value passed to onWritten is added to a running sum. Chunks of 4096,
            // 4096 and 1000 bytes give onProgress calls with 4096, 8192 and 9192 against the same
            // total.
            ByteBufferWriter.write(randomAccessFile, inputStream, new ByteBufferWriter.BufferWriterListener() {

                private long currentTransferred = 0;

                @Override
                public void onWritten(long readBytes) throws SamsungCloudException {
                    // The sum is updated only when a progress listener is set; without one,
                    // nothing is counted or reported.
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
     * Both paths are made canonical before comparing, so ".." segments are resolved first. The
     * added trailing separator stops a sibling folder from matching: "/data/dx/f" does not start
     * with "/data/d/". A file equal to the directory itself also fails the check.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        if (!directoryPath.endsWith(File.separator)) {
            directoryPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(directoryPath);
    }

    /**
     * Progress for this job is reported from the write listener in handleStream.
     */
    @Override
    protected void handleProgress(HttpRequest request, Map<String, List<String>> responseHeaders, long transferred, long total) throws SamsungCloudException {

    }
}
