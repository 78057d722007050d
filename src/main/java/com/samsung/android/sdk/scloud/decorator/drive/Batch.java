/*
 * Builds batch requests for the drive service from a string type and wires each of them to one
 * shared executor. A static table maps each of the fourteen public type constants to a factory.
 * create(type) looks the type up and hands the factory this instance's executor, so every request
 * it returns sends through the same context and ApiControl. When a request later runs, the
 * executor puts the context and the request into the ApiContext and issues a single create call.
 * It then routes each part of the reply back to the request by its content id.
 */
package com.samsung.android.sdk.scloud.decorator.drive;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ApiControl;
import com.samsung.android.sdk.scloud.api.drive.batch.BatchRequest;
import com.samsung.android.sdk.scloud.api.drive.batch.request.CreateFileBatchRequestImpl;
import com.samsung.android.sdk.scloud.api.drive.batch.request.DeleteBatchRequestImpl;
import com.samsung.android.sdk.scloud.api.drive.batch.request.FavoriteBatchRequestImpl;
import com.samsung.android.sdk.scloud.api.drive.batch.request.ListChildrenBatchRequestImpl;
import com.samsung.android.sdk.scloud.api.drive.batch.request.MoveBatchRequestImpl;
import com.samsung.android.sdk.scloud.api.drive.batch.request.RestoreBatchRequestImpl;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.listeners.NetworkStatusListener;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.util.LOG;
import com.samsung.android.sdk.scloud.util.parser.visitor.Response;

import java.util.HashMap;
import java.util.Map;

public final class Batch {
    private static final String TAG = Batch.class.getSimpleName();

    /**
     * Type keys accepted by create. Each name ending in _IGNORE_CONFLICT selects the same request
     * class as its base name, plus an extra true argument. CREATE_FILE and LIST_CHILDREN have no
     * such variant.
     */
    public static final String DELETE_TO_TRASH = "DELETE_TO_TRASH";

    public static final String DELETE_TO_TRASH_IGNORE_CONFLICT = "DELETE_TO_TRASH_IGNORE_CONFLICT";

    public static final String DELETE_FROM_TRASH = "DELETE_FROM_TRASH";

    public static final String DELETE_FROM_TRASH_IGNORE_CONFLICT = "DELETE_FROM_TRASH_IGNORE_CONFLICT";

    public static final String DELETE_PERMANENTLY = "DELETE_PERMANENTLY";

    public static final String DELETE_PERMANENTLY_IGNORE_CONFLICT = "DELETE_PERMANENTLY_IGNORE_CONFLICT";

    public static final String MOVE = "MOVE";

    public static final String MOVE_IGNORE_CONFLICT = "MOVE_IGNORE_CONFLICT";

    public static final String CREATE_FILE = "CREATE_FILE";

    public static final String RESTORE = "RESTORE";

    public static final String RESTORE_IGNORE_CONFLICT = "RESTORE_IGNORE_CONFLICT";

    public static final String LIST_CHILDREN = "LIST_CHILDREN";

    public static final String FAVORITE = "FAVORITE";

    public static final String FAVORITE_IGNORE_CONFLICT = "FAVORITE_IGNORE_CONFLICT";

    /**
     * Declared above the static block that fills it, since static initializers run top to bottom.
     * After class initialization it is only read.
     */
    private static final Map<String, Creator> CREATOR_MAP = new HashMap<String, Creator>();

    /**
     * These fields are read by the executor each time a batch runs, not when a request is created.
     */
    private ApiControl apiControl = null;
    private SContext scontext = null;

    public Batch(SContext scontext, ApiControl apiControl) {
        this.scontext = scontext;
        this.apiControl = apiControl;
    }

    /**
     * Turns a type constant into a new request object. The lookup is an exact, case-sensitive map
     * get, so an unknown or null type finds no factory and throws with code
     * BATCH_API_NOT_SUPPORTED. For example, create("MOVE_IGNORE_CONFLICT") returns new
     * MoveBatchRequestImpl(executor, true), while create("move") throws.
     */
    public BatchRequest create(String type) throws SamsungCloudException {
        LOG.i(TAG, "create(" + type + ")");
        Creator creator = CREATOR_MAP.get(type);
        if (null == creator) {
            throw new SamsungCloudException("This type is not supported : " + type,
                    SamsungCloudException.Code.BATCH_API_NOT_SUPPORTED);
        }
        // Each call builds a fresh request, but all requests from one Batch share the executor
        // field, and through it the same context and ApiControl.
        return creator.create(executor);
    }

    /**
     * Lets the table hold one constructor call per type. The executor is passed in at create time
     * because the static table has no instance to take it from.
     */
    private interface Creator {
        BatchRequest create(BatchRequest.Executor executor) throws SamsungCloudException;
    }

