package com.samsung.android.sdk.scloud.api.ors;

import com.samsung.android.sdk.scloud.api.AbstractApi;
import com.samsung.android.sdk.scloud.api.ors.job.ORSDeleteFileJobImpl;
import com.samsung.android.sdk.scloud.api.ors.job.ORSDownloadJobImpl;
import com.samsung.android.sdk.scloud.api.ors.job.ORSGetPublicTokensJobImpl;
import com.samsung.android.sdk.scloud.api.ors.job.ORSLinkJobImpl;
import com.samsung.android.sdk.scloud.api.ors.job.ORSListJobImpl;
import com.samsung.android.sdk.scloud.api.ors.job.ORSUploadJobImpl;
import com.samsung.android.sdk.scloud.network.HttpRequest;

/**
 * Maps each object storage request name to its job. The names must match those
 * ORSApiControlImpl registers.
 */
public class ORSApiImpl extends AbstractApi {
    /**
     * Paths ending in "/" are followed by the file's server id; the jobs add the '?'.
     */
    private static final String API_PATH_FILES = "/ors/v1/files/";
    private static final String API_PATH_META = "/ors/v1/meta/";
    private static final String API_PATH_LINKS = "/ors/v1/links/";
    private static final String API_PATH_TOKENS = "/ors/v1/tokens";

    public ORSApiImpl() {
        addDownload(new ORSListJobImpl(HttpRequest.Method.GET, "LIST", API_PATH_META));
        addDownload(new ORSDownloadJobImpl(HttpRequest.Method.GET, "DOWNLOAD", API_PATH_FILES));
        // A read of the tokens, though it posts the file paths as a JSON body.
        addDownload(new ORSGetPublicTokensJobImpl(HttpRequest.Method.POST, "GET_TOKENS", API_PATH_TOKENS));

        addUpload(new ORSUploadJobImpl(HttpRequest.Method.PUT, "UPLOAD_TOKEN", API_PATH_FILES));
        addUpload(new ORSLinkJobImpl(HttpRequest.Method.POST, "LINK", API_PATH_LINKS));

        addDelete(new ORSDeleteFileJobImpl(HttpRequest.Method.DELETE, "DELETE", API_PATH_FILES));
    }
}
