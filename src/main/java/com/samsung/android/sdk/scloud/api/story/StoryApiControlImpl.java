/*
 * Registers the story operation names with request handlers. Most names use the plain Create,
 * Read, Update or Delete handlers. LIST_STORIES and CHANGED_STORIES page through results: they
 * loop api.download while a nextPageToken stays in apiParams, and merge every page into one JSON
 * object before a single callback. UPLOAD_FILE chains calls on the same ApiContext. An
 * UPLOAD_TOKEN request checks free space and supplies an upload URL, then repeated uploads resume
 * from RANGE_START until a response carries no content_range.
 */
package com.samsung.android.sdk.scloud.api.story;

import android.content.ContentValues;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.Api;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ApiControl;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.util.ContentValueUtil;

public class StoryApiControlImpl extends ApiControl.AbstractApiControl {
    /**
     * One StoryApiImpl per control. getApi exposes it to the base class, and the custom handlers
     * below call it directly.
     */
    private final Api api = new StoryApiImpl();

    @Override
    protected Api getApi() {
        return api;
    }

    public StoryApiControlImpl() {
        add(new CreateRequest("CREATE_STORY"));
        add(new UpdateRequest("UPDATE_STORY"));

        add(new ReadRequest("LIST_STORIES") {
            @Override
            public void execute(final ApiContext apiContext, final Listeners listeners)
                    throws SamsungCloudException {
                // Accumulator shared across pages. The list grows with each page, while
                // serverTimestamp and count are overwritten. For example, pages of 3 and 2 items
                // give a list of 5, with count taken from the second page.
                final JsonObject jsonObject = new JsonObject();
                jsonObject.add("list", new JsonArray());

                Listeners pageListeners = new Listeners();
                pageListeners.networkStatusListener = listeners.networkStatusListener;
                pageListeners.progressListener = listeners.progressListener;
                // api.download calls this listener once per page. Its changes to
                // apiContext.apiParams are what drive the loop below.
                pageListeners.responseListener = new ResponseListener<JsonObject>() {
                    @Override
                    public void onResponse(final JsonObject content) throws SamsungCloudException {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                        if (jsonArray != null) {
                            // Each page must contain a list key. Gson's get returns null for a
                            // missing key, and getAsJsonArray on that null throws
                            // NullPointerException.
                            jsonArray.addAll(content.get("list").getAsJsonArray());
                        }

                        String nextPageToken = null;
                        // if response has no nextPageToken, it should be null
                        if (content.has("nextPageToken") && !content.get("nextPageToken").isJsonNull()) {
                            nextPageToken = content.get("nextPageToken").getAsString();
                        }

                        if (content.has("serverTimestamp")) {
                            jsonObject.addProperty("serverTimestamp", content.get("serverTimestamp").getAsLong());
                        }
                        if (content.has("count")) {
                            jsonObject.addProperty("count", content.get("count").getAsInt());
                        }

                        // if response in next request has no pageToken, remove apiParam nextPageToken
                        if (nextPageToken == null || nextPageToken.equals("")) {
                            apiContext.apiParams.remove("nextPageToken");
                        } else {
                            apiContext.apiParams.put("nextPageToken", nextPageToken);
                        }
                    }

                    @Override
                    public void onError(final long errorCode, final ContentValues errorMessage)
                            throws SamsungCloudException {
                    }
                };
                // The do-while always fetches the first page, sending any nextPageToken already in
                // apiParams. For example, page one returns t1, which is stored, so the loop runs
                // again; page two returns none, the key is removed, and the loop exits.
                do {
                    api.download(apiContext, pageListeners);
                } while (apiContext.apiParams.containsKey("nextPageToken"));

                // The caller receives only the merged object, never the individual pages.
                listeners.responseListener.onResponse(jsonObject);
            }
        });

        // Same paging and merging as LIST_STORIES, registered under CHANGED_STORIES.
        add(new ReadRequest("CHANGED_STORIES") {
            @Override
            public void execute(final ApiContext apiContext, final Listeners listeners)
                    throws SamsungCloudException {
                final JsonObject jsonObject = new JsonObject();
                jsonObject.add("list", new JsonArray());

                Listeners pageListeners = new Listeners();
                pageListeners.networkStatusListener = listeners.networkStatusListener;
                pageListeners.progressListener = listeners.progressListener;
                pageListeners.responseListener = new ResponseListener<JsonObject>() {
                    @Override
                    public void onResponse(final JsonObject content) throws SamsungCloudException {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                        if (jsonArray != null) {
                            // As above, a page without a list key throws NullPointerException
                            // here.
                            jsonArray.addAll(content.get("list").getAsJsonArray());
                        }

                        String nextPageToken = null;
                        // if response has no nextPageToken, it should be null
                        if (content.has("nextPageToken") && !content.get("nextPageToken").isJsonNull()) {
                            nextPageToken = content.get("nextPageToken").getAsString();
                        }

                        // These scalar fields are replaced by each page, not summed, so they end
                        // with the last page's values.
                        if (content.has("serverTimestamp")) {
                            jsonObject.addProperty("serverTimestamp", content.get("serverTimestamp").getAsLong());
                        }
                        if (content.has("count")) {
                            jsonObject.addProperty("count", content.get("count").getAsInt());
                        }

                        // if response in next request has no pageToken, remove apiParam nextPageToken
                        if (nextPageToken == null || nextPageToken.equals("")) {
                            apiContext.apiParams.remove("nextPageToken");
                        } else {
                            apiContext.apiParams.put("nextPageToken", nextPageToken);
                        }
                    }

                    @Override
                    public void onError(final long errorCode, final ContentValues errorMessage)
                            throws SamsungCloudException {
                    }
                };
                // Loops until a page response removes nextPageToken from apiParams.
                do {
                    api.download(apiContext, pageListeners);
                } while (apiContext.apiParams.containsKey("nextPageToken"));

                listeners.responseListener.onResponse(jsonObject);
            }
        });

        // These names use the base request handling, with no paging or chaining.
        add(new ReadRequest("DOWNLOAD_STORY"));
        add(new ReadRequest("DOWNLOAD_STORIES"));

        add(new DeleteRequest("DELETE_STORY"));
        add(new DeleteRequest("DELETE_STORIES"));

        add(new UpdateRequest("ADD_ITEMS"));
        add(new DeleteRequest("DELETE_ITEMS"));
        add(new DeleteRequest("DELETE_ITEM"));

        add(new CreateRequest("UPLOAD_FILE") {
            @Override
            public void execute(final ApiContext apiContext, final Listeners listeners)
                    throws SamsungCloudException {
                // get upload token, if get upload token return value and file size, compare them,
                // if file size is bigger than upload token inner free value, means do not have enough space
                // on sCloud, SamsungCloudException will be thrown out.
                // if no exception, get url from response value, do upload.
                apiContext.name = "UPLOAD_TOKEN";
                // apiContext.name is set to UPLOAD_TOKEN for the first api.upload call. The
                // listener changes it to UPLOAD_FILE and replaces apiParams when a url arrives, so
                // the caller's ApiContext is left modified.
                Listeners uploadTokenListeners = new Listeners();
                uploadTokenListeners.networkStatusListener = listeners.networkStatusListener;
                uploadTokenListeners.progressListener = listeners.progressListener;
                uploadTokenListeners.responseListener = new ResponseListener<ContentValues>() {
                    @Override
                    public void onResponse(final ContentValues content) throws SamsungCloudException {
                        if (content.containsKey("free")) {
                            // The comparison unboxes both Longs, so contentParam must hold size.
                            // If either value is null, NullPointerException is thrown. For
                            // example, free 500 and size 800 throws QUOTA_FULL from inside this
                            // listener.
                            Long freeSize = ContentValueUtil.getAsLong("free", content);
                            Long fileSize = ContentValueUtil.getAsLong("size", apiContext.contentParam);
                            if (freeSize < fileSize) {
                                throw new SamsungCloudException(SamsungCloudException.Message.QUOTA_FULL,
                                        SamsungCloudException.Code.QUOTA_FAIL);
                            }
                        }

                        if (content.containsKey("url")) {
                            apiContext.name = "UPLOAD_FILE";
                            // apiParams is replaced by a fresh ContentValues holding only url,
                            // dropping any parameters the caller had set.
                            apiContext.apiParams = new ContentValues();
                            apiContext.apiParams.put("url", content.getAsString("url"));

                            Listeners uploadListeners = new Listeners();
                            uploadListeners.networkStatusListener = listeners.networkStatusListener;
                            uploadListeners.progressListener = listeners.progressListener;
                            uploadListeners.responseListener = new ResponseListener<ContentValues>() {
                                @Override
                                public void onResponse(final ContentValues content) throws SamsungCloudException {
                                    // A content_range marks a partial upload. For
                                    // "0-1048575/5000000", split("-") yields "1048575/5000000",
                                    // split("/") yields "1048575", and that becomes RANGE_START
                                    // for the next pass.
                                    if (content.containsKey("content_range")) {
                                        String content_range = content.getAsString("content_range");
                                        if (content_range != null) {
                                            String[] parts = content_range.split("-");
                                            if (parts.length > 1) {
                                                String[] rangeEndInfo = parts[1].split("/");
                                                apiContext.contentParam.put("RANGE_START", rangeEndInfo[0]);
                                            }
                                        }
                                        // The url from this response replaces the previous one for
                                        // the next upload pass.
                                        apiContext.apiParams.put("url", content.getAsString("url"));
                                    } else {
                                        // A response without content_range removes RANGE_START,
                                        // which ends the upload loop.
                                        apiContext.contentParam.remove("RANGE_START");
                                    }
                                }

                                @Override
                                public void onError(final long errorCode, final ContentValues errorMessage)
                                        throws SamsungCloudException {
                                    // Upload errors go to the caller's error callback.
                                    listeners.responseListener.onError(errorCode, errorMessage);
                                }
                            };
                            // The first pass uses the token's url and whatever RANGE_START
                            // contentParam already holds. Later passes use the values the previous
                            // response left.
                            do {
                                api.upload(apiContext, uploadListeners);
                            } while (apiContext.contentParam.containsKey("RANGE_START"));
                        }

                        // When rcode is 100001 and a progress listener exists, a final report of
                        // size over size is sent, for example onProgress(800, 800). With any other
                        // rcode nothing is reported here.
                        if (listeners.progressListener != null && content.containsKey("rcode") &&
                                content.getAsLong("rcode") == 100001) {
                            long fileSize = apiContext.contentParam.getAsLong("size");
                            listeners.progressListener.onProgress(fileSize, fileSize);
                        }
                        // The token response reaches the caller once the upload, if any, is done.
                        listeners.responseListener.onResponse(content);
                    }

                    @Override
                    public void onError(final long errorCode, final ContentValues errorMessage)
                            throws SamsungCloudException {
                        // Token errors are forwarded unchanged, and no upload is attempted.
                        listeners.responseListener.onError(errorCode, errorMessage);
                    }
                };
                // Starts the chain. The file upload and the caller's callbacks are issued from the
                // token listener above.
                api.upload(apiContext, uploadTokenListeners);
            }
        });

        // Plain registrations for the remaining operations.
        add(new CreateRequest("CREATE_DATA"));

        add(new ReadRequest("DOWNLOAD_BINARY"));
        add(new ReadRequest("GET_DATA"));
    }
}
