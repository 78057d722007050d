package com.samsung.android.sdk.scloud.decorator.story;

import com.samsung.android.sdk.scloud.api.ApiControl;
import com.samsung.android.sdk.scloud.context.SContext;

/**
 * The story files: photos kept by the media service, reached through the same apiControl and
 * scontext as the stories and items.
 */
public class Files {
    private ApiControl apiControl = null;
    private SContext scontext = null;

    /**
     * Files Constructor.
     *
     * @param scontext SContext
     * @param apiControl ApiControl
     */
    public Files(SContext scontext, ApiControl apiControl) {
        this.scontext = scontext;
        this.apiControl = apiControl;
    }
}
