package com.samsung.android.sdk.scloud.decorator.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The records an upload or delete failed on, read from the "records" array of the server's answer.
 * Empty, never null, when nothing failed.
 */
public class FailRecordList {
    public List<FailRecord> failRecordList = new ArrayList<>();

    public FailRecordList(JsonObject response) {
        if (response.has("records")) {
            Gson gson = new Gson();
            for (JsonElement element : response.getAsJsonArray("records")) {
                failRecordList.add(gson.fromJson(element, FailRecord.class));
            }
        }
    }
}
