/*
 * Registers the data service's HTTP jobs by operation name, all rooted at /data/v2/, in three
 * groups: downloads, deletes and uploads. DataApiControlImpl reaches them through its api field,
 * setting the context name to select a job. UPLOAD_CHECK and both reference jobs use POST yet sit
 * in the download group, which is why the control class runs the upload check through
 * api.download.
 */
package com.samsung.android.sdk.scloud.api.data;

import com.samsung.android.sdk.scloud.api.AbstractApi;
import com.samsung.android.sdk.scloud.api.data.job.DataDeleteJobImpl;
import com.samsung.android.sdk.scloud.api.data.job.DataDownloadFileJobImpl;
import com.samsung.android.sdk.scloud.api.data.job.DataDownloadJobImpl;
import com.samsung.android.sdk.scloud.api.data.job.DataGetReferencesListJobImpl;
import com.samsung.android.sdk.scloud.api.data.job.DataGetReferencesSpecificJobImpl;
import com.samsung.android.sdk.scloud.api.data.job.DataInitializeTableJobImpl;
import com.samsung.android.sdk.scloud.api.data.job.DataListJobForBusiness;
import com.samsung.android.sdk.scloud.api.data.job.DataListJobForDecorator;
import com.samsung.android.sdk.scloud.api.data.job.DataUploadCheckJobImpl;
import com.samsung.android.sdk.scloud.api.data.job.DataUploadJobImpl;
import com.samsung.android.sdk.scloud.api.data.job.DataUploadTokenJobImpl;
import com.samsung.android.sdk.scloud.network.HttpRequest;

public class DataApiImpl extends AbstractApi {
    /**
     * Every job registered below shares this path prefix.
     */
    private static final String API_PATH = "/data/v2/";

    public DataApiImpl() {
        addDownload(new DataListJobForDecorator(HttpRequest.Method.GET, "LIST_FOR_DECORATOR", API_PATH));
        addDownload(new DataListJobForBusiness(HttpRequest.Method.GET, "LIST", API_PATH));
        addDownload(new DataDownloadJobImpl(HttpRequest.Method.GET, "DOWNLOAD", API_PATH));
        addDownload(new DataDownloadFileJobImpl(HttpRequest.Method.GET, "DOWNLOAD_FILE", API_PATH));
        addDownload(new DataGetReferencesListJobImpl(HttpRequest.Method.POST, "GET_REFERENCES_LIST", API_PATH));
        addDownload(new DataGetReferencesSpecificJobImpl(HttpRequest.Method.POST, "GET_REFERENCE_SPECIFIC", API_PATH));
        // This job runs before UPLOAD_TOKEN uploads, and its response supplies the free quota and
        // the upload url.
        addDownload(new DataUploadCheckJobImpl(HttpRequest.Method.POST, "UPLOAD_CHECK", API_PATH));

        addDelete(new DataDeleteJobImpl(HttpRequest.Method.POST, "DELETE", API_PATH));
        addDelete(new DataInitializeTableJobImpl(HttpRequest.Method.POST, "INITIALIZE_TABLE", API_PATH));

        // Both upload jobs use PUT; UPLOAD_TOKEN is repeated once per chunk while the server
        // reports a partial range.
        addUpload(new DataUploadJobImpl(HttpRequest.Method.PUT, "UPLOAD", API_PATH));
        addUpload(new DataUploadTokenJobImpl(HttpRequest.Method.PUT, "UPLOAD_TOKEN", API_PATH));
    }
}
