package platform.com.mfluent.asp.filetransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.bridatix.log.Log;
import com.samsung.android.sdk.slinkcloud.CloudGatewayFileTransferUtils;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the file transfer sessions of the platform. The sessions run one after another on a thread of their own; a
 * session is known from its start until it has run, and is cancelled by {@link #cancel} or by the local broadcast
 * {@link #ACTION_CANCELED} with its session id.
 */
public class FileTransferManagerSingleton {

    /** Sent by the provider's CancelFileTransfer call, with the session id as {@code sessionId}. */
    public static final String ACTION_CANCELED = "com.bridatix.asp.filetransfer.FileTransferManager.CANCELED";

    private static FileTransferManagerSingleton sInstance;

    private final Context mContext;

    private final Map<String, FileTransferSession> mSessions = new ConcurrentHashMap<String, FileTransferSession>();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "FileTransfer");
        thread.setDaemon(true);
        return thread;
    });

    private FileTransferManagerSingleton(final Context context) {
        mContext = context.getApplicationContext();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                cancel(intent.getStringExtra(CloudGatewayFileTransferUtils.EXTRA_SESSION_ID));
            }
        }, new IntentFilter(ACTION_CANCELED));
    }

    public static synchronized FileTransferManagerSingleton getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new FileTransferManagerSingleton(context);
        }
        return sInstance;
    }

    /**
     * Queues the transfer of the media set to the device; a session id that is still known is not taken again.
     */
    public void transfer(final String sessionId, final CloudGatewayMediaSet mediaSet, final long targetDeviceId,
                         final CloudGatewayFileTransferUtils.TransferOptions options) {
        final FileTransferSession session = new FileTransferSession(mContext, sessionId, mediaSet, targetDeviceId, options);
        if (mSessions.putIfAbsent(sessionId, session) != null) {
            Log.w(this, "transfer() - session " + sessionId + " is under way already");
            return;
        }
        mExecutor.execute(() -> {
            try {
                session.run();
            } finally {
                mSessions.remove(sessionId);
            }
        });
    }

    /**
     * True when the session exists and can still be cancelled: it waits or runs, and no cancel has reached it.
     */
    public boolean checkCancelable(final String sessionId) {
        final FileTransferSession session = mSessions.get(sessionId);
        return session != null && !session.isCanceled();
    }

    /**
     * Stops the session: the file under way is cut off and the rest are left; an unknown id is ignored.
     */
    public void cancel(final String sessionId) {
        final FileTransferSession session = sessionId == null ? null : mSessions.get(sessionId);
        if (session != null) {
            session.cancel();
        }
    }
}
