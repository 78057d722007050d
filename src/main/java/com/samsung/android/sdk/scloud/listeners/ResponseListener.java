/*
 * Callbacks that a request's reply is delivered to: the parsed body through onResponse, or an
 * error code with details through onError.
 */
package com.samsung.android.sdk.scloud.listeners;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

public interface ResponseListener<T> {

    /**
     * Ignores every response and throws every error as a SamsungCloudException of its code.
     */
    ResponseListener DEFAULT_RESPONSE_LISTENER = new ResponseListener() {
        @Override
        public void onResponse(Object response) {
        }

        @Override
        public void onError(long errorCode, ContentValues errorItem) throws SamsungCloudException {
            throw new SamsungCloudException("The request failed : " + errorCode, errorCode);
        }
    };

    /**
     * T is whatever the job hands over, such as a JsonObject or ContentValues.
     */
    void onResponse(T response) throws SamsungCloudException;

    void onError(long errorCode, ContentValues errorItem) throws SamsungCloudException;
}
