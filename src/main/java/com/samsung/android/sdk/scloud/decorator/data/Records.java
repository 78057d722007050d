/*
 * Holds one page of cloud records, in one of three modes chosen by the constructor. In-memory mode
 * parses a JSON response into a list of responseClass objects plus paging metadata. File mode
 * streams a downloaded JSON file through android.util.JsonReader on each lookup. Pager mode only
 * forwards next() to a PageReader. In file mode each array element is rebuilt as a Gson JsonObject
 * by toJsonObject/toJsonArray and then converted with Gson. hasNext() depends on next_offset from
 * the response's "meta" object.
 */
package com.samsung.android.sdk.scloud.decorator.data;

import android.content.Context;
import android.util.JsonReader;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.decorator.PageReader;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Records<T> {
    public Context context;
    private String downloadPath;
    private List<T> records = new ArrayList<>();
    /**
     * Set only when the response contained "meta"; the three metadata getters below read it
     * directly, so call them only in that case.
     */
    private Meta meta;
    private String nextOffset;
    private Class responseClass;
    private PageReader<Records> pageReader;

    /**
     * Gson fills these by field name, so the names must match the JSON keys of the "meta" object
     * exactly.
     */
    public static class Meta{
        private int table_ver;
        private long init_timestamp;
        private long synced_timestamp;
        private String next_offset;
    }

    /**
     * The response must contain a "records" array. Each element is converted to responseClass with
     * Gson and stored through an unchecked cast to T.
     */
    Records(Context context, JsonObject response, Class responseClass) {
        this.context = context;
        Gson gson = new Gson();
        this.responseClass = responseClass;

        JsonArray recordArray = response.get("records").getAsJsonArray();
        for (int i = 0; i < recordArray.size(); i++) {
            LOG.d("[SCSDK]", "recordArray: " + recordArray.get(i));
            records.add((T) gson.fromJson(recordArray.get(i), this.responseClass));
        }
        if(response.has("meta")) {
            meta = gson.fromJson(response.get("meta").getAsJsonObject(), Meta.class);
            nextOffset = meta.next_offset;
        }
    }

    /**
     * File mode: the records list stays empty, and get, getAll and has read downloadPath again on
     * every call.
     */
    Records(Context context, String downloadPath, Class responseClass) {
        this.context = context;
        this.downloadPath = downloadPath;
        this.responseClass = responseClass;
    }

    /**
     * Only the pager is set; context, responseClass and downloadPath remain null.
     */
    Records(PageReader<Records> pageReader) {
        this.pageReader = pageReader;
    }

    /**
     * Appends to the existing list rather than replacing it, so calling this twice with two pages
     * gives both pages' records. meta and nextOffset change only when the new response has "meta".
     */
    void set(Context context, JsonObject response, Class responseClass) {
        this.context = context;
        Gson gson = new Gson();
        this.responseClass = responseClass;

        JsonArray recordArray = response.get("records").getAsJsonArray();
        for (int i = 0; i < recordArray.size(); i++) {
            records.add((T) gson.fromJson(recordArray.get(i), this.responseClass));
        }
        if(response.has("meta")) {
            meta = gson.fromJson(response.get("meta").getAsJsonObject(), Meta.class);
            nextOffset = meta.next_offset;
        }
    }

    /**
     * Returns the internal list itself, not a copy, so changes made by the caller show up in this
     * object.
     */
    public List<T> getIdList() {
        LOG.d("[SCSDK]", "records size: " + records.size() + " record.contain: " + records.contains("SPECIALHAN11"));
        return records;
    }

    /**
     * This method-level T hides the class's T; the result type is inferred at the call site. The
     * file is scanned from the start, and the first record whose "record_id" equals key is
     * converted and returned. If that conversion throws, the error is printed and the scan
     * continues with later records. If nothing matches, the result is null.
     */
    public <T> T get(String key) throws SamsungCloudException {
        T result = null;
        Gson gson = new Gson();
        try (   FileInputStream stream = new FileInputStream(this.downloadPath);
                JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"))) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Any other top-level key, such as "meta", is skipped whole with skipValue.
                if (name.equals("records")) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        JsonObject jsonObject = toJsonObject(reader);
                        String record_id = jsonObject.get("record_id").getAsString();
                        if(record_id.equals(key)) {
                            try {
                                result = gson.fromJson(jsonObject, (Class<T>)this.responseClass);
                                return result;
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
        } catch (IOException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }
        return result;
    }

    /**
     * Loads every record of the file into memory; a record that Gson fails to convert is left out,
     * and the rest are still returned.
     */
    public List<T> getAll() throws SamsungCloudException {
        Gson gson = new Gson();
        List<T> result = new ArrayList<>();
        try (   FileInputStream stream = new FileInputStream(this.downloadPath);
                JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"))) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("records")) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        JsonObject jsonObject = toJsonObject(reader);
                        try {
                            result.add(gson.fromJson(jsonObject, (Class<T>) this.responseClass));
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
        } catch (IOException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }
        return result;
    }

    /**
     * Costs a full get(): it parses the file up to the match, or to the end when there is no
     * match.
     */
    public boolean has(String key) throws SamsungCloudException {
        if(get(key) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds one object token by token. "name" keeps the last key that was read, and the next
     * value is stored under it. Nested arrays and objects recurse. Any failure inside the loop is
     * rewrapped with Code.EXCEPTION, and an IOException from beginObject or endObject uses
     * Code.IO_EXCEPTION.
     */
    private JsonObject toJsonObject(JsonReader reader) throws SamsungCloudException {
        JsonObject jsonObject = new JsonObject();
        String name = "";
        boolean isEnd = false;
        try {
            reader.beginObject();
            while (reader.hasNext() && !isEnd) {
                try {
                    switch (reader.peek()) {
                        case NAME:
                            name = reader.nextName();
                            break;
                        case STRING: {
                            String value = reader.nextString();
                            jsonObject.addProperty(name, value);
                            break;
                        }
                        case NUMBER: {
                            // Reading the number as text and converting it with BigDecimal keeps
                            // precision; for example, 12345678901234567890 stays exact instead of
                            // becoming a double.
                            String value = reader.nextString();
                            jsonObject.addProperty(name, new BigDecimal(value));
                            break;
                        }
                        case BOOLEAN: {
                            boolean value = reader.nextBoolean();
                            jsonObject.addProperty(name, value);
                            break;
                        }
                        case NULL: {
                            reader.nextNull();
                            // Gson's JsonObject.add stores a null value as JsonNull, so the key
                            // survives into the converted object.
                            jsonObject.add(name, null);
                            break;
                        }
                        case BEGIN_ARRAY:
                            jsonObject.add(name, toJsonArray(reader));
                            break;
                        case BEGIN_OBJECT:
                            jsonObject.add(name, toJsonObject(reader));
                            break;
                        case END_OBJECT:
                            isEnd = true;
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } catch(Exception e) {
                    throw new SamsungCloudException(e, SamsungCloudException.Code.EXCEPTION);
                }
            }
            reader.endObject();
        } catch (IOException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }
        return jsonObject;
    }

    /**
     * Array counterpart of toJsonObject, following the same number and null rules; every failure,
     * I/O included, is wrapped with Code.EXCEPTION.
     */
    private JsonArray toJsonArray(JsonReader reader) throws SamsungCloudException {
        JsonArray array = new JsonArray();
        boolean isEnd = false;
        try {
            reader.beginArray();
            while (reader.hasNext() && !isEnd) {
                switch (reader.peek()) {
                    case BEGIN_ARRAY:
                        array.add(toJsonArray(reader));
                        break;
                    case END_ARRAY:
                        isEnd = true;
                        break;
                    case BEGIN_OBJECT:
                        array.add(toJsonObject(reader));
                        break;
                    case END_OBJECT:
                        break;
                    case NAME:
                        break;
                    case STRING:
                        array.add(reader.nextString());
                        break;
                    case NUMBER:
                        array.add(new BigDecimal(reader.nextString()));
                        break;
                    case BOOLEAN:
                        array.add(reader.nextBoolean());
                        break;
                    case NULL:
                        reader.nextNull();
                        array.add(JsonNull.INSTANCE);
                        break;
                    case END_DOCUMENT:
                        break;
                    default:
                        break;
                }
            }
            reader.endArray();
        } catch(Exception e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.EXCEPTION);
        }
        return array;
    }

    /**
     * Requires that meta was parsed from the response.
     */
    public int getTableVersion() {
        return meta.table_ver;
    }

    public long getInitTimeStamp() {
        return meta.init_timestamp;
    }

    public long getSyncedTimestamp() {
        return meta.synced_timestamp;
    }

    String getNextOffset() {
        return nextOffset;
    }

    /**
     * Another page exists only when next_offset is non-null and non-empty; for example, "" or a
     * missing "meta" gives false.
     */
    public boolean hasNext() {
        boolean hasNext = true;
        if(nextOffset == null || nextOffset.equals("")) {
            hasNext = false;
        }
        return hasNext;
    }

    /**
     * Works only for instances built with the PageReader constructor; any other instance throws at
     * once.
     */
    public Records next() throws SamsungCloudException {
        if(pageReader == null) {
            throw new SamsungCloudException("next() requires PageReader.", 999999999L);
        }
        return pageReader.read();
    }

    /**
     * Counts only the in-memory list, so a file-backed instance reports 0 however many records its
     * file holds.
     */
    public long getSize() throws SamsungCloudException {
        return records.size();
    }
}
