/*
 * Defines the data service's named operations and how each one drives the shared DataApiImpl.
 * Several operations use the base request behaviour unchanged. Others override execute to chain or
 * repeat calls: upload-token runs a check request first and then uploads chunk by chunk, the two
 * list operations page until no offset is left, and download and delete split their records into
 * batches. The ApiContext passed in is shared, mutable state: inner listeners write offsets,
 * ranges and URLs into apiParams or contentParam, and the do-while loops read those same fields to
 * decide whether to send another request. The loops therefore rely on each callback having run
 * before api.download or api.upload returns.
 */
package com.samsung.android.sdk.scloud.api.data;

import android.content.ContentValues;

import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.Api;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ApiControl;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.util.ContentValueUtil;
import com.samsung.android.sdk.scloud.util.LOG;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataApiControlImpl extends ApiControl.AbstractApiControl {
    private static final String TAG = DataApiControlImpl.class.getSimpleName();

    private static final String INIT_TIME = "init_time";

    /**
     * Upper limit of 10 * 1024 * 1024 = 10,485,760 for DELETE batches, compared against a running
     * count of JSON string characters, not encoded bytes.
     */
    private static final long MAX_UPLOAD_JSON = 10 * 1024 * 1024;
    /**
     * Caps how many record ids go into one DOWNLOAD request and how many records go into one
     * DELETE batch.
     */
    private static final int MAX_KEY_GET_COUNT = 500;

    private final Api api;

    public DataApiControlImpl() {
        // One DataApiImpl holds every job; each operation below reaches it through api, and getApi
        // returns the same instance.
        api = new DataApiImpl();

        add(new CreateRequest("UPLOAD"));

        add(new CreateRequest("UPLOAD_TOKEN") {
            @Override
            public void execute(final ApiContext apiContext, final Listeners listeners) throws SamsungCloudException {
                // The name is switched so that api.download at the end of this method runs the
                // UPLOAD_CHECK job, which DataApiImpl registers as a download; it is set back to
                // UPLOAD_TOKEN before uploading.
                apiContext.name = "UPLOAD_CHECK";
                final Listeners uploadCheckListener = new Listeners();
                uploadCheckListener.networkStatusListener = listeners.networkStatusListener;
                uploadCheckListener.progressListener = listeners.progressListener;
                uploadCheckListener.responseListener = new ResponseListener<ContentValues>() {
                    @Override
                    public void onResponse(final ContentValues response) throws SamsungCloudException {
                        // Quota check example: free 100 and size 250 throws QUOTA_FULL before any
                        // upload is sent; when the response has no free key, the check is skipped.
                        if (response.containsKey("free")) {
                            long free = ContentValueUtil.getAsLong("free", response);
                            long size = ContentValueUtil.getAsLong("size", apiContext.contentParam);
                            if (free < size) {
                                throw new SamsungCloudException(SamsungCloudException.Message.QUOTA_FULL, SamsungCloudException.Code.QUOTA_FAIL);
                            }
                        }

                        if (response.containsKey("url")) {
                            apiContext.name = "UPLOAD_TOKEN";
                            // This replaces the caller's apiParams entirely, so the upload
                            // requests carry only the url given by the check response.
                            apiContext.apiParams = new ContentValues();
                            apiContext.apiParams.put("url", response.getAsString("url"));

                            final Listeners uploadListener = new Listeners();
                            uploadListener.progressListener = listeners.progressListener;
                            uploadListener.networkStatusListener = listeners.networkStatusListener;
                            uploadListener.responseListener = new ResponseListener<ContentValues>() {
                                @Override
                                public void onResponse(final ContentValues response) throws SamsungCloudException {
                                    // For a range such as 0-1023/4096, splitting on "-" and then
                                    // on "/" stores range_start "1023" and total_size "4096" as
                                    // strings; range_start takes the end of the reported range.
                                    if (response.containsKey("content_range")) {
                                        String range = response.getAsString("content_range");
                                        if (range != null) {
                                            String[] rangeSplits = range.split("-");
                                            if (rangeSplits.length > 1) {
                                                String[] splits = rangeSplits[1].split("/");
                                                apiContext.contentParam.put("range_start", splits[0]);
                                                apiContext.contentParam.put("total_size", splits[1]);
                                            }
                                        }
                                        // The server's url replaces the previous one, so the next
                                        // loop pass uploads to the address returned for the
                                        // following chunk.
                                        apiContext.apiParams.put("url", response.getAsString("url"));
                                    } else {
                                        // Removing range_start is what ends the upload loop below;
                                        // total_size is removed along with it.
                                        apiContext.contentParam.remove("range_start");
                                        apiContext.contentParam.remove("total_size");
                                    }

                                    // The caller's listener receives the response from every
                                    // upload pass, not just the last one.
                                    listeners.responseListener.onResponse(response);
                                }

                                @Override
                                public void onError(final long rcode, final ContentValues cv) throws SamsungCloudException {
                                }
                            };

                            // keep uploading while the server reports a partial range
                            do {
                                // The body runs at least once, so one upload is always sent after
                                // a url arrives.
                                api.upload(apiContext, uploadListener);
                            } while (apiContext.contentParam.containsKey("range_start"));
                        }

                        if (response.containsKey("rcode")) {
                            Long rcode = response.getAsLong("rcode");
                            // When rcode is 100001, no upload result is forwarded; instead
                            // progress is reported as size of size and the caller receives
                            // contentParam, not the server response.
                            if (rcode != null && rcode == 100001L) {
                                if (listeners.progressListener != null) {
                                    long size = apiContext.contentParam.getAsLong("size");
                                    listeners.progressListener.onProgress(size, size);
                                }
                                if (listeners.responseListener != null) {
                                    listeners.responseListener.onResponse(apiContext.contentParam);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(final long rcode, final ContentValues cv) throws SamsungCloudException {
                    }
                };

                // All of the quota, upload and completion handling runs inside this check
                // request's response callback.
                api.download(apiContext, uploadCheckListener);
            }
        });

        add(new ReadRequest("LIST_FOR_DECORATOR") {
            @Override
            public void execute(final ApiContext apiContext, final Listeners listeners) throws SamsungCloudException {
                // This accumulator lives across all pages; each page appends its records, and its
                // meta replaces the meta of earlier pages.
                final JsonObject jsonObject = new JsonObject();
                jsonObject.add("records", new JsonArray());
                final Listeners listListeners = new Listeners();
                listListeners.networkStatusListener = listeners.networkStatusListener;
                listListeners.progressListener = listeners.progressListener;
                listListeners.responseListener = new ResponseListener<JsonObject>() {
                    @Override
                    public void onResponse(final JsonObject response) throws SamsungCloudException {
                        JsonObject jsonMeta = response.get("meta").getAsJsonObject();
                        JsonArray jsonArray = jsonObject.getAsJsonArray("records");
                        if (jsonArray != null) {
                            jsonArray.addAll(response.get("records").getAsJsonArray());
                        }

                        jsonObject.add("meta", jsonMeta);

                        // Copying next_offset into apiParams makes the next request fetch the
                        // following page; removing offset stops the loop.
                        if (jsonMeta.has("next_offset")) {
                            apiContext.apiParams.put("offset", jsonMeta.get("next_offset").getAsString());
                        } else {
                            apiContext.apiParams.remove("offset");
                        }
                    }

                    @Override
                    public void onError(final long rcode, final ContentValues cv) throws SamsungCloudException {

                    }
                };

                // If the caller already put an offset in apiParams, the first page starts there
                // rather than at the beginning.
                do {
                    api.download(apiContext, listListeners);
                } while (apiContext.apiParams.containsKey("offset"));

                // The caller gets a single object holding the records of every page and the meta
                // of the last page.
                listeners.responseListener.onResponse(jsonObject);
            }
        });

        add(new ReadRequest("LIST") {
            @Override
            public void execute(final ApiContext apiContext, final Listeners listeners) throws SamsungCloudException {
                // Pages are merged by key, so a key repeated on a later page overwrites the
                // earlier value.
                final Map<String, ContentValues> responseMap = new HashMap<>();
                // offsetCV is the loop flag, kept apart from apiParams; it is cleared at the start
                // of every page, so the loop continues only when that page sets offset again.
                final ContentValues offsetCV = new ContentValues();
                final ContentValues initializedTime = new ContentValues();

                // This is the baseline that each page's server init_time is compared against; it
                // can rise during the loop.
                initializedTime.put(INIT_TIME, apiContext.apiParams.getAsLong("init_timestamp"));

                final Listeners listListeners = new Listeners();
                listListeners.progressListener = listeners.progressListener;
                listListeners.responseListener = new ResponseListener<Map<String, ContentValues>>() {
                    @Override
                    public void onResponse(final Map<String, ContentValues> response) throws SamsungCloudException {
                        responseMap.putAll(response);

                        offsetCV.clear();

                        Long localInitTime = ContentValueUtil.getAsLong(INIT_TIME, initializedTime);
                        Long serverInitTime = ContentValueUtil.getAsLong(INIT_TIME, response.get(INIT_TIME));

                        if (LOG.isLogEnabled()) {
                            LOG.d(TAG, "localInitTime = " + localInitTime + ", serverInitTime = " + serverInitTime);
                        }

                        // Both values are unboxed and must be non-null. A newer server time
                        // discards every record gathered so far, raises the baseline and forces
                        // one more pass, from the first page, with include_own_changes set.
                        if (serverInitTime > localInitTime) {
                            responseMap.clear();
                            apiContext.apiParams.remove("offset");

                            initializedTime.put(INIT_TIME, serverInitTime);

                            apiContext.apiParams.put("include_own_changes", true);
                            // Only the presence of the offset key matters to the loop; the value
                            // "true" is just a marker.
                            offsetCV.put("offset", "true");
                        } else if (response.containsKey("offset")) {
                            // The server's offset entry arrives inside the page map; it is taken
                            // out of the results, and its values go into apiParams for the next
                            // request and into offsetCV to keep the loop going.
                            ContentValues tempCV = responseMap.get("offset");
                            responseMap.remove("offset");
                            offsetCV.putAll(tempCV);
                            apiContext.apiParams.putAll(tempCV);
                        }
                    }

                    @Override
                    public void onError(final long rcode, final ContentValues cv) throws SamsungCloudException {
                    }
                };

                do {
                    api.download(apiContext, listListeners);
                } while (offsetCV.containsKey("offset"));

                // The caller gets every page merged into one map, without the offset entry.
                listeners.responseListener.onResponse(responseMap);
            }
        });

        add(new ReadRequest("LIST_WITHOUT_PAGING") {
            @Override
            public void execute(ApiContext apiContext, final Listeners listeners) throws SamsungCloudException {
                // Reuses the LIST_FOR_DECORATOR job for exactly one request with no offset
                // handling, so the caller receives only the single page the server returns,
                // unmodified.
                apiContext.name = "LIST_FOR_DECORATOR";
                final Listeners listListeners = new Listeners();
                listListeners.networkStatusListener = listeners.networkStatusListener;
                listListeners.progressListener = listeners.progressListener;
                listListeners.responseListener = new ResponseListener<JsonObject>() {
                    @Override
                    public void onResponse(final JsonObject response) throws SamsungCloudException {
                        listeners.responseListener.onResponse(response);
                    }

                    @Override
                    public void onError(final long rcode, final ContentValues cv) throws SamsungCloudException {

                    }
                };

                api.download(apiContext, listListeners);
            }
        });

        add(new ReadRequest("DOWNLOAD") {
            @Override
            public void execute(final ApiContext apiContext, final Listeners listeners) throws SamsungCloudException {
                final Map<String, ContentValues> responseMap = new HashMap<>();
                // Only the keys of this map, the record ids, are used; the order of the iteration
                // below is whatever the HashMap gives.
                responseMap.putAll(apiContext.contentParams);

                StringBuilder itemSb = new StringBuilder();
                int count = 0;

                for (String record_id : responseMap.keySet()) {
                    LOG.i(TAG, "[DOWNLOAD][record_id]:" + record_id);

                    // Ids are joined with a leading comma, which substring(1) strips off; with
                    // 1,234 ids, the requests carry 500, then 500, then the remaining 234 from the
                    // block after the loop.
                    itemSb.append(',').append(record_id);
                    ++count;

                    if (count >= MAX_KEY_GET_COUNT) {
                        apiContext.apiParams.put("record_id", itemSb.substring(1));
                        // The caller's own listeners go to every batch, so results reach them one
                        // batch at a time with no merging here.
                        api.download(apiContext, listeners);

                        itemSb.setLength(0);
                        count = 0;
                    }
                }

                if (count > 0) {
                    apiContext.apiParams.put("record_id", itemSb.substring(1));
                    api.download(apiContext, listeners);
                }
            }
        });

        add(new ReadRequest("DOWNLOAD_FILE"));
        add(new ReadRequest("GET_REFERENCES_LIST"));
        add(new ReadRequest("GET_REFERENCE_SPECIFIC"));

        add(new DeleteRequest("DELETE") {
            @Override
            public void execute(final ApiContext apiContext, final Listeners listeners) throws SamsungCloudException {
                JsonArray jsonArr = new JsonArray();
                // The size counter starts at 20 and is reset to 20 after each batch is sent.
                long total = 20;
                int count = 0;

                Collection<ContentValues> values = apiContext.contentParams.values();
                Iterator<ContentValues> iterator = values.iterator();
                ContentValues apiParams = apiContext.apiParams;

                while (iterator.hasNext()) {
                    ContentValues value = iterator.next();

                    try {
                        JsonObject json = new JsonObject();
                        json.addProperty("record_id", DataApiContract.getKey(value));
                        // The property name for the timestamp comes from the caller's modifyTime
                        // param, not from a fixed key.
                        json.addProperty(apiParams.getAsString("modifyTime"), DataApiContract.getTimeStamp(value));

                        total += json.toString().length();

                        // The limits are checked before the current record is added, so a full
                        // batch is sent without it and the record starts the next batch; the 501st
                        // record, for example, sends the first 500 records.
                        if (total >= MAX_UPLOAD_JSON || count >= MAX_KEY_GET_COUNT) {
                            JsonObject deleteItems = new JsonObject();
                            deleteItems.add("records", jsonArr);
                            // Each batch overwrites the deleteItems string left by the previous
                            // batch in the shared apiParams.
                            apiContext.apiParams.put("deleteItems", deleteItems.toString());
                            api.delete(apiContext, listeners);

                            jsonArr = new JsonArray();
                            total = 20;
                            count = 0;
                        }

                        jsonArr.add(json);
                        ++count;

                        if (LOG.isLogEnabled()) {
                            LOG.d(TAG, "[DELETE][payload][" + count + "][" + json + "]");
                        }
                    } catch (JsonIOException e) {
                        // Gson's JsonIOException is rethrown as a SamsungCloudException with
                        // BAD_JSON_FORMAT, which stops the remaining batches.
                        throw new SamsungCloudException(e, SamsungCloudException.Code.BAD_JSON_FORMAT);
                    }
                }

                try {
                    // Sends the records left over after the loop; when contentParams is empty, no
                    // delete request is made.
                    if (jsonArr.size() > 0) {
                        JsonObject deleteItems = new JsonObject();
                        deleteItems.add("records", jsonArr);
                        apiContext.apiParams.put("deleteItems", deleteItems.toString());
                        api.delete(apiContext, listeners);
                    }
                } catch (JsonIOException e) {
                    throw new SamsungCloudException(e, SamsungCloudException.Code.BAD_JSON_FORMAT);
                }
            }
        });

        add(new DeleteRequest("INITIALIZE_TABLE"));
    }

    /**
     * Hands the DataApiImpl built in the constructor to the AbstractApiControl base.
     */
    @Override
    protected Api getApi() { return api; }
}
