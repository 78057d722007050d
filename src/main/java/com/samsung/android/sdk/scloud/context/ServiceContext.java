package com.samsung.android.sdk.scloud.context;

/**
 * Per-service settings: the cid sent as x-sc-cid (none when null) and the request timeout.
 */
public class ServiceContext {
    private final String cid;
    private final int requestTimeOut;

    public ServiceContext(int requestTimeOut) {
        this(null, requestTimeOut);
    }

    public ServiceContext(String cid, int requestTimeOut) {
        this.cid = cid;
        this.requestTimeOut = requestTimeOut;
    }

    public String getCid() {
        return cid;
    }

    /**
     * In milliseconds.
     */
    public int getRequestTimeOut() {
        return requestTimeOut;
    }
}
