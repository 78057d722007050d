package com.samsung.android.sdk.scloud.api.media.job;

import com.samsung.android.sdk.scloud.network.HttpRequest;

/**
 * Downloads the HD scaled video of the photo named by apiParams "photoId" as MediaDownloadBinaryJobImpl
 * downloads its binary.
 */
public class MediaDownloadHDScaledVideoJobImpl extends MediaDownloadBinaryJobImpl {

    public MediaDownloadHDScaledVideoJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath, "/hdScaledVideo");
    }
}
