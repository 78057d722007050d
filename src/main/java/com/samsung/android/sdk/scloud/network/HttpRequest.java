package com.samsung.android.sdk.scloud.network;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.listeners.NetworkStatusListener;
import com.samsung.android.sdk.scloud.listeners.ProgressListener;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;

import java.util.Map;

/**
 * One HTTP request as a job built it, with the listeners its response goes to.
 */
public interface HttpRequest {

    /**
     * BATCH is a POST whose body holds several requests, one multipart part each.
     */
    enum Method {
        GET, POST, PUT, PATCH, DELETE, BATCH
    }

    Method getMethod();

    String getName();

    String getUrl();

    /**
     * Every header this request sends besides the network's defaults, the account ones included.
     */
    Map<String, String> getHeaders();

    /**
     * In milliseconds.
     */
    int getTimeOut();

    /**
     * Null when there is no body.
     */
    String getContentType();

    /**
     * A String or a File, or null when there is no body.
     */
    Object getPayload();

    /**
     * The byte of a File body the upload starts at; 0 unless the upload resumes.
     */
    long getPayloadOffset();

    ContentValues getApiParams();

    ContentValues getContentParam();

    ResponseListener getResponseListener();

    ProgressListener getProgressListener();

    NetworkStatusListener getNetworkStatusListener();

    /**
     * True while a page offset is set, that is while more pages are to be read.
     */
    boolean hasNext();

    String getNextOffset();

    void setNextOffset(String nextOffset);

    /**
     * The request as the text of one application/http part of a batch: the request line with the
     * URL relative to the base URL of scontext, its headers, a blank line and a String body.
     */
    String toString(SContext scontext);
}
