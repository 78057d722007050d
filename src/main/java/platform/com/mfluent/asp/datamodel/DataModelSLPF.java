package platform.com.mfluent.asp.datamodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The devices the provider knows: the rows of table DEVICES, read through the provider. Id 0 is this device, the
 * local one, which needs no row. A device keeps its {@link DeviceSLPF} object while its row exists.
 */
public class DataModelSLPF {

    public static final long LOCAL_DEVICE_ID = 0;

    private static DataModelSLPF sInstance;

    private final ASPMediaStoreProvider mProvider;

    private final ConcurrentHashMap<Long, DeviceSLPF> mDevices = new ConcurrentHashMap<Long, DeviceSLPF>();

    private DataModelSLPF(final ASPMediaStoreProvider provider) {
        mProvider = provider;
    }

    public static synchronized void initInstance(final ASPMediaStoreProvider provider) {
        sInstance = new DataModelSLPF(provider);
    }

    public static synchronized DataModelSLPF getInstance() {
        return sInstance;
    }

    /**
     * The device with that id, or null when it has no row and is not this device.
     */
    public DeviceSLPF getDeviceById(final long id) {
        ContentValues row = null;
        final Cursor cursor = mProvider.query(CloudGatewayMediaStore.Device.getDeviceEntryUri(id), null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    row = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, row);
                }
            } finally {
                cursor.close();
            }
        }
        if (row == null && id != LOCAL_DEVICE_ID) {
            mDevices.remove(id);
            return null;
        }

        final DeviceSLPF device = mDevices.computeIfAbsent(id, DeviceSLPF::new);
        if (row != null) {
            device.setValues(row);
        }
        return device;
    }
}
