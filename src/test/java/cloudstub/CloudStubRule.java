package cloudstub;

import com.samsung.android.sdk.scloud.util.PreferenceUtil;
import com.samsung.android.sdk.scloud.util.UrlUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the cloud stand-in on a free localhost port for each test, points the SDK at it through
 * the scloud.base_url property, and starts each test with no activation stored.
 */
public class CloudStubRule extends ExternalResource {

    private CloudStubServer server;

    @Override
    protected void before() throws Throwable {
        server = new CloudStubServer().start();
        System.setProperty(UrlUtil.BASE_URL_PROPERTY, server.baseUrl());
        PreferenceUtil.clearExpiryDate(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        System.clearProperty(UrlUtil.BASE_URL_PROPERTY);
        server.stop();
    }

    public CloudStubServer server() {
        return server;
    }

    /** The store of one area of the stand-in. */
    public <T> T area(Class<T> type) {
        return server.area(type);
    }
}
