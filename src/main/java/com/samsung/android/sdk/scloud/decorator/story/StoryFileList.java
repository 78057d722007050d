/*
 * StoryFileList converts one JSON reply into a typed list. Each element of the required "list"
 * array is mapped by Gson to responseClass, and the optional "count" and "serverTimestamp" members
 * are copied when present and stay 0 otherwise.
 */
package com.samsung.android.sdk.scloud.decorator.story;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.util.LOG;

import java.util.ArrayList;
import java.util.List;

public class StoryFileList<T> {
    private static final String TAG = StoryFileList.class.getSimpleName();
    private List<T> storyFileList = new ArrayList<>();
    private int count;
    private long serverTimestamp;
    private Class responseClass;

    public StoryFileList(Class responseClass, JsonObject json) {
        Gson gson = new Gson();
        this.responseClass = responseClass;
        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "json : " + json.toString());
        }
        // A reply with no "list" member fails here with NullPointerException, because
        // JsonObject.get returns null for a missing key.
        JsonArray recordArray = json.get("list").getAsJsonArray();
        for (int i = 0; i < recordArray.size(); i++) {
            if (LOG.isLogEnabled()) {
                LOG.d(TAG, "recordArray: " + recordArray.get(i));
            }
            // The cast to T is unchecked. Each element is actually an instance of responseClass.
            storyFileList.add((T) gson.fromJson(recordArray.get(i), responseClass));
        }

        if (json.has("count")) {
            // count comes from the server, not from the list size, so the two values can differ.
            count = json.get("count").getAsInt();
            if (LOG.isLogEnabled()) {
                LOG.d(TAG, "COUNT : " + count);
            }
        }

        if (json.has("serverTimestamp")) {
            serverTimestamp = json.get("serverTimestamp").getAsLong();
            if (LOG.isLogEnabled()) {
                LOG.d(TAG, "SERVER_TIMESTAMP : " + serverTimestamp);
            }
        }
    }

    /**
     * Returns the internal list itself, so changes made by a caller are visible to later calls.
     */
    public List<T> getItems() {
        return storyFileList;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public int getCount() {
        return count;
    }


}
