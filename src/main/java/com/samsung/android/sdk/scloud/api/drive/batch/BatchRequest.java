/*
 * Declares the contract shared by the drive batch requests. Callers add parameters with listeners
 * and loop on hasNext and next; next hands the batch to an Executor, and handleResponse takes each
 * answer. Package pairs one BatchParam with its listeners and the request built for it. DeleteType
 * selects how DeleteBatchRequestImpl asks the server to delete.
 */
package com.samsung.android.sdk.scloud.api.drive.batch;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.listeners.NetworkStatusListener;
import com.samsung.android.sdk.scloud.listeners.ProgressListener;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.parser.visitor.Response;

public interface BatchRequest {

    void add(BatchParam param, ResponseListener listener) throws SamsungCloudException;

    Package getPackage(int index);

    int size();

    boolean hasNext();

    void next() throws SamsungCloudException;

    void next(NetworkStatusListener networkStatusListener) throws SamsungCloudException;

    /**
     * Each implementation shown checks the parameter (restore excepted), fills apiContext's
     * apiParams or contentParam, and returns the job's createRequest result.
     */
    HttpRequest getHttpRequest(ApiContext apiContext, BatchParam param, Listeners listeners) throws SamsungCloudException;

    void handleResponse(HttpRequest request, Response response) throws SamsungCloudException;

    interface Executor {
        /**
         * Receives the whole batch, so it can reach the packages through size and getPackage.
         */
        void execute(ApiContext apiContext, BatchRequest request, NetworkStatusListener networkStatusListener) throws SamsungCloudException;
    }

    class Package {
        private BatchParam batchParam;
        private ResponseListener responseListener;
        private ProgressListener progressListener;
        private NetworkStatusListener networkStatusListener;

        /**
         * Stays null until setHttpRequest is called. AbstractBatchRequest treats a package with a
         * null request as not yet sent.
         */
        private HttpRequest httpRequest = null;

        public Package(BatchParam batchParam, Listeners listeners) {
            this.batchParam = batchParam;
            this.responseListener = listeners.responseListener;
            this.progressListener = listeners.progressListener;
            this.networkStatusListener = listeners.networkStatusListener;
        }

        public BatchParam getBatchParam() {
            return batchParam;
        }

        public ResponseListener getResponseListener() {
            return responseListener;
        }

        public ProgressListener getProgressListener() {
            return progressListener;
        }

        public NetworkStatusListener getNetworkStatusListener() {
            return networkStatusListener;
        }

        public void setHttpRequest(HttpRequest httpRequest) {
            this.httpRequest = httpRequest;
        }

        public HttpRequest getHttpRequest() {
            return httpRequest;
        }
    }

    /**
     * DELETE_TO_TRASH adds no "permanently" parameter. DELETE_FROM_TRASH sends "trashedOnly" and
     * DELETE_PERMANENTLY sends "forced".
     */
    enum DeleteType {
        DELETE_TO_TRASH,
        DELETE_FROM_TRASH,
        DELETE_PERMANENTLY
    }
}
