/*
 * Builds a JSON file of records in the app cache directory, one write at a time, so a large table
 * need not be held in memory. The constructor calls open(), which writes the `{"records":[`
 * prefix. Each add() appends one serialized object, with a comma before every object except the
 * first. release() appends the closing `]}`. Every call opens the file again in append mode, and
 * the only state shared between calls is the path and the first-record flag.
 */
package com.samsung.android.sdk.scloud.decorator.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Items<T> {
    private String filePath;
    /**
     * Reset by open(); it decides whether add() must write a "," separator before the record.
     */
    private boolean isFirst = true;

    public Items(Context context, String tableName) throws SamsungCloudException {
        File path = context.getCacheDir();
        // For example, table "memo" gives "<cacheDir>/memo.txt", so two instances with the same
        // table name share one file.
        filePath = path.getPath() + File.separator + tableName + ".txt";
        open();
    }

    final void open() throws SamsungCloudException {
        isFirst = true;
        // Without the append flag, FileWriter truncates the file, so calling open() again discards
        // every record written so far.
        try (FileWriter out = new FileWriter(filePath)) {
            out.write("{\"records\":[");
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }
    }

    void release() throws SamsungCloudException {
        // Call this once, after the last add(); until then the file ends inside the array and is
        // not complete JSON.
        try (FileWriter out = new FileWriter(filePath, true)) {
            out.write("]}");
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }
    }

    public boolean add(JsonObject record) throws SamsungCloudException {
        try (FileWriter out = new FileWriter(filePath, true)) {
            // serializeNulls keeps members whose value is JSON null in the output instead of
            // dropping them.
            Gson gson = new GsonBuilder().serializeNulls().create();
            if(!isFirst) {
                out.write(",");
                gson.toJson(record, out);
            } else {
                gson.toJson(record, out);
                isFirst = false;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }
        return true;
    }

    String getFilePath(){
        return filePath;
    }

    /**
     * Counts bytes on disk, prefix and separators included, not records; File.length gives 0 if
     * the file does not exist.
     */
    public long getSize(){
        File file = new File(filePath);
        return file.length();
    }
}
