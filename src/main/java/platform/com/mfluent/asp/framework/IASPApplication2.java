package platform.com.mfluent.asp.framework;

import android.app.Application;
import android.content.Context;

/**
 * The platform app. It binds itself to {@link ServiceLocatorSLPF} as soon as it has a context, because the content
 * provider starts (and looks it up) before {@link #onCreate()} runs.
 */
public class IASPApplication2 extends Application {

    /** Set while a client app asks that the main service be kept running. */
    public static boolean sKeepAliveServiceFromNativeApp = false;

    /** Set while {@link CloudManagerMainService} exists. */
    public static boolean sInstanceExist = false;

    private boolean mInitialized = false;

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        ServiceLocatorSLPF.bind(this, IASPApplication2.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize1();
    }

    /**
     * The first stage of start-up: the platform's own stores. Only the first call does the work.
     */
    public synchronized void initialize1() {
        if (mInitialized) {
            return;
        }
        ServiceLocatorSLPF.bind(new StorageProviderDatabaseHelper(this), StorageProviderDatabaseHelper.class);
        mInitialized = true;
    }

    public synchronized boolean isInitialized() {
        return mInitialized;
    }
}
