package com.samsung.android.sdk.scloud.decorator;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * What an interrupted upload needs to resume: the local file and the server's upload token. An
 * app may keep it to resume later.
 */
public class ResumableTicket implements Serializable {

    private static final long serialVersionUID = 1L;

    public String localFilePath;
    public String resumeToken;

    public ResumableTicket(ContentValues contentParam, String uploadToken) {
        this.localFilePath = contentParam.getAsString("PATH_TO_UPLOAD");
        this.resumeToken = uploadToken;
    }
}
