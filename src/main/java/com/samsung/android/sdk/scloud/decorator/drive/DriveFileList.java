/*
 * Holds a page of drive items together with the cursors that came with it. A list is built from a
 * server JSON object, from a caller's list, or empty around a PageReader. addAll merges another
 * page into it, and next asks the reader for the following page.
 */
package com.samsung.android.sdk.scloud.decorator.drive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.decorator.PageReader;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriveFileList {
    private List<DriveFile> driveFileList = new ArrayList<DriveFile>();

    private String nextOffset;

    private String nextChangePoint;

    private PageReader<DriveFileList> pageReader;

    private String serverTime;

    /**
     * Takes items from "files" or "changes". If both keys exist, "changes" wins because it is read
     * second, and with neither key the list is empty.
     */
    public DriveFileList (JsonObject jObject) {
        JsonArray jsonArray = new JsonArray();

        if (jObject.has("files")) {
            jsonArray = jObject.get("files").getAsJsonArray();
        }
        if (jObject.has("changes")) {
            jsonArray = jObject.get("changes").getAsJsonArray();
        }

        Gson gson = new Gson();
        DriveFile[] files = gson.fromJson(jsonArray.toString(), DriveFile[].class);

        driveFileList.addAll(Arrays.asList(files));

        // Cursors are set only when present in the JSON; otherwise they stay null.
        if (jObject.has("nextOffset")) {
            nextOffset = jObject.get("nextOffset").getAsString();
        }

        if (jObject.has("nextChangePoint")) {
            nextChangePoint = jObject.get("nextChangePoint").getAsString();
        }
    }

    public DriveFileList (PageReader<DriveFileList> pageReader) {
        this.pageReader = pageReader;
    }

    /**
     * Keeps the caller's list object itself, so later addAll calls change that same list.
     */
    public DriveFileList (List<DriveFile> driveFileList) {
        this.driveFileList = driveFileList;
    }

    public DriveFileList (List<DriveFile> driveFileList, String changePoint) {
        this.driveFileList = driveFileList;
        this.nextChangePoint = changePoint;
    }

    public List<DriveFile> getItems() {
        return driveFileList;
    }

    public String getNextOffset() {
        return nextOffset;
    }

    /**
     * True only for a non-empty offset, so both null and "" end paging.
     */
    public boolean hasNext() {
        return null != nextOffset && !nextOffset.equals("");
    }

    public String getNextChangePoint() {
        return nextChangePoint;
    }

    /**
     * Appends the items but replaces the cursors and server time with the other list's. After
     * merging, they describe the last page added.
     */
    public void addAll(DriveFileList driveFileList) {
        this.driveFileList.addAll(driveFileList.getItems());
        this.nextChangePoint = driveFileList.nextChangePoint;
        this.nextOffset = driveFileList.nextOffset;
        this.serverTime = driveFileList.serverTime;
    }

    /**
     * Only the PageReader constructor sets a reader. Lists built from JSON or from a plain list
     * throw here.
     */
    public DriveFileList next() throws SamsungCloudException {
        if (null != pageReader) {
            return pageReader.read();
        } else {
            throw new SamsungCloudException("next() requires PageReader.", 999999999L);
        }
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getServerTime() {
        return serverTime;
    }
}
