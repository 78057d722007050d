package com.samsung.android.sdk.scloud.decorator.data.listener;

import com.samsung.android.sdk.scloud.decorator.data.FailRecordList;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

/**
 * Given by the caller of a delete: hears the records the server did not delete.
 */
public interface ErrorListener {
    void onError(FailRecordList failRecordList) throws SamsungCloudException;
}