    static {
        // Each delete key fixes a DeleteType. The base form uses the two-argument constructor.
        CREATOR_MAP.put(DELETE_TO_TRASH, new Creator() {
            @Override
            public BatchRequest create(BatchRequest.Executor executor)
                    throws SamsungCloudException {
                return new DeleteBatchRequestImpl(executor, BatchRequest.DeleteType.DELETE_TO_TRASH);
            }
        });
        // The trailing true is the only difference from the entry above. The same holds for the
        // other _IGNORE_CONFLICT delete keys below.
        CREATOR_MAP.put(DELETE_TO_TRASH_IGNORE_CONFLICT, new Creator() {
            @Override
            public BatchRequest create(BatchRequest.Executor executor)
                    throws SamsungCloudException {
                return new DeleteBatchRequestImpl(executor,
                        BatchRequest.DeleteType.DELETE_TO_TRASH, true);
            }
        });
        CREATOR_MAP.put(DELETE_FROM_TRASH, new Creator() {
            @Override
            public BatchRequest create(BatchRequest.Executor executor)
                    throws SamsungCloudException {
                return new DeleteBatchRequestImpl(executor,
                        BatchRequest.DeleteType.DELETE_FROM_TRASH);
            }
        });
        CREATOR_MAP.put(DELETE_FROM_TRASH_IGNORE_CONFLICT, new Creator() {
            @Override
            public BatchRequest create(BatchRequest.Executor executor)
                    throws SamsungCloudException {
                return new DeleteBatchRequestImpl(executor,
                    BatchRequest.DeleteType.DELETE_FROM_TRASH, true);
            }
        });
        CREATOR_MAP.put(DELETE_PERMANENTLY, new Creator() {
            @Override
            public BatchRequest create(BatchRequest.Executor executor)
                    throws SamsungCloudException {
                return new DeleteBatchRequestImpl(executor,
                        BatchRequest.DeleteType.DELETE_PERMANENTLY);
            }
        });
        CREATOR_MAP.put(DELETE_PERMANENTLY_IGNORE_CONFLICT, new Creator() {
            @Override
            public BatchRequest create(BatchRequest.Executor executor)
                    throws SamsungCloudException {
                return new DeleteBatchRequestImpl(executor,
                    BatchRequest.DeleteType.DELETE_PERMANENTLY, true);
            }
        });
        // Move, restore and favorite follow one pattern: the plain key uses the one-argument
        // constructor and the _IGNORE_CONFLICT key adds true.
        CREATOR_MAP.put(MOVE, new Creator() {
            @Override
            public BatchRequest create(BatchRequest.Executor executor)
                    throws SamsungCloudException {
                return new MoveBatchRequestImpl(executor);
            }
        });
        CREATOR_MAP.put(MOVE_IGNORE_CONFLICT, new Creator() {
            @Override
            public BatchRequest create(BatchRequest.Executor executor)
                    throws SamsungCloudException {
                return new MoveBatchRequestImpl(executor, true);
            }
        });
        // CREATE_FILE and LIST_CHILDREN register a single form each.
        CREATOR_MAP.put(CREATE_FILE, new Creator() {
            @Override
            public BatchRequest create(BatchRequest.Executor executor)
                    throws SamsungCloudException {
                return new CreateFileBatchRequestImpl(executor);
            }
        });
        CREATOR_MAP.put(RESTORE, new Creator() {
            @Override
            public BatchRequest create(BatchRequest.Executor executor)
                    throws SamsungCloudException {
                return new RestoreBatchRequestImpl(executor);
            }
        });
        CREATOR_MAP.put(RESTORE_IGNORE_CONFLICT, new Creator() {
            @Override
            public BatchRequest create(BatchRequest.Executor executor)
                    throws SamsungCloudException {
                return new RestoreBatchRequestImpl(executor, true);
            }
        });
        CREATOR_MAP.put(LIST_CHILDREN, new Creator() {
            @Override
            public BatchRequest create(BatchRequest.Executor executor)
                    throws SamsungCloudException {
                return new ListChildrenBatchRequestImpl(executor);
            }
        });
        CREATOR_MAP.put(FAVORITE, new Creator() {
            @Override
            public BatchRequest create(BatchRequest.Executor executor)
                    throws SamsungCloudException {
                return new FavoriteBatchRequestImpl(executor);
            }
        });
        CREATOR_MAP.put(FAVORITE_IGNORE_CONFLICT, new Creator() {
            @Override
            public BatchRequest create(BatchRequest.Executor executor)
                    throws SamsungCloudException {
                return new FavoriteBatchRequestImpl(executor, true);
            }
        });
    }

    /**
     * An instance field, so it can reach this Batch's scontext and apiControl. A request calls
     * execute when it is ready to send, passing an ApiContext that this method completes.
     */
    private final BatchRequest.Executor executor = new BatchRequest.Executor() {

        @Override
        public void execute(ApiContext context, final BatchRequest batchRequest,
                NetworkStatusListener networkStatusListener) throws SamsungCloudException {
            // Sets the session context and the request itself as batchParams before the call,
            // overwriting whatever the caller left in these two fields.
            context.scontext = scontext;
            context.batchParams = batchRequest;

            Listeners listeners = new Listeners();
            listeners.responseListener = new ResponseListener<Response>() {
                @Override
                public void onResponse(Response response) throws SamsungCloudException {
                    // Each part of the batch reply carries a content id in its header. The id
                    // finds the package that produced the part, and the package's HTTP request and
                    // the part are then handed back to the batch request to handle.
                    BatchRequest.Package pkg = batchRequest.getPackage(response.header.contentId);
                    batchRequest.handleResponse(pkg.getHttpRequest(), response);
                }

                @Override
                public void onError(long error, ContentValues errorItem) throws SamsungCloudException {
                }
            };
            listeners.networkStatusListener = networkStatusListener;

            // Sends the whole batch as one create call through the shared ApiControl. Its parts
            // come back through the listener above.
            apiControl.create(context, listeners);
        }
    };
}
