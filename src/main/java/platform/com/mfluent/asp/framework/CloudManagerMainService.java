package platform.com.mfluent.asp.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The platform's long-running service, started when a client app asks that the platform be kept alive.
 */
public class CloudManagerMainService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        IASPApplication2.sInstanceExist = true;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        return IASPApplication2.sKeepAliveServiceFromNativeApp ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        IASPApplication2.sInstanceExist = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
