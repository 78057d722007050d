package com.samsung.android.sdk.scloud.api.story;

import android.content.ContentValues;

/**
 * Reads the story request fields that the decorators write into a ContentValues.
 */
public class StoryApiContract {

    /**
     * Stories writes the path of a request's JSON file under this key.
     */
    private static final String UPLOAD_FILE_PATH = "upload_file_path";

    public static String getUploadFilePath(ContentValues contentValues) {
        return contentValues.getAsString(UPLOAD_FILE_PATH);
    }
}
