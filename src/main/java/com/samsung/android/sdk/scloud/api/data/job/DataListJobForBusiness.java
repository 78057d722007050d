/*
 * Lists a table's records and reduces each one to an id, a sync time and a deleted flag.
 * createRequest stores the caller's modifyTime param in tableModifyTime and then lets
 * DataListJobImpl build the request. handleStream runs later on the same instance and reads each
 * record's time from the field with that name. The result map goes to the response listener keyed
 * by record_id, plus offset, init_time and next_synctime entries taken from the reply's meta.
 */
package com.samsung.android.sdk.scloud.api.data.job;

import android.content.ContentValues;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.api.data.DataApiContract;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataListJobForBusiness extends DataListJobImpl {

    private static final String TAG = DataListJobForBusiness.class.getSimpleName();

    private static final String INIT_TIME = "init_time";
    private static final String NEXT_SYNC_TIME = "next_synctime";
    private static final String NEXT_KEY = "next_offset";

    /**
     * Set on each call to createRequest and read in handleStream, so createRequest must run first
     * on the same instance.
     */
    private String tableModifyTime = null;

    public DataListJobForBusiness(HttpRequest.Method method, String apiName, String apiPath) {
        super(method, apiName, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext context, Listeners listeners) throws SamsungCloudException {
        tableModifyTime = context.apiParams.getAsString("modifyTime");
        return super.createRequest(context, listeners);
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> headers, InputStream responseStream) throws SamsungCloudException {

        Map<String, ContentValues> responseMap = new HashMap<>();
        Response response = consume(responseStream);

        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }
        ContentValues time = new ContentValues();
        ContentValues init_time = new ContentValues();
        ContentValues offsetContentValues = new ContentValues();

        JsonObject jsonObject = response.toJson();
        JsonArray recordArray = jsonObject.get("records").getAsJsonArray();
        Iterator<JsonElement> recordIterator = recordArray.iterator();
        while (recordIterator.hasNext()) {
            JsonElement jsonElement = recordIterator.next();
            String record_id;
            // Stays 0 when the record lacks the modify-time field.
            long lastSyncTime = 0;
            boolean isDeleted = false;

            JsonObject jsonInnerObject = (JsonObject) jsonElement;
            record_id = jsonInnerObject.get("record_id").getAsString();

            // Records without that field keep lastSyncTime 0; isDeleted stays false unless
            // meta.deleted is present.
            if (jsonInnerObject.has(tableModifyTime)) {
                lastSyncTime = jsonInnerObject.get(tableModifyTime).getAsLong();
            }

            JsonObject recordsMetaObj = jsonInnerObject.get("meta").getAsJsonObject();
            if (recordsMetaObj.has("deleted")) {
                isDeleted = recordsMetaObj.get("deleted").getAsBoolean();
            }

            // Record entries share this map with the offset, init_time and next_synctime keys,
            // which are put afterwards.
            responseMap.put(record_id, DataApiContract.createDataItem(record_id, 0, lastSyncTime, isDeleted));
        }

        if (jsonObject.has("meta")) {
            JsonObject metaObj = jsonObject.get("meta").getAsJsonObject();

            if (metaObj.has(NEXT_KEY)) {
                // offset is added only when the server sends next_offset, which signals that
                // another page can be requested.
                offsetContentValues.put("offset", metaObj.get(NEXT_KEY).getAsString());
                responseMap.put("offset", offsetContentValues);
            }

            // time starts empty, so updateLastSyncTime compares against 0; e.g. a synced_timestamp
            // of 1700 is stored, while 0 leaves next_synctime unset.
            updateLastSyncTime(time, metaObj.get("synced_timestamp").getAsLong());
            if (metaObj.has("init_timestamp")) {
                init_time.put(INIT_TIME, metaObj.get("init_timestamp").getAsLong());
            } else {
                // A missing init_timestamp is reported as 0 so the entry is always present when
                // meta exists.
                init_time.put(INIT_TIME, 0L);
            }
            responseMap.put(INIT_TIME, init_time);
            responseMap.put(NEXT_SYNC_TIME, time);
        }
        request.getResponseListener().onResponse(responseMap);
    }

    /**
     * Keeps the larger of the stored next_synctime (0 when absent) and the given time; e.g. stored
     * 50 and given 40 keeps 50, while given 60 replaces it.
     */
    private void updateLastSyncTime(ContentValues time, long itemLastSyncTime) {
        Long nextSyncTime = time.getAsLong(NEXT_SYNC_TIME);
        if (nextSyncTime == null) {
            nextSyncTime = 0L;
        }
        if (itemLastSyncTime > nextSyncTime) {
            time.put(NEXT_SYNC_TIME, itemLastSyncTime);
        }
    }

}
