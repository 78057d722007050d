package com.samsung.android.sdk.scloud.api.media.job;

import com.samsung.android.sdk.scloud.api.file.job.FileUploadBinaryUsingTokenJobImpl;
import com.samsung.android.sdk.scloud.network.HttpRequest;

/**
 * Puts the file at contentParam "PATH_TO_UPLOAD" to the upload URL in apiParams "url", as
 * FileUploadBinaryUsingTokenJobImpl does.
 */
public class MediaUploadFileJobImpl extends FileUploadBinaryUsingTokenJobImpl {

    public MediaUploadFileJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }
}
