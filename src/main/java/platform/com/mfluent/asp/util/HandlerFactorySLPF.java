package platform.com.mfluent.asp.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Starts handlers that each run on a thread of their own.
 */
public class HandlerFactorySLPF {

    private static final HandlerFactorySLPF sInstance = new HandlerFactorySLPF();

    public static HandlerFactorySLPF getInstance() {
        return sInstance;
    }

    /**
     * Starts a thread with the given name and returns a handler on its looper that hands messages to the callback.
     */
    public Handler start(final String name, final Handler.Callback callback) throws InterruptedException {
        final HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper(), callback);
    }
}
