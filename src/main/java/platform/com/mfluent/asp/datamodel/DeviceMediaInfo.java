package platform.com.mfluent.asp.datamodel;

/**
 * The devices: table DEVICES. Deleting a device deletes its FILES rows too (a trigger of the table).
 */
public class DeviceMediaInfo extends MediaInfo {

    private static final DeviceMediaInfo sInstance = new DeviceMediaInfo();

    public static DeviceMediaInfo getInstance() {
        return sInstance;
    }

    @Override
    protected String getTableName() {
        return "DEVICES";
    }

    @Override
    protected String getContentPath() {
        return "device";
    }

    @Override
    protected String getDeviceIdColumn() {
        return "_id";
    }
}
