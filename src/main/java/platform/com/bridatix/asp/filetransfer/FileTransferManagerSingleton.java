package platform.com.mfluent.asp.filetransfer;

import android.content.Context;

/**
 * Holds the file transfer sessions of the platform.
 */
public class FileTransferManagerSingleton {

    private static FileTransferManagerSingleton sInstance;

    public static synchronized FileTransferManagerSingleton getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new FileTransferManagerSingleton();
        }
        return sInstance;
    }

    /**
     * True when the session exists and can still be cancelled; no session runs here yet, so none is known.
     */
    public boolean checkCancelable(final String sessionId) {
        return false;
    }
}
