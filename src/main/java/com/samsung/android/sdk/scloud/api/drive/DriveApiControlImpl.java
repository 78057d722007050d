/*
 * Registers drive request handlers under operation names. Each handler is either a plain create,
 * read, update or delete request, or an execute override that chains several calls to the shared
 * DriveApiImpl through one ApiContext. The overrides steer each call by rewriting apiContext.name,
 * apiParams and contentParam between calls. They wrap the caller's Listeners in inner listeners
 * whose callbacks write paging offsets or upload ranges back into that same context. Paged reads
 * repeat download until the inner listener removes nextOffset, then deliver one merged list;
 * uploads run a check or token call, push the binary to a signed url in a loop driven by
 * RANGE_START, and finish with CREATE_FILE or UPDATE_DATA.
 */
package com.samsung.android.sdk.scloud.api.drive;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.Api;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ApiControl;
import com.samsung.android.sdk.scloud.api.drive.batch.BatchRequest;
import com.samsung.android.sdk.scloud.decorator.ResumableTicket;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFile;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFileList;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.ContentValueUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Because execute mutates the ApiContext it is given, the context's name and parameters after a
 * call differ from what the caller passed in.
 */
public final class DriveApiControlImpl extends ApiControl.AbstractApiControl {
    /**
     * The single Api instance used by every handler registered in the constructor.
     */
    private final Api api = new DriveApiImpl();

    @Override
    protected Api getApi() {
        return api;
    }

