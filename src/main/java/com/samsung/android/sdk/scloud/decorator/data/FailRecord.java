package com.samsung.android.sdk.scloud.decorator.data;

/**
 * One record the server did not take, as it names it in its answer.
 */
public class FailRecord {
    public String record_id;
}
