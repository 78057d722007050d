package com.samsung.android.sdk.scloud.decorator.story;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.scloud.BuildConfig;
import com.samsung.android.sdk.scloud.api.ApiControl;
import com.samsung.android.sdk.scloud.api.story.StoryApiControlImpl;
import com.samsung.android.sdk.scloud.client.ApiClient;
import com.samsung.android.sdk.scloud.context.ServiceContext;
import com.samsung.android.sdk.scloud.decorator.AbstractDecorator;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.util.LOG;

/**
 * Main class to access Story APIs.
 */
public class SamsungCloudStory extends AbstractDecorator {
    private static final String TAG = SamsungCloudStory.class.getSimpleName();
    private static final String SERVICE_NAME = "story";

    private ApiControl apiControl = null;

    /**
     * The Stories.
     */
    public final Stories stories;

    /**
     * The Files.
     */
    public final Files files;

    /**
     * The Items.
     */
    public final Items items;

    /**
     * SamsungCloudStory Constructor.
     *
     * @param context      the Application context
     * @param appId        the app id
     * @param appName      the app name
     * @param countryCode  user country code
     * @param apiClient    the api client
     * @throws SsdkUnsupportedException SsdkUnsupportedException
     * @throws SamsungCloudException SamsungCloudException
     */
    public SamsungCloudStory(Context context, String appId, String appName,
                             String countryCode, ApiClient apiClient) throws SsdkUnsupportedException, SamsungCloudException {
        super(context, appId, appName, countryCode, apiClient);

        LOG.i(TAG, "version : " + BuildConfig.VERSION_NAME);

        // The service context is registered under SERVICE_NAME before the control and the three
        // helpers are built.
        scontext.addServiceContext(SERVICE_NAME, new ServiceContext(DEFAULT_REQUEST_TIMEOUT));

        // Each SamsungCloudStory builds its own control rather than sharing one across instances.
        this.apiControl = new StoryApiControlImpl();
        this.apiControl.setServiceName(SERVICE_NAME);

        // Stories, items and files all share this one apiControl and scontext, so the service name
        // set above applies to every call they make.
        this.stories = new Stories(scontext, apiControl);
        this.items = new Items(scontext, apiControl);
        this.files = new Files(scontext, apiControl);
    }
}