    /**
     * Each add registers a handler under its operation name. Inside the overrides, apiContext.name
     * is set just before each api call so that call goes out under the intended operation name.
     */
    public DriveApiControlImpl() {
        //Resumable Upload
        add(new CreateRequest("UPLOAD_TOKEN") {
            @Override
            public void execute(final ApiContext apiContext, final Listeners listeners) throws SamsungCloudException {
                // Set first so the no-token branch downloads under UPLOAD_CHECK; the token branch
                // renames the context before its own call.
                apiContext.name = "UPLOAD_CHECK";

                // Passes network and progress events through to the caller but handles the check
                // response itself, so the caller's responseListener sees only the final
                // CREATE_FILE result.
                final Listeners uploadCheckListener = new Listeners();
                uploadCheckListener.networkStatusListener = listeners.networkStatusListener;
                uploadCheckListener.progressListener = listeners.progressListener;
                uploadCheckListener.responseListener = new ResponseListener<ContentValues>() {
                    @Override
                    public void onResponse(ContentValues cv) throws SamsungCloudException {
                        // The quota test runs only when the response carries free. For example,
                        // free 500 with size 800 throws QUOTA_FULL before any binary is sent,
                        // while free 800 with size 800 passes because the test is strictly
                        // less-than.
                        if (cv.containsKey("free")) {
                            Long free = ContentValueUtil.getAsLong("free", cv);
                            Long size = ContentValueUtil.getAsLong("size", apiContext.contentParam);
                            if (free < size)
                                throw new SamsungCloudException(
                                        SamsungCloudException.Message.QUOTA_FULL, SamsungCloudException.Code.QUOTA_FAIL);
                        }

                        // Gives the caller a ResumableTicket built from the current contentParam
                        // and the new token, so a later call can put upload_token back into
                        // contentParam and take the resume branch.
                        if (cv.containsKey("upload_token") && listeners.resumableTicketListener != null)
                            listeners.resumableTicketListener.onResponse(new ResumableTicket(apiContext.contentParam, cv.getAsString("upload_token")));

                        // Uploads the binary only if the check response included a signed url.
                        // That helper also replaces apiParams with a fresh set holding only the
                        // url.
                        uploadBinaryWithSignedUrl(apiContext, cv, listeners);

                        // Runs after the binary loop has returned. When rcode equals 100001,
                        // progress is reported as complete; for example, size 4096 gives
                        // onProgress(4096, 4096).
                        if (listeners.progressListener != null && cv.containsKey("rcode")) {
                            if (100001 == cv.getAsLong("rcode")) {
                                long totalSize = apiContext.contentParam.getAsLong("size");
                                listeners.progressListener.onProgress(totalSize, totalSize);
                            }
                        }
                    }

                    @Override
                    public void onError(long errCode, ContentValues response) throws SamsungCloudException {
                    }
                };

                // UPLOAD_TOKEN available
                if (apiContext.contentParam.getAsString("upload_token") != null) {
                    // The token response's content range is parsed into RANGE_START and TOTAL_SIZE
                    // before the binary upload continues to the signed url from that same
                    // response.
                    Listeners uploadTokenListener = new Listeners();
                    apiContext.name = "UPLOAD_TOKEN";
                    uploadTokenListener.networkStatusListener = listeners.networkStatusListener;
                    uploadTokenListener.progressListener = listeners.progressListener;
                    uploadTokenListener.responseListener = new ResponseListener<ContentValues>() {
                        @Override
                        public void onResponse(ContentValues cv) throws SamsungCloudException {
                            parseContentRange(apiContext, cv);
                            uploadBinaryWithSignedUrl(apiContext, cv, listeners);
                        }

                        @Override
                        public void onError(long errCode, ContentValues response) throws SamsungCloudException {
                        }
                    };
                    // Sent through download under the name UPLOAD_TOKEN; the listener above parses
                    // the range and then runs the binary upload loop.
                    api.download(apiContext, uploadTokenListener);

                    // The name must be reset here because uploadBinaryWithSignedUrl leaves it as
                    // UPLOAD_TOKEN.
                    apiContext.name = "CREATE_FILE"; // to finish resumable upload
                    api.upload(apiContext, listeners);
                    // UPLOAD_TOKEN available
                } else { // UPLOAD_TOKEN not available
                    // With no token yet, the check response decides the quota failure, the ticket
                    // and whether a signed url upload happens.
                    api.download(apiContext, uploadCheckListener);

                    apiContext.name = "CREATE_FILE";
                    api.upload(apiContext, listeners);
                } // UPLOAD_TOKEN not available
            }
        });

        // A plain create with no override; it is also the closing step that UPLOAD_TOKEN switches
        // to.
        add(new CreateRequest("CREATE_FILE"));

        // Builds one HttpRequest per package of apiContext.batchParams and sends them all in a
        // single upload under BATCH_PROCESSING.
        add(new CreateRequest("BATCH_PROCESSING") {
            @Override
            public void execute(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
                // Both parameter sets are reset for each package, and each package's serialized
                // request is stored in contentParam under its index ("0", "1", …), so every
                // package goes out in one upload.
                BatchRequest batchParams = apiContext.batchParams;
                // Collects the serialised requests. It is assigned to contentParam only after the
                // loop, because the loop replaces contentParam for every package.
                ContentValues parts = new ContentValues();

                for (int i = 0; i < batchParams.size(); i++) {
                    BatchRequest.Package pack = batchParams.getPackage(i);
                    apiContext.apiParams = new ContentValues();
                    apiContext.contentParam = new ContentValues();
                    // The null check covers a package on its first run, before setHttpRequest has
                    // stored any request on it.
                    if (pack.getHttpRequest() != null && pack.getHttpRequest().hasNext()) {
                        // A package whose previous request still has pages gets that offset, so
                        // its rebuilt request continues from there.
                        apiContext.apiParams.put("nextOffset", pack.getHttpRequest().getNextOffset());
                    }
                    // Each package's own response, progress and network listeners go into
                    // getHttpRequest, in place of the caller's listeners.
                    Listeners packageListener = new Listeners();
                    packageListener.responseListener = pack.getResponseListener();
                    packageListener.progressListener = pack.getProgressListener();
                    packageListener.networkStatusListener = pack.getNetworkStatusListener();
                    HttpRequest httpRequest = batchParams.getHttpRequest(apiContext, pack.getBatchParam(), packageListener);
                    // Stored on the package so a later run of the same batch can read hasNext and
                    // getNextOffset from it.
                    pack.setHttpRequest(httpRequest);

                    // Serialised with apiContext.scontext while apiParams still holds this
                    // package's values. The next iteration replaces those values.
                    parts.put(Integer.toString(i), httpRequest.toString(apiContext.scontext));
                }
                apiContext.contentParam = parts;
                // The caller's listeners receive the result of the one batch upload, not the
                // individual packages.
                api.upload(apiContext, listeners);
            }
        });

        // Metadata reads need no extra steps, so they use the plain read handler.
        add(new ReadRequest("GET_FILE_META"));
        add(new ReadRequest("GET_TRASHED_FILE_META"));

        // Download url and binary or thumbnail downloads are plain reads with no override.
        add(new ReadRequest("GET_DOWNLOAD_URL"));
        add(new ReadRequest("DOWNLOAD_BINARY"));
        add(new ReadRequest("DOWNLOAD_THUMBNAIL"));
        add(new ReadRequest("DOWNLOAD_TRASHED_THUMBNAIL"));

        // Fetches every page and hands the caller one DriveFileList holding all items.
        add(new ReadRequest("LIST_CHILDREN") {
            @Override
            public void execute(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
                // Accumulates items across pages; it is final so the anonymous listener can add to
                // it.
                final List<DriveFile> list = new ArrayList<>();
                Listeners listener = new Listeners();
                listener.networkStatusListener = listeners.networkStatusListener;
                listener.progressListener = listeners.progressListener;
                listener.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) throws SamsungCloudException {
                        list.addAll(response.getItems());
                        // The loop below stops only once this branch removes nextOffset. A page
                        // with hasNext true stores its offset, so the next download starts from
                        // there.
                        if (response.hasNext()) {
                            apiContext.apiParams.put("nextOffset", response.getNextOffset());
                        } else {
                            apiContext.apiParams.remove("nextOffset");
                        }
                    }

                    @Override
                    public void onError(long errCode, ContentValues contentValues) throws SamsungCloudException {
                    }
                };

                // The do-while sends at least one request, and a nextOffset already in apiParams
                // on entry makes the first page start there. Example: pages of 100, 100 and 30
                // items give three downloads and a list of 230. The exit test relies on the
                // listener having updated apiParams by the time download returns.
                do {
                    api.download(apiContext, listener);
                } while (apiContext.apiParams.containsKey("nextOffset"));

                // Called once, after the last page, with items in page order.
                listeners.responseListener.onResponse(new DriveFileList(list));
            }
        });

        // Sent under LIST_CHILDREN but with a single download; that one page, including any next
        // offset it reports, goes straight to the caller.
        add(new ReadRequest("LIST_CHILDREN_WITHOUT_PAGING") {
            @Override
            public void execute(ApiContext apiContext, final Listeners listeners) throws SamsungCloudException {
                apiContext.name = "LIST_CHILDREN";
                Listeners listener = new Listeners();
                listener.networkStatusListener = listeners.networkStatusListener;
                listener.progressListener = listeners.progressListener;
                listener.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) throws SamsungCloudException {
                        listeners.responseListener.onResponse(response);
                    }

                    @Override
                    public void onError(long errCode, ContentValues contentValues) throws SamsungCloudException {
                    }
                };
                api.download(apiContext, listener);
            }
        });


        // Uses the same paging loop as LIST_CHILDREN, but also keeps a next change point across
        // pages and returns it with the merged list.
        add(new ReadRequest("LIST_FILES") {
            @Override
            public void execute(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
                final List<DriveFile> list = new ArrayList<>();
                // A holder object, because the anonymous listener cannot assign a local variable
                // of this method.
                final Result result = new Result();
                Listeners listener = new Listeners();
                listener.networkStatusListener = listeners.networkStatusListener;
                listener.progressListener = listeners.progressListener;
                listener.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) throws SamsungCloudException {
                        list.addAll(response.getItems());
                        if (response.hasNext()) {
                            apiContext.apiParams.put("nextOffset", response.getNextOffset());
                        } else {
                            apiContext.apiParams.remove("nextOffset");
                        }
                        // A page without a change point keeps the value from an earlier page, so
                        // the last non-null value over all pages is returned.
                        if (response.getNextChangePoint() != null) {
                            result.nextChangePoint = response.getNextChangePoint();
                        }
                    }

                    @Override
                    public void onError(long errCode, ContentValues contentValues) throws SamsungCloudException {
                    }
                };

                do {
                    api.download(apiContext, listener);
                } while (apiContext.apiParams.containsKey("nextOffset"));

                listeners.responseListener.onResponse(new DriveFileList(list, result.nextChangePoint));
            }
        });

        // Sent under LIST_FILES with a single download; that page and its change point pass
        // through unchanged.
        add(new ReadRequest("LIST_FILES_WITHOUT_PAGING") {
            @Override
            public void execute(ApiContext apiContext, final Listeners listeners) throws SamsungCloudException {
                apiContext.name = "LIST_FILES";
                Listeners listener = new Listeners();
                listener.networkStatusListener = listeners.networkStatusListener;
                listener.progressListener = listeners.progressListener;
                listener.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) throws SamsungCloudException {
                        listeners.responseListener.onResponse(response);
                    }

                    @Override
                    public void onError(long errCode, ContentValues contentValues) throws SamsungCloudException {
                    }
                };
                api.download(apiContext, listener);
            }
        });

        // Pages like LIST_CHILDREN. Any change point on the pages is not kept in the merged list.
        add(new ReadRequest("LIST_TRASHED_FILE") {
            @Override
            public void execute(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
                final List<DriveFile> list = new ArrayList<>();
                Listeners listener = new Listeners();
                listener.networkStatusListener = listeners.networkStatusListener;
                listener.progressListener = listeners.progressListener;
                listener.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) throws SamsungCloudException {
                        list.addAll(response.getItems());
                        if (response.hasNext()) {
                            apiContext.apiParams.put("nextOffset", response.getNextOffset());
                        } else {
                            apiContext.apiParams.remove("nextOffset");
                        }
                    }

                    @Override
                    public void onError(long errCode, ContentValues contentValues) throws SamsungCloudException {
                    }
                };

                do {
                    api.download(apiContext, listener);
                } while (apiContext.apiParams.containsKey("nextOffset"));
                listeners.responseListener.onResponse(new DriveFileList(list));
            }
        });

        // Sent under LIST_TRASHED_FILE with a single download; the caller receives that page as
        // is.
        add(new ReadRequest("LIST_TRASHED_FILE_WITHOUT_PAGING") {
            @Override
            public void execute(ApiContext apiContext, final Listeners listeners) throws SamsungCloudException {
                apiContext.name = "LIST_TRASHED_FILE";
                Listeners listener = new Listeners();
                listener.networkStatusListener = listeners.networkStatusListener;
                listener.progressListener = listeners.progressListener;
                listener.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) throws SamsungCloudException {
                        listeners.responseListener.onResponse(response);
                    }

                    @Override
                    public void onError(long errCode, ContentValues contentValues) throws SamsungCloudException {
                    }
                };
                api.download(apiContext, listener);
            }
        });

        // Makes one download and passes that page through, without looping on nextOffset.
        add(new ReadRequest("LIST_WITH_LIMIT") {
            @Override
            public void execute(ApiContext apiContext, final Listeners listeners) throws SamsungCloudException {
                apiContext.name = "LIST_WITH_LIMIT";
                Listeners listener = new Listeners();
                listener.networkStatusListener = listeners.networkStatusListener;
                listener.progressListener = listeners.progressListener;
                listener.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) throws SamsungCloudException {
                        listeners.responseListener.onResponse(response);
                    }

                    @Override
                    public void onError(long errCode, ContentValues contentValues) throws SamsungCloudException {
                    }
                };
                api.download(apiContext, listener);
            }
        });

        // A plain read of one revision.
        add(new ReadRequest("GET_REVISION"));

        // Pages like the other list handlers, but the caller receives a plain List of DriveFile
        // rather than a DriveFileList, so its responseListener must accept a list.
        add(new ReadRequest("LIST_REVISIONS") {
            @Override
            public void execute(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
                final List<DriveFile> list = new ArrayList<>();
                Listeners listener = new Listeners();
                listener.networkStatusListener = listeners.networkStatusListener;
                listener.progressListener = listeners.progressListener;
                listener.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) throws SamsungCloudException {
                        list.addAll(response.getItems());
                        if (response.hasNext()) {
                            apiContext.apiParams.put("nextOffset", response.getNextOffset());
                        } else {
                            apiContext.apiParams.remove("nextOffset");
                        }
                    }

                    @Override
                    public void onError(long errCode, ContentValues contentValues) throws SamsungCloudException {
                    }
                };

                do {
                    api.download(apiContext, listener);
                } while (apiContext.apiParams.containsKey("nextOffset"));
                // Delivered once, after all pages, as the bare accumulated list.
                listeners.responseListener.onResponse(list);
            }
        });

        add(new ReadRequest("DOWNLOAD_REVISION_BINARY"));
        // Fetching the start change point is a plain read with no override.
        add(new ReadRequest("GET_START_CHANGE_POINT"));

        // Pages through changes and returns the merged items together with the last non-null
        // change point seen.
        add(new ReadRequest("GET_CHANGE") {
            @Override
            public void execute(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
                final List<DriveFile> list = new ArrayList<>();
                final Result result = new Result();
                Listeners listener = new Listeners();
                listener.networkStatusListener = listeners.networkStatusListener;
                listener.progressListener = listeners.progressListener;
                listener.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) throws SamsungCloudException {
                        // It is read before the items are added, but the outcome matches
                        // LIST_FILES: a later non-null value replaces an earlier one.
                        if (response.getNextChangePoint() != null) {
                            result.nextChangePoint = response.getNextChangePoint();
                        }
                        list.addAll(response.getItems());

                        if (response.hasNext()) {
                            apiContext.apiParams.put("nextOffset", response.getNextOffset());
                        } else {
                            apiContext.apiParams.remove("nextOffset");
                        }
                    }

                    @Override
                    public void onError(long errCode, ContentValues contentValues) throws SamsungCloudException {
                    }
                };

                do {
                    api.download(apiContext, listener);
                } while (apiContext.apiParams.containsKey("nextOffset"));
                listeners.responseListener.onResponse(new DriveFileList(list, result.nextChangePoint));
            }
        });
        // Sent under GET_CHANGE with a single download; the caller gets that page and whatever
        // change point and offset it carries.
        add(new ReadRequest("GET_CHANGE_WITHOUT_PAGING") {
            @Override
            public void execute(ApiContext apiContext, final Listeners listeners) throws SamsungCloudException {
                apiContext.name = "GET_CHANGE";
                Listeners listener = new Listeners();
                listener.networkStatusListener = listeners.networkStatusListener;
                listener.progressListener = listeners.progressListener;
                listener.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) throws SamsungCloudException {
                        listeners.responseListener.onResponse(response);
                    }

                    @Override
                    public void onError(long errCode, ContentValues contentValues) throws SamsungCloudException {
                    }
                };
                api.download(apiContext, listener);
            }
        });

        // Data updates and trash restores are plain updates.
        add(new UpdateRequest("UPDATE_DATA"));
        add(new UpdateRequest("RESTORE_TRASHED_FILE"));

        // Replaces a file's binary in three steps: UPLOAD_CHECK for quota and a signed url, a
        // ranged upload loop to that url, then UPDATE_DATA with the caller's listeners. It has no
        // resume branch and issues no ResumableTicket.
        add(new UpdateRequest("UPDATE_BINARY") {
            @Override
            public void execute(ApiContext apiContext, final Listeners listeners) throws SamsungCloudException {
                apiContext.name = "UPLOAD_CHECK";

                final Listeners uploadCheckListener = new Listeners();
                uploadCheckListener.networkStatusListener = listeners.networkStatusListener;
                uploadCheckListener.progressListener = listeners.progressListener;
                uploadCheckListener.responseListener = new ResponseListener<ContentValues>() {
                    @Override
                    public void onResponse(ContentValues cv) throws SamsungCloudException {
                        // Same strictly-less-than quota test as the create path: equal free space
                        // and size pass.
                        if (cv.containsKey("free")) {
                            Long freeQuota = ContentValueUtil.getAsLong("free", cv);
                            Long fileSize = ContentValueUtil.getAsLong("size", apiContext.contentParam);

                            if (freeQuota < fileSize) {
                                throw new SamsungCloudException(SamsungCloudException.Message.QUOTA_FULL, SamsungCloudException.Code.QUOTA_FAIL);
                            }
                        }

                        // Unlike uploadBinaryWithSignedUrl, this adds url to the existing
                        // apiParams instead of replacing them, so the other parameters stay for
                        // the upload and for UPDATE_DATA.
                        if (cv.containsKey("url")) {
                            apiContext.name = "UPLOAD_TOKEN";

                            apiContext.apiParams.put("url", cv.getAsString("url"));

                            // This local shadows the outer listeners parameter. It takes the
                            // caller's network and progress listeners by way of
                            // uploadCheckListener.
                            Listeners listeners = new Listeners();
                            listeners.networkStatusListener = uploadCheckListener.networkStatusListener;
                            listeners.progressListener = uploadCheckListener.progressListener;
                            listeners.responseListener = new ResponseListener<ContentValues>() {
                                @Override
                                public void onResponse(ContentValues cv) throws SamsungCloudException {
                                    // Parses like parseContentRange, but old range keys are
                                    // removed only when content_range is absent. In this branch
                                    // apiParams url is also set from the response.
                                    if (cv.containsKey("content_range")) {
                                        String contentRange = cv.getAsString("content_range");
                                        if (contentRange != null) {
                                            String[] split = contentRange.split("-");
                                            if (split.length > 1) {
                                                split = split[1].split("/");
                                                apiContext.contentParam.put("RANGE_START", split[0]);
                                                apiContext.contentParam.put("TOTAL_SIZE", split[1]);
                                            }
                                        }
                                        apiContext.apiParams.put("url", cv.getAsString("url"));
                                    }else{
                                        apiContext.contentParam.remove("RANGE_START");
                                        apiContext.contentParam.remove("TOTAL_SIZE");
                                    }
                                }

                                @Override
                                public void onError(long errCode, ContentValues response) throws SamsungCloudException {
                                }
                            };
                            // Repeats the upload while RANGE_START is present; a response without
                            // content_range removes it and ends the loop.
                            do {
                                api.upload(apiContext, listeners);
                            } while (apiContext.contentParam.containsKey("RANGE_START"));
                        }
                    }

                    @Override
                    public void onError(long errCode, ContentValues response) throws SamsungCloudException {
                    }
                };
                api.download(apiContext, uploadCheckListener);

                // Finishes under UPDATE_DATA with the context as the binary upload left it,
                // answering the caller's listeners.
                apiContext.name = "UPDATE_DATA";
                api.update(apiContext, listeners);
            }
        });

        // Deleting a file and emptying the trash are plain deletes.
        add(new DeleteRequest("DELETE_FILE"));
        add(new DeleteRequest("EMPTY_TRASH"));

        // Searches by name or category are plain reads.
        add(new ReadRequest("SEARCH_NAME"));
        add(new ReadRequest("SEARCH_CATEGORY"));
    }

    /**
     * Does nothing when cv has no url. Otherwise it renames the context to UPLOAD_TOKEN, replaces
     * apiParams with only the url, and keeps uploading while parseContentRange finds a
     * content_range in each response. The first response without one clears RANGE_START and ends
     * the loop. The name is left as UPLOAD_TOKEN, so callers set it again afterwards.
     */
    private void uploadBinaryWithSignedUrl(ApiContext apiContext, ContentValues cv, final Listeners listeners) throws SamsungCloudException {
        if (cv.containsKey("url")) {
            apiContext.name = "UPLOAD_TOKEN";
            // A fresh set, so the upload, and any call the caller makes next with this context,
            // sees only url in apiParams.
            apiContext.apiParams = new ContentValues();
            apiContext.apiParams.put("url", cv.getAsString("url"));

            Listeners listener = new Listeners();
            listener.networkStatusListener = listeners.networkStatusListener;
            listener.progressListener = listeners.progressListener;
            listener.responseListener = new ResponseListener<ContentValues>() {
                @Override
                public void onResponse(ContentValues cv) throws SamsungCloudException {
                    parseContentRange(apiContext, cv);
                }

                @Override
                public void onError(long errCode, ContentValues response) throws SamsungCloudException {
                }
            };
            do {
                api.upload(apiContext, listener);
            } while (apiContext.contentParam.containsKey("RANGE_START"));
        }
    }

    /**
     * Example: content_range "0-1023/4096" splits on "-" into "0" and "1023/4096", then on "/"
     * into "1023" and "4096". RANGE_START becomes "1023" and TOTAL_SIZE "4096", both stored as
     * strings. A null value or one with no "-" leaves both keys absent.
     */
    private void parseContentRange(ApiContext apiContext, ContentValues cv) {
        //Initialization
        apiContext.contentParam.remove("RANGE_START");
        // Removing both keys before parsing is what lets a response without a range end the upload
        // loops that test RANGE_START.
        apiContext.contentParam.remove("TOTAL_SIZE");
        if (cv.containsKey("content_range")) {
            String contentRange = cv.getAsString("content_range");
            if (contentRange != null) {
                String[] split = contentRange.split("-");
                if (split.length > 1) {
                    split = split[1].split("/");
                    apiContext.contentParam.put("RANGE_START", split[0]);
                    apiContext.contentParam.put("TOTAL_SIZE", split[1]);
                }
            }
        }
    }

    /**
     * A mutable box for the change point, written from inside anonymous listeners, where captured
     * locals must be effectively final.
     */
    static class Result {
        String nextChangePoint;
    }
}
