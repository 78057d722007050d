package com.samsung.android.sdk.scloud.api.media.job;

import com.samsung.android.sdk.scloud.network.HttpRequest;

/**
 * Sets the orientation of the photo named by apiParams "photoId" from the JSON in
 * contentParam "PAYLOAD". The reply reaches the listener as a JsonObject.
 */
public class MediaUpdateOrientationJobImpl extends MediaUpdateLocationJobImpl {

    public MediaUpdateOrientationJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath, "/orientation");
    }
}
