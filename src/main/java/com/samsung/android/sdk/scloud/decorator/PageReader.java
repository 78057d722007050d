package com.samsung.android.sdk.scloud.decorator;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

/**
 * Reads the next page of a paged list.
 */
public interface PageReader<T> {

    T read() throws SamsungCloudException;
}
