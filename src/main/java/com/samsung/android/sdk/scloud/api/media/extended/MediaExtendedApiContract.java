/*
 * Holds the string constants for the extended media jobs. SERVER_API values name server
 * operations, and PARAMETER values are keys looked up in request parameters, such as the extId,
 * photoId and clientTimestamp that the delete job reads.
 */
package com.samsung.android.sdk.scloud.api.media.extended;

public class MediaExtendedApiContract {
    public interface SERVER_API {
        String GET_CHANGES = "GET_CHANGES";
        String GET_CHANGES_WITHOUT_PAGING = "GET_CHANGES_WITHOUT_PAGING";
        String CREATE_DATA = "CREATE_DATA";
        String UPDATE_DATA = "UPDATE_DATA";
        String DELETE_DATA = "DELETE_DATA";
        String DELETE_DATA_SET = "DELETE_DATA_SET";
        String GET_DATA_SET = "GET_DATA_SET";
    }

    /**
     * CONTENT_TYPE_JSON sits in this group but is a content type value, not a key for looking up a
     * request parameter.
     */
    public interface PARAMETER {
        String COUNT = "count";
        String PAGE_TOKEN = "pageToken";
        String INCLUDE_DETAIL = "includeDetail";
        String CONTENT_TYPE_JSON = "application/json;charset=UTF-8";
        String EXT_ID = "extId";
        String PHOTO_ID = "photoId";
        String MODIFIED_AFTER = "modifiedAfter";
        String LIST = "list";
        String CLIENT_TIME_STAMP = "clientTimestamp";
        String KEY = "key";
        String REVISION = "revision";
    }
}
