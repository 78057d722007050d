/*
 * Uploads a local file as an object. createRequest reads the file path from the content
 * parameters. It builds the URL from the URL-encoded server id, then appends publish and file-size
 * query parameters. The file is attached as the payload, with a MIME type derived from its path.
 * While the transfer runs, handleProgress forwards byte counts to the progress listener.
 * ObjectStorageFile.class is passed to the ProgressiveJob constructor.
 */
package com.samsung.android.sdk.scloud.api.ors.job;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ProgressiveJob;
import com.samsung.android.sdk.scloud.api.ors.ORSParameterControl;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.decorator.objectstorage.ObjectStorageFile;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.FileUtil;
import com.samsung.android.sdk.scloud.util.UrlUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ORSUploadJobImpl extends ProgressiveJob {

    public ORSUploadJobImpl(final HttpRequest.Method method, final String name, final String path) {
        super(method, name, path, ObjectStorageFile.class);
    }

    @Override
    public HttpRequest createRequest(final ApiContext apiContext, final Listeners listeners)
            throws SamsungCloudException {

        SContext sContext = apiContext.scontext;

        ContentValues contentValues = apiContext.contentParam;
        // PATH_TO_UPLOAD must be present. A missing key gives null, and new File(null) throws
        // NullPointerException.
        String pathToUpload = apiContext.contentParam.getAsString("PATH_TO_UPLOAD");
        File fileToUpload = new File(pathToUpload);

        StringBuilder urlBuilder = new StringBuilder(getApiUrl(sContext));
        String serverId = ORSParameterControl.getServerId(apiContext.apiParams);

        // The server id is encoded with File.separator passed to UrlUtil.encode, and the '?' then
        // opens the query string.
        urlBuilder.append(UrlUtil.encode(serverId, File.separator)).append('?'); // url end

        urlBuilder.append(ORSParameterControl.getPublish(apiContext.apiParams)).append('&');

        // File.length() returns 0 for a missing file, so the size parameter is then 0; a 2048-byte
        // file gives getFileSize(2048). Each parameter is followed by '&', so the URL ends with a
        // trailing '&'.
        urlBuilder.append(ORSParameterControl.getFileSize(fileToUpload.length())).append('&');

        // apiParams here receives contentValues, the same object as apiContext.contentParam, not
        // apiContext.apiParams.
        return getHttpRequestBuilder(apiContext, urlBuilder.toString())
                .payload(FileUtil.getMimeType(pathToUpload), fileToUpload)
                .responseListener(listeners.responseListener)
                .progressListener(listeners.progressListener)
                .networkStatusListener(listeners.networkStatusListener)
                .apiParams(contentValues)
                .build();
    }

    @Override
    protected void handleProgress(final HttpRequest request, final Map<String, List<String>> headers,
                                  final long transferred, final long total) throws SamsungCloudException {

        // The progress listener is optional; without one, progress updates are dropped.
        if (request.getProgressListener() != null) {
            request.getProgressListener().onProgress(transferred, total);
        }
    }

    /**
     * Stopping does nothing for this job.
     */
    @Override
    public void stop() {
    }
}
