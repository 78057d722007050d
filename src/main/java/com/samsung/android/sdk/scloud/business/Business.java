package com.samsung.android.sdk.scloud.business;

import com.samsung.android.sdk.scloud.client.Client;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

/**
 * The work of one service that the Container runs. Implementations need a public no-argument
 * constructor, since the container creates them by the class name in the service asset.
 */
public interface Business {

    void start(BusinessContext businessContext) throws SamsungCloudException;

    void stop(BusinessContext businessContext) throws SamsungCloudException;

    void pause(BusinessContext businessContext) throws SamsungCloudException;

    void resume(BusinessContext businessContext) throws SamsungCloudException;

    class BusinessContext {
        public final SContext scontext;
        public final String serviceName;
        public final Client client;
        public final Business business;

        public BusinessContext(SContext scontext, String serviceName, Client client, Business business) {
            this.scontext = scontext;
            this.serviceName = serviceName;
            this.client = client;
            this.business = business;
        }
    }
}
