package platform.com.bridatix.asp.filetransfer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.android.sdk.slinkcloud.CloudGatewayFileTransferUtils;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaSet;

import java.util.UUID;

import platform.com.mfluent.asp.datamodel.DataModelSLPF;
import platform.com.mfluent.asp.filetransfer.FileTransferManagerSingleton;

/**
 * Takes the transfer and cancel requests of {@link CloudGatewayFileTransferUtils} to {@link FileTransferManagerSingleton}:
 * a transfer of the intent's media set to the device {@code deviceId} with its {@code transferOptions}, under its
 * {@code sessionId} or a new one, or the cancel of the session {@code sessionId}.
 */
public class FileTransferStarterService extends Service {

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final FileTransferManagerSingleton manager = FileTransferManagerSingleton.getInstance(this);
            String sessionId = intent.getStringExtra(CloudGatewayFileTransferUtils.EXTRA_SESSION_ID);
            if (CloudGatewayFileTransferUtils.ACTION_TRANSFER.equals(intent.getAction())) {
                CloudGatewayFileTransferUtils.TransferOptions options = intent.getParcelableExtra(CloudGatewayFileTransferUtils.EXTRA_TRANSFER_OPTIONS);
                if (options == null) {
                    options = new CloudGatewayFileTransferUtils.TransferOptions();
                }
                if (sessionId == null) {
                    sessionId = UUID.randomUUID().toString();
                }
                manager.transfer(sessionId, CloudGatewayMediaSet.createFromIntent(intent),
                        intent.getLongExtra(CloudGatewayFileTransferUtils.EXTRA_DEVICE_ID, DataModelSLPF.LOCAL_DEVICE_ID), options);
            } else if (CloudGatewayFileTransferUtils.ACTION_CANCEL.equals(intent.getAction())) {
                manager.cancel(sessionId);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
