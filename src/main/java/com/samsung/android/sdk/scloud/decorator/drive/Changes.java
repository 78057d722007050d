/*
 * Reads the drive change feed. getChangePoint fetches a starting change point, and list and
 * listWithoutPaging read the changes since such a point through the shared ApiControl, optionally
 * leaving out changes made by this device. Each call builds its own ApiContext and listener. The
 * result is whatever the listener stored during the apiControl.read call, taken once read returns.
 * list makes one request, while listWithoutPaging returns a list carrying a reader that continues
 * from the last offset.
 */
package com.samsung.android.sdk.scloud.decorator.drive;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ApiControl;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.decorator.PageReader;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.listeners.NetworkStatusListener;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.util.LOG;

public final class Changes {

    private static final String TAG = Changes.class.getSimpleName();

    private ApiControl apiControl = null;
    private SContext scontext = null;

    public Changes(SContext scontext, ApiControl apiControl) {
        this.scontext = scontext;
        this.apiControl = apiControl;
    }

    public String getChangePoint() throws SamsungCloudException {
        return getChangePoint(null);
    }

    public String getChangePoint(NetworkStatusListener networkStatusListener)
            throws SamsungCloudException {
        LOG.i(TAG, "getChangePoint(" + networkStatusListener + ")");
        ApiContext apiContext = new ApiContext();
        // A one-element array lets the anonymous listener, which can only capture effectively
        // final locals, hand the value back. It stays null if onResponse is not called before read
        // returns.
        final String[] changePoint = new String[1];

        apiContext.scontext = scontext;
        apiContext.name = "GET_START_CHANGE_POINT";

        Listeners listeners = new Listeners();
        listeners.responseListener = new ResponseListener<String>() {
            @Override
            public void onResponse(String response) throws SamsungCloudException {
                changePoint[0] = response;
            }

            @Override
            public void onError(long error, ContentValues errorItem) throws SamsungCloudException {
            }
        };
        listeners.networkStatusListener = networkStatusListener;

        apiControl.read(apiContext, listeners);
        return changePoint[0];
    }

    /**
     * These overloads default excludeChangedByThisDevice to false and the listener to null.
     */
    public DriveFileList list(String startChangePoint) throws SamsungCloudException {
        return list(startChangePoint, false, null);
    }

    public DriveFileList list(String startChangePoint, NetworkStatusListener networkStatusListener)
            throws SamsungCloudException {
        return list(startChangePoint, false, networkStatusListener);
    }

    public DriveFileList list(String startChangePoint, boolean excludeChangedByThisDevice) throws SamsungCloudException {
        return list(startChangePoint, excludeChangedByThisDevice, null);
    }

    public DriveFileList list(String startChangePoint, boolean excludeChangedByThisDevice,
            NetworkStatusListener networkStatusListener)
            throws SamsungCloudException {
        LOG.i(TAG, "list(" + startChangePoint + ", " + excludeChangedByThisDevice + ")");
        // Checks the change point before any request is built.
        VerifyParam.checkValidParamForGetChange(startChangePoint);

        // An anonymous subclass of Result runs the request in its instance initializer, and its
        // driveFileList field is returned. The returned list has no page reader, so calling next
        // on it throws.
        return new Result() {
            {
                ApiContext apiContext = new ApiContext();
                apiContext.scontext = scontext;
                apiContext.name = "GET_CHANGE";
                apiContext.apiParams = new ContentValues();
                apiContext.apiParams.put("startChangePoint", startChangePoint);
                // excludeOwnChanges is added only when true. With false it is left out of the
                // request rather than sent as false.
                if (excludeChangedByThisDevice) {
                    apiContext.apiParams.put("excludeOwnChanges", true);
                }

                Listeners listeners = new Listeners();
                listeners.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) throws SamsungCloudException {
                        // If no response arrives before read returns, driveFileList stays null and
                        // list returns null.
                        driveFileList = response;
                    }

                    @Override
                    public void onError(long error, ContentValues errorItem) throws SamsungCloudException {
                    }
                };
                listeners.networkStatusListener = networkStatusListener;

                apiControl.read(apiContext, listeners);
            }
        }.driveFileList;
    }

    public DriveFileList listWithoutPaging(String startChangePoint) throws SamsungCloudException {
        return listWithoutPaging(startChangePoint, false, null);
    }

    public DriveFileList listWithoutPaging(String startChangePoint, NetworkStatusListener networkStatusListener)
            throws SamsungCloudException {
        return listWithoutPaging(startChangePoint, false, networkStatusListener);
    }

    public DriveFileList listWithoutPaging(String startChangePoint, boolean excludeChangedByThisDevice)
            throws SamsungCloudException {
        return listWithoutPaging(startChangePoint, excludeChangedByThisDevice, null);
    }

    public DriveFileList listWithoutPaging(String startChangePoint, boolean excludeChangedByThisDevice,
            NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "listWithoutPaging(" + startChangePoint + ", " + excludeChangedByThisDevice + ", " + networkStatusListener + ")");
        VerifyParam.checkValidParamForGetChange(startChangePoint);

        // Final and shared with the reader below. The listener rewrites its name and offset, so
        // each later read starts where the previous page ended.
        final ApiContext apiContext = new ApiContext();
        apiContext.scontext = scontext;
        apiContext.name = "GET_CHANGE";
        apiContext.apiParams = new ContentValues();
        apiContext.apiParams.put("startChangePoint", startChangePoint);
        if (excludeChangedByThisDevice) {
            apiContext.apiParams.put("excludeOwnChanges", true);
        }

        // read builds a new empty list that holds this reader, then fills it from the response.
        // Calling next on that result runs read again with the updated context and returns a new
        // list for the next page, rather than adding to the old one.
        PageReader<DriveFileList> reader = new PageReader<DriveFileList>() {

            @Override
            public DriveFileList read() throws SamsungCloudException {
                Result result = new Result();

                result.driveFileList = new DriveFileList(this);
                Listeners listeners = new Listeners();
                listeners.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) {
                        // After the first response, the API name switches from GET_CHANGE to
                        // GET_CHANGE_WITHOUT_PAGING and the server's nextOffset is stored for the
                        // next request. For example, a first reply with nextOffset "abc" makes the
                        // following read send GET_CHANGE_WITHOUT_PAGING with nextOffset "abc".
                        apiContext.name = "GET_CHANGE_WITHOUT_PAGING";
                        apiContext.apiParams.put("nextOffset", response.getNextOffset());
                        // addAll also copies the response's nextOffset, nextChangePoint and server
                        // time into the returned list, which is what makes hasNext work on it.
                        result.driveFileList.addAll(response);
                    }

                    @Override
                    public void onError(long error, ContentValues errorItem) throws SamsungCloudException {
                        // Errors here go to the default listener's onError.
                        ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(error, errorItem);
                    }
                };
                listeners.networkStatusListener = networkStatusListener;

                apiControl.read(apiContext, listeners);
                return result.driveFileList;
            }
        };

        return reader.read();
    }

    /**
     * A mutable holder: a local holding it is effectively final, yet anonymous classes can still
     * assign its field.
     */
    private static class Result {
        DriveFileList driveFileList;
    }
}
