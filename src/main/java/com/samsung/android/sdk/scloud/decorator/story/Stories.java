/*
 * Stories turns each story operation on a cloud service into a single method call that returns a
 * value. Each public method first checks its arguments with VerifyParam. It then fills a new
 * ApiContext with the shared SContext, an operation name and its inputs: key-value fields go in
 * apiParams, and a local file to send goes in contentParams under the uploadItem key. The context
 * and a Listeners bundle are passed to one ApiControl verb: read, create, delete or update.
 * Response listeners copy parsed data into a per-call Result holder, which the method reads after
 * the verb returns, and every error callback is forwarded to the default response listener.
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
import com.samsung.android.sdk.scloud.util.LOG;

import java.util.HashMap;
import java.util.Map;

public class Stories {

    private static final String TAG = Stories.class.getSimpleName();
    /**
     * Set once by the constructor and used by every call. Nothing checks it for null, so a null
     * ApiControl fails with NullPointerException at the first request.
     */
    private ApiControl apiControl = null;
    /**
     * Copied into every ApiContext this class builds. The constructor accepts it without checking
     * it.
     */
    private SContext scontext = null;

    public Stories(SContext scontext, ApiControl apiControl) {
        this.scontext = scontext;
        this.apiControl = apiControl;
    }

    /**
     * Lists the stories of the account without a time range.
     */
    public StoryFileList listStories(Class responseClass, NetworkStatusListener networkStatusListener) throws
            SamsungCloudException {
        // Sends 0 for both bounds. The request is the same as calling the ranged overload with
        // startTime and endTime of 0.
        return listStories(0, 0, responseClass, networkStatusListener);
    }

    /**
     * Lists the stories of the account for the specified period.
     *
     * @param startTime start timestamp of the period.
     * @param endTime   end timestamp of the period.
     */
    public StoryFileList listStories(long startTime, long endTime, Class responseClass,
                                     NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "listStories(" + startTime + " - " + endTime + ")");

        // Only responseClass is checked here. The time bounds are sent as given, so negative or
        // reversed values are not rejected.
        VerifyParam.checkValidParamForList(responseClass);
        // A holder object is needed because the anonymous listener below can capture only
        // effectively final locals, so it cannot assign to a local result directly.
        final Result result = new Result();

        ApiContext apicontext = new ApiContext();
        apicontext.scontext = scontext;
        apicontext.name = "LIST_STORIES";

        // Both bounds are stored as Long values in apiParams.
        ContentValues params = new ContentValues();
        params.put("stratTime", startTime);
        params.put("endTime", endTime);
        apicontext.apiParams = params;

        Listeners listeners = new Listeners();
        listeners.responseListener = new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // Parses the reply into items of responseClass. StoryFileList expects a "list"
                // array and may also read "count" and "serverTimestamp".
                result.storyFileList = new StoryFileList(responseClass, response);
            }

            @Override
            public void onError(long errorCode, ContentValues errorValues) throws
                    SamsungCloudException {
                // The error is not handled here. It is forwarded to the shared default listener,
                // whose onError may throw SamsungCloudException up through this method.
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorValues);
            }
        };
        listeners.networkStatusListener = networkStatusListener;

        // The return value is read from result only after read returns. If no response was
        // delivered during the call, the method returns null.
        apiControl.read(apicontext, listeners);

        return result.storyFileList;
    }

    /**
     * Lists the stories of the account modified after the specified time.
     */
    public StoryFileList listChangedStories(long startTime, Class responseClass, NetworkStatusListener
            networkStatusListener) throws
            SamsungCloudException {
        // Unlike listStories, this call has no end bound.
        LOG.i(TAG, "listChangedStories(" + startTime + ")");

        VerifyParam.checkValidParamForList(responseClass);
        final Result result = new Result();

        ApiContext apicontext = new ApiContext();
        apicontext.scontext = scontext;
        apicontext.name = "CHANGED_STORIES";

        ContentValues params = new ContentValues();
        // The single time value is sent as modifiedAfter.
        params.put("modifiedAfter", startTime);
        apicontext.apiParams = params;

        Listeners listeners = new Listeners();
        listeners.responseListener = new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                result.storyFileList = new StoryFileList(responseClass, response);
            }

            @Override
            public void onError(long errorCode, ContentValues errorValues) throws
                    SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorValues);
            }
        };
        listeners.networkStatusListener = networkStatusListener;

        apiControl.read(apicontext, listeners);

        // Returns null when no response reached the listener before read returned.
        return result.storyFileList;
    }

    //upload
    public String createStory(String uploadFilePath, NetworkStatusListener networkStatusListener) throws
            SamsungCloudException {
        LOG.i(TAG, "createStory(" + networkStatusListener + ")");

        ApiContext apicontext = new ApiContext();
        final Result result = new Result();

        // The file is not sent as a field. It is sent as a content item under the uploadItem key,
        // with the path stored under upload_file_path, the same shape that deleteStories,
        // downloadStories and updateStory use.
        Map<String, ContentValues> uploadItems = new HashMap<>();

        //check parameter
        VerifyParam.checkValidParamForCreate(uploadFilePath);

        apicontext.scontext = scontext;
        apicontext.name = "CREATE_STORY";
        ContentValues params = new ContentValues();
        // A create needs no key-value parameters, but an empty ContentValues is still attached as
        // apiParams.
        apicontext.apiParams = params;

        ContentValues uploadItem = new ContentValues();
        uploadItem.put("upload_file_path", uploadFilePath);
        uploadItems.put("uploadItem", uploadItem);

        apicontext.contentParams = uploadItems;
        LOG.i(TAG, "upload name = " + apicontext.name);

        Listeners listeners = new Listeners();
        listeners.networkStatusListener = networkStatusListener;

        listeners.responseListener = new ResponseListener<String>() {
            @Override
            public void onResponse(String response) throws SamsungCloudException {
                // The reply is a plain string. It is stored as collectionId and is what
                // createStory returns, or null if no reply arrived.
                result.collectionId = response;
            }

            @Override
            public void onError(long errorCode, ContentValues errorValues) throws
                    SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorValues);
            }
        };

        apiControl.create(apicontext, listeners);

        return result.collectionId;
    }

    /**
     * Deletes the story identified by storyId.
     *
     * @param storyId         unique identifier of the story.
     * @param clientTimeStamp timestamp sent with the delete request.
     * @return Boolean true When the input argument is successful, otherwise an exception is raised.
     */
    public Boolean deleteStory(String storyId, long clientTimeStamp, NetworkStatusListener
            networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "delete(" + storyId + ", " + clientTimeStamp + ")");

        ApiContext apicontext = new ApiContext();
        // Validation runs before any field of the context is set, so a null id or a negative
        // timestamp throws before any request is built.
        VerifyParam.checkValidParamForDelete(storyId, clientTimeStamp);
        apicontext.scontext = scontext;

        apicontext.name = "DELETE_STORY";

        ContentValues deleteItem = new ContentValues();
        // The story id is sent under collectionId, the same key that downloadStory and updateStory
        // use.
        deleteItem.put("collectionId", storyId);
        deleteItem.put("clientTimestamp", clientTimeStamp);

        apicontext.apiParams = deleteItem;

        Listeners listeners = new Listeners();
        listeners.networkStatusListener = networkStatusListener;

        listeners.responseListener = new ResponseListener<ContentValues>() {
            @Override
            public void onResponse(ContentValues successList) throws SamsungCloudException {

            }

            @Override
            public void onError(long errorCode, ContentValues errorValues) throws
                    SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorValues);
            }
        };

        apiControl.delete(apicontext, listeners);

        // Returns true whenever delete returns. A failure appears only as an exception, never as
        // false.
        return true;
    }

    /**
     * The deleteStories method deletes stories described by the file at filePath.
     *
     * @param filePath file sent to the server describing the stories to delete
     * @return Boolean true When the input argument is successful, otherwise an exception is raised.
     */
    public Boolean deleteStories(String filePath, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "deleteStories()");

        // The file must exist locally. Its contents are not inspected before it is sent.
        VerifyParam.checkValidParamForDeleteStories(filePath);
        ApiContext apicontext = new ApiContext();
        apicontext.scontext = scontext;
        apicontext.name = "DELETE_STORIES";

        Map<String, ContentValues> requestItems = new HashMap<>();
        ContentValues deleteItem = new ContentValues();
        deleteItem.put("upload_file_path", filePath);
        requestItems.put("uploadItem", deleteItem);

        // Only contentParams is filled for this call, and no apiParams are set.
        apicontext.contentParams = requestItems;

        Listeners listeners = new Listeners();
        listeners.responseListener = new ResponseListener<ContentValues>() {
            @Override
            public void onResponse(ContentValues response) {

            }

            @Override
            public void onError(long errorCode, ContentValues errorValues) throws
                    SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorValues);
            }
        };
        listeners.networkStatusListener = networkStatusListener;

        apiControl.delete(apicontext, listeners);
        // As with deleteStory, true only means that no exception was thrown.
        return true;
    }

    /**
     * The download method downloads the story identified by storyId.
     *
     * @param storyId unique identifier of the story.
     * @return the downloaded items parsed as responseClass.
     */

    public StoryFileList downloadStory(Class responseClass, String storyId, NetworkStatusListener networkStatusListener) throws
            SamsungCloudException {
        LOG.i(TAG, "downloadStory(" + storyId + ")");

        // A null responseClass or a null storyId is rejected, but an empty storyId passes.
        VerifyParam.checkValidParamForDownload(responseClass, storyId);
        final Result result = new Result();

        ApiContext apicontext = new ApiContext();
        apicontext.scontext = scontext;
        apicontext.name = "DOWNLOAD_STORY";

        ContentValues params = new ContentValues();
        params.put("collectionId", storyId);
        apicontext.apiParams = params;

        Listeners listeners = new Listeners();
        listeners.responseListener = new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                result.storyFileList = new StoryFileList(responseClass, response);
            }

            @Override
            public void onError(long errorCode, ContentValues errorValues) throws
                    SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorValues);
            }
        };
        listeners.networkStatusListener = networkStatusListener;

        // Although a story is being downloaded, the request goes through read, and the reply is
        // parsed into a StoryFileList rather than written to a file.
        apiControl.read(apicontext, listeners);

        return result.storyFileList;
    }

    /**
     * The downloadStories method downloads the stories described by the file at filePath.
     *
     * @return the downloaded items parsed as responseClass.
     */
    public StoryFileList downloadStories(Class responseClass, String filePath, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "downloadStories()");

        // responseClass is checked first, then the file at filePath must exist.
        VerifyParam.checkValidParamForDownloadStories(responseClass, filePath);
        Result result = new Result();
        ApiContext apicontext = new ApiContext();
        apicontext.scontext = scontext;
        apicontext.name = "DOWNLOAD_STORIES";

        Map<String, ContentValues> requestItems = new HashMap<>();
        ContentValues uploadItem = new ContentValues();
        uploadItem.put("upload_file_path", filePath);
        requestItems.put("uploadItem", uploadItem);

        apicontext.contentParams = requestItems;

        Listeners listeners = new Listeners();
        listeners.responseListener = new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                result.storyFileList = new StoryFileList(responseClass, response);
            }

            @Override
            public void onError(long errorCode, ContentValues errorValues) throws
                    SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorValues);
            }
        };
        listeners.networkStatusListener = networkStatusListener;

        // The local file goes out as request content on a read call, and the reply is parsed like
        // a list result.
        apiControl.read(apicontext, listeners);
        return result.storyFileList;
    }

    /**
     * Updates the story identified by storyId with the file at uploadFilePath.
     */
    public Boolean updateStory(String uploadFilePath, String storyId, NetworkStatusListener networkStatusListener) throws
            SamsungCloudException {
        LOG.i(TAG, "updateStory(" + storyId + ")");

        // The validation below checks the file before storyId, so a missing file is reported even
        // when storyId is also null.
        ApiContext apicontext = new ApiContext();
        //check parameter
        VerifyParam.checkValidParamForUpload(uploadFilePath, storyId);
        Map<String, ContentValues> uploadItems = new HashMap<>();
        apicontext.scontext = scontext;
        apicontext.name = "UPDATE_STORY";
        ContentValues params = new ContentValues();
        // The story id goes in apiParams and the replacement file goes in contentParams, so an
        // update request carries both.
        params.put("collectionId", storyId);
        apicontext.apiParams = params;

        ContentValues uploadItem = new ContentValues();
        uploadItem.put("upload_file_path", uploadFilePath);
        uploadItems.put("uploadItem", uploadItem);

        apicontext.contentParams = uploadItems;
        LOG.i(TAG, "update name = " + apicontext.name);

        Listeners listeners = new Listeners();
        listeners.networkStatusListener = networkStatusListener;
        listeners.responseListener = new ResponseListener<ContentValues>() {
            @Override
            public void onResponse(ContentValues successList) throws SamsungCloudException {

            }

            @Override
            public void onError(long errorCode, ContentValues errorValues) throws
                    SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorValues);
            }
        };
        // Uses the update verb. The method returns true once update returns without an exception.
        apiControl.update(apicontext, listeners);

        return true;
    }

    /**
     * Each call creates its own instance, so concurrent calls do not share results. createStory
     * fills only collectionId, and the list and download methods fill only storyFileList.
     */
    private static class Result {
        String collectionId;
        StoryFileList storyFileList;
    }

}
