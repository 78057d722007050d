/*
 * Sends story item changes through the shared ApiControl. Each public method logs, checks its
 * arguments with VerifyParam, and fills a fresh ApiContext with the shared SContext, an operation
 * name and a collectionId parameter. It then passes that context with a Listeners bundle holding
 * the caller's NetworkStatusListener and a response listener that ignores success and forwards
 * errors to the default listener. The bulk calls carry the item list as a JSON body, while the
 * single-item delete sends everything as request parameters.
 */
package com.samsung.android.sdk.scloud.decorator.story;

import android.content.ContentValues;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ApiControl;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.listeners.NetworkStatusListener;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.util.JsonUtil;
import com.samsung.android.sdk.scloud.util.LOG;

import java.util.List;

public class Items {
    private static final String TAG = Items.class.getSimpleName();
    /**
     * Both are references handed in by the constructor; SamsungCloudStory gives the same pair to
     * its other helpers as well.
     */
    private ApiControl apiControl = null;
    private SContext scontext = null;

    private static class Result {
        StoryFileList storyFileList;
    }

    /**
     * Items Constructor.
     * 
     * @param scontext SContext
     * @param apiControl ApiControl
     */
    public Items(SContext scontext, ApiControl apiControl) {
        // Keeps the given references as they are, so every request built later reads this scontext
        // and this apiControl.
        this.scontext = scontext;
        this.apiControl = apiControl;
    }

    /**
     * addItems
     *
     * @param items items
     * @param collectionId collectionId
     * @param clientTimestamp clientTimestamp
     * @param listener NetworkStatusListener
     * @return result result
     * @throws SamsungCloudException SamsungCloudException
     */
    public Boolean addItems(List<String> items, String collectionId, long clientTimestamp, NetworkStatusListener listener) throws SamsungCloudException {

        // items.size() runs before the validation below, so items must be non-null on entry;
        // otherwise a NullPointerException is thrown instead of a SamsungCloudException.
        LOG.i(TAG, "addItems(" + collectionId + ", item list size : " + items.size() + ")");

        ApiContext apiContext = new ApiContext();

        // Validation runs before any request data is built, so invalid arguments throw without
        // apiControl being called.
        VerifyParam.checkValidParamForAddItems(items, collectionId, clientTimestamp);

        apiContext.scontext = scontext;
        apiContext.name = "ADD_ITEMS";

        ContentValues apiParams = new ContentValues();
        apiParams.put("collectionId", collectionId);
        apiContext.apiParams = apiParams;

        ContentValues contentParam = new ContentValues();
        JsonObject json = new JsonObject();
        json.addProperty("clientTimestamp", clientTimestamp);
        json.add("items", JsonUtil.toJsonArray(items));
        // The body is one JSON object stored under itemList. With clientTimestamp 1000 it takes
        // the form {"clientTimestamp":1000,"items":[...]}, where the array comes from
        // JsonUtil.toJsonArray(items).
        contentParam.put("itemList", json.toString());
        apiContext.contentParam = contentParam;

        LOG.i(TAG, "update name = " + apiContext.name);

        Listeners listeners = new Listeners();
        listeners.networkStatusListener = listener;
        // onResponse is empty because nothing from the reply is read. onError hands the code and
        // values to DEFAULT_RESPONSE_LISTENER, and any exception it throws propagates out of
        // onError.
        listeners.responseListener = new ResponseListener<ContentValues>() {
            @Override
            public void onResponse(ContentValues success) throws SamsungCloudException {
            }

            @Override
            public void onError(long errorCode, ContentValues fail) throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, fail);
            }
        };

        // The true returned below does not depend on the reply: the method returns true whenever
        // it gets past this call without an exception.
        apiControl.update(apiContext, listeners);

        return true;
    }

    /**
     * deleteItems
     *
     * @param items items
     * @param collectionId collectionId
     * @param clientTimestamp clientTimestamp
     * @param listener NetworkStatusListener
     * @return result result
     * @throws SamsungCloudException SamsungCloudException
     */
    public Boolean deleteItems(List<String> items, String collectionId, long clientTimestamp, NetworkStatusListener listener) throws SamsungCloudException {

        // As in addItems, items is dereferenced here before validation.
        LOG.i(TAG, "deleteItems(" + collectionId + ", item list size : " + items.size() + ")");

        ApiContext apiContext = new ApiContext();

        VerifyParam.checkValidParamForDeleteItems(items, collectionId, clientTimestamp);

        apiContext.scontext = scontext;
        // Uses the same body layout as addItems, but under the name DELETE_ITEMS and sent through
        // apiControl.delete instead of update.
        apiContext.name = "DELETE_ITEMS";
        ContentValues apiParams = new ContentValues();
        apiParams.put("collectionId", collectionId);
        apiContext.apiParams = apiParams;

        ContentValues contentParam = new ContentValues();
        JsonObject json = new JsonObject();
        json.addProperty("clientTimestamp", clientTimestamp);
        json.add("items", JsonUtil.toJsonArray(items));
        contentParam.put("itemList", json.toString());
        apiContext.contentParam = contentParam;

        Listeners listeners = new Listeners();
        listeners.networkStatusListener = listener;
        listeners.responseListener = new ResponseListener<ContentValues>() {
            @Override
            public void onResponse(ContentValues success) throws SamsungCloudException {
            }

            @Override
            public void onError(long errorCode, ContentValues fail) throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, fail);
            }
        };

        apiControl.delete(apiContext, listeners);

        return true;
    }

    /**
     * deleteItem
     *
     * @param item item
     * @param collectionId collectionId
     * @param clientTimestamp clientTimestamp
     * @param listener NetworkStatusListener
     * @throws SamsungCloudException SamsungCloudException
     * @return Boolean
     */
    public Boolean deleteItem(String item, String collectionId, long clientTimestamp, NetworkStatusListener listener) throws SamsungCloudException {

        LOG.i(TAG, "deleteItem(" + collectionId + ", item : " + item + ", clientTimeStamp : " + clientTimestamp + ")");

        ApiContext apiContext = new ApiContext();

        VerifyParam.checkValidParamForDeleteItem(item, collectionId, clientTimestamp);

        apiContext.scontext = scontext;
        apiContext.name = "DELETE_ITEM";
        ContentValues apiParams = new ContentValues();
        apiParams.put("collectionId", collectionId);
        // With no body, clientTimestamp and item travel as request parameters next to
        // collectionId; ContentValues.put boxes the long timestamp.
        apiParams.put("clientTimestamp", clientTimestamp);
        apiParams.put("item", item);
        apiContext.apiParams = apiParams;

        Listeners listeners = new Listeners();
        listeners.networkStatusListener = listener;
        listeners.responseListener = new ResponseListener<ContentValues>() {
            @Override
            public void onResponse(ContentValues result) throws SamsungCloudException {
            }

            @Override
            public void onError(long errorCode, ContentValues fail) throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, fail);
            }
        };

        // Follows the same return rule as addItems: true whenever delete returns without throwing.
        apiControl.delete(apiContext, listeners);

        return true;
    }
}
