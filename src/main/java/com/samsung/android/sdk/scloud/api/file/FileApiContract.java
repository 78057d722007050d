package com.samsung.android.sdk.scloud.api.file;

/**
 * Common shape of the file contracts: each names its parameter keys in a nested Parameter.
 */
public class FileApiContract {

    public interface Parameter {
    }
}
