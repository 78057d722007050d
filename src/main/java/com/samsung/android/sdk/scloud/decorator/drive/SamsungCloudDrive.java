/*
 * Sets up the drive service on the decorator base and exposes its parts as public fields. The
 * constructor registers a "drive" service context and makes one drive ApiControl named for that
 * service. It then passes the same scontext and apiControl to all four parts, so they share one
 * context and one control.
 */
package com.samsung.android.sdk.scloud.decorator.drive;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.scloud.BuildConfig;
import com.samsung.android.sdk.scloud.api.drive.DriveApiControlImpl;
import com.samsung.android.sdk.scloud.client.ApiClient;
import com.samsung.android.sdk.scloud.context.ServiceContext;
import com.samsung.android.sdk.scloud.decorator.AbstractDecorator;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.util.LOG;

/**
 * The {@code SamsungCloudDrive} class is an entry point for the drive service.<br>
 */
public final class SamsungCloudDrive extends AbstractDecorator {
    private static final String TAG = SamsungCloudDrive.class.getSimpleName();
    private static final String SERVICE_NAME = "drive";

    public final Files files;
    public final Changes changes;
    public final Trash trash;
    public final Batch batch;

    /**
     * Creates a new SamsungCloudDrive for the provided Context.
     */
    public SamsungCloudDrive(Context context, String clientId, String clientVersion, String cc,
            ApiClient apiClient) throws SsdkUnsupportedException, SamsungCloudException {
        super(context, clientId, clientVersion, cc, apiClient);
        LOG.i(TAG, "version : " + BuildConfig.VERSION_NAME);

        // Registered before the parts are built, using the base class's default request timeout.
        scontext.addServiceContext(SERVICE_NAME, new ServiceContext(DEFAULT_REQUEST_TIMEOUT));
        // Must be assigned before the parts below are constructed, since each one stores the
        // reference it is given at construction.
        apiControl = new DriveApiControlImpl();
        apiControl.setServiceName(SERVICE_NAME);

        files = new Files(scontext, apiControl);
        changes = new Changes(scontext, apiControl);
        trash = new Trash(scontext, apiControl);
        batch = new Batch(scontext, apiControl);
    }
}
