/*
 * Turns a failed HTTP response into a thrown SamsungCloudException; handle returns normally on no
 * path. It parses the body as JSON and derives a code from the HTTP status and the body's rcode.
 * It then either throws with the body as message or, for codes listed in ERROR_MAP, runs an entry
 * that throws with a dedicated message.
 */
package com.samsung.android.sdk.scloud.util;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.network.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErrorUtil {

    private static final String TAG = ErrorUtil.class.getSimpleName();

    /**
     * Private callback type holding one throwing action; inside this class the name hides
     * java.lang.Exception.
     */
    private interface Exception {

        void execute() throws SamsungCloudException;
    }

    // Error codes that need a dedicated message
    private static final Map<Long, Exception> ERROR_MAP = new HashMap<>();

    static {
        ERROR_MAP.put(SamsungCloudException.Code.BAD_ACCESS_TOKEN, new Exception() {
            @Override
            public void execute() throws SamsungCloudException {
                throw new SamsungCloudException(SamsungCloudException.Message.BAD_ACCESS_TOKEN,
                        SamsungCloudException.Code.BAD_ACCESS_TOKEN);
            }
        });
        ERROR_MAP.put(SamsungCloudException.Code.BAD_ACCESS_TOKEN2, new Exception() {
            @Override
            public void execute() throws SamsungCloudException {
                throw new SamsungCloudException(SamsungCloudException.Message.BAD_ACCESS_TOKEN2,
                        SamsungCloudException.Code.BAD_ACCESS_TOKEN2);
            }
        });
    }

    public static void handle(String sessionId, HttpRequest httpRequest, Map<String, List<String>> headerFields,
            int responseCode, String response) throws SamsungCloudException {

        LOG.e(TAG, "[" + sessionId + "]:[" + httpRequest.hashCode() + "]" + response);
        // A body that is not a JSON object already fails here with BAD_JSON_FORMAT from JsonUtil.
        JsonObject errorJsonObject = JsonUtil.toJson(response);
        long errorCode = SamsungCloudException.Code.BAD_JSON_FORMAT;
        if (errorJsonObject.has("rcode")) {
            errorCode = SamsungCloudException.Code.getCode(responseCode, errorJsonObject.get("rcode").getAsInt());
        } else {
            // Without rcode the body is valid JSON but carries no code, so BAD_JSON_FORMAT is
            // thrown with the raw body as message.
            throw new SamsungCloudException(response, errorCode);
        }

        if (!ERROR_MAP.containsKey(errorCode)) {
            throw new SamsungCloudException(response, errorCode);
        } else {
            ERROR_MAP.get(errorCode).execute();
        }

    }
}
