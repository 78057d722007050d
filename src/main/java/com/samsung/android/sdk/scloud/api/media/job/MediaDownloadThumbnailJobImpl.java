package com.samsung.android.sdk.scloud.api.media.job;

import com.samsung.android.sdk.scloud.network.HttpRequest;

/**
 * Downloads the thumbnail of the photo named by apiParams "photoId" as MediaDownloadBinaryJobImpl
 * downloads its binary.
 */
public class MediaDownloadThumbnailJobImpl extends MediaDownloadBinaryJobImpl {

    public MediaDownloadThumbnailJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath, "/thumbnail");
    }
}
