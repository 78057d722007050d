package com.samsung.android.sdk.scloud.api.ors;

import com.samsung.android.sdk.scloud.api.Api;
import com.samsung.android.sdk.scloud.api.ApiControl;

/**
 * Registers each object storage request by name; every one goes to its job unchanged.
 */
public class ORSApiControlImpl extends ApiControl.AbstractApiControl {
    private final Api api = new ORSApiImpl();

    @Override
    protected Api getApi() {
        return api;
    }

    public ORSApiControlImpl() {
        add(new ReadRequest("LIST"));
        add(new ReadRequest("DOWNLOAD"));
        add(new ReadRequest("GET_TOKENS"));

        add(new CreateRequest("UPLOAD_TOKEN"));
        add(new CreateRequest("LINK"));

        add(new DeleteRequest("DELETE"));
    }
}
