/*
 * Defines the checked exception raised across the SDK, which pairs a message with a numeric error
 * type, along with nested tables of reusable message texts and error type constants. Several
 * codes, such as QUOTA_FULL, follow the pattern getCode produces: an HTTP status times one million
 * plus a sub-code. Every constructor delegates to the (String, long) constructor. That constructor
 * stores the type and, when the type is one of the five registered in LOGGABLE_MAP, writes an
 * error log line tagged with the class, method and line number of a recorded stack frame.
 */
package com.samsung.android.sdk.scloud.exception;

import com.samsung.android.sdk.scloud.util.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * This exception is a base SCloud Exception class.
 * <p/>
 * Notice: Automatic Logging Feature
 * SamsungCloudException will automatically print Logcat with type-based condition.
 * If the type is one of the loggable type in LOGGABLE_MAP, Logcat will be written with
 * the detailed information about the exception.
 */
@SuppressWarnings("serial")
public class SamsungCloudException extends Exception {
    static final long serialVersionUID = 1990053020161212L;
    /**
     * Maps error types to whether building an exception of that type writes a log line. It is
     * filled once by the static block below and only read afterwards, so a type that is absent or
     * mapped to false is never logged.
     */
    private static final Map<Long, Boolean> LOGGABLE_MAP = new HashMap<>();

    static {
        // Only these five types trigger automatic logging; adding a code here makes every
        // exception built with it log at error level.
        LOGGABLE_MAP.put(Code.NO_PERMISSION, true);
        LOGGABLE_MAP.put(Code.CONFIGURATION_FAILED, true);
        LOGGABLE_MAP.put(Code.SSL_EXCEPTION, true);
        LOGGABLE_MAP.put(Code.NO_DEVICE_ID, true);
        LOGGABLE_MAP.put(Code.NOT_SUPPORT_DEVICE, true);
    }

    public static final class Message {
        public static final String FILE_IS_TOO_LARGE = "File is too large.";
        public static final String QUOTA_FULL = "There is not enough space in your Samsung cloud storage.";
        public static final String EXCEEDED_BATCH_REQUEST = "The max count of batch request is exceeded.";
        public static final String BAD_ACCESS_TOKEN = "Account token is expired, please refresh it.";
        public static final String BAD_ACCESS_TOKEN2 = "Account token is expired repeatedly, please refresh it.";
        public static final String TOO_OLD_TIME_STAMP = "The timeStamp is too old, It need to initialize sync " +
                "operation";

        public static final String NETWORK_IO_ERROR = "The network has occurred a problem. Please try again later.";

        public static final String NETWORK_IS_CLOSED = "Network is closed, should open() first.";
        public static final String API_CONTROL_ERROR = "There is an error while apiControl.";

        private static final String EXCEPTION = " Unknown Exception.";
        /**
         * Starts with a space so it can be appended right after a value or field name, giving for
         * example "count is invalid."
         */
        public static final String INVALID_VALUE = " is invalid.";
    }

    /**
     * Numeric error types stored in the exception and returned by getType; callers compare
     * getType() against these constants to tell failures apart.
     */
    public static final class Code {
        public static final long QUOTA_FULL = 400020003;
        public static final long BAD_ACCESS_TOKEN = 400019008;
        public static final long BAD_ACCESS_TOKEN2 = 400019018;
        public static final long MAXIMUM_NUMBER_REACHED = 400110571;

        public static final long QUOTA_FAIL = 999000051;
        public static final long NOT_SUPPORT_CID = 999000052;


        public static final long INVALID_STATE = 400364102;
        public static final long RESOURCE_DOES_NOT_EXIST = 400364201;
        public static final long INVALID_RESPONSE = 999000027;

        public static final long EXCEPTION = 999000010;
        public static final long NO_PERMISSION = 999000001;
        public static final long CONFIGURATION_FAILED = 999000002;
        public static final long NETWORK_IS_CLOSED = 999000003;
        public static final long SSL_EXCEPTION = 999000004;
        public static final long IO_EXCEPTION = 999000012;
        public static final long SERVER_API_NOT_SUPPORTED = 999000005;
        public static final long CLIENT_API_NOT_SUPPORTED = 999000006;
        public static final long NOT_SUPPORT_DEVICE = 999000009;
        public static final long NO_DEVICE_ID = 999000008;
        public static final long BATCH_API_NOT_SUPPORTED = 999000007;
        public static final long NOT_IMPLEMENTED = 999999999;

        public static final long INVALID_VALUE = 999000021;
        public static final long BAD_FORMAT = 999000022;
        public static final long ENCODING_ERROR = 999000023;
        public static final long EXCEEDED_BATCH_REQUEST = 999000024;
        public static final long NOT_SUPPORT_VALUE = 999000026;
        public static final long NOT_CREATE_CACHE_FILE = 999000025;
        public static final long NOT_SUPPORT_FILE_SIZE = 999000032;
        public static final long FILE_IO_ERROR = 999000031;
        public static final long BAD_JSON_FORMAT = 400019700;

        public static final long FILE_DOES_NOT_EXIST = 400108305;
        public static final long DATA_DUPLICATED = 400364101;
        public static final long TOO_OLD_TIME_STAMP = 400364203;
        public static final long REQUESTS_CONFLICT = 400364104;
        public static final long FILE_IS_TOO_LARGE = 400108601;
        public static final long INVALID_UPLOAD_SIGNATURE = 400108114;
        public static final long UNSUPPORTED_FORMAT = 400108307;
        public static final long UNSUPPORTED_IMAGE_SIZE = 400108402;
        public static final long NETWORK_IO_ERROR = 999000041;
        public static final long INVALID_CONTENT_TYPE = 400364203;
        public static final long SERVICE_DISABLE = 400364301;
        public static final long GDPR_DATA_IS_BEING_PROCESSED = 403101901;
        public static final long GDPR_DATA_ACCESS_IS_RESTRICTED = 403101902;
        public static final long GDPR_DATA_IS_DELETED = 403101903;

        /**
         * Builds a code by putting the HTTP status ahead of the given code.
         * For instance, getCode(400, 364201) will return 400364201.
         *
         * @param status HTTP Status code, will be added ahead.
         * @param code error code, placed in the lower digits.
         * @return long       code
         */
        public static long getCode(final int status, final long code) {
            // The cast makes the multiplication run in long, so statuses of 2148 and above cannot
            // wrap around as an int product would. For instance, getCode(403, 101901) yields
            // 403000000 + 101901 = 403101901, the value of GDPR_DATA_IS_BEING_PROCESSED. A code of
            // one million or more carries into the status digits.
            return ((long) status * 1000000) + code;
        }
    }

    /**
     * Set by the (String, long) constructor, which every other constructor reaches; the
     * constructors without a type argument pass Code.EXCEPTION.
     */
    private long type = Code.EXCEPTION;

    public SamsungCloudException(String s, long errorType) {
        super(s);
        this.type = errorType;

        // The map returns null for unregistered types, so the null check must come before unboxing
        // to avoid a NullPointerException.
        Boolean isLoggable = LOGGABLE_MAP.get(errorType);
        if (isLoggable != null && isLoggable) {
            // The stack trace is already recorded once the superclass constructor returns. The
            // element at index 1 supplies the tag and the method and line prefix, and a trace with
            // one frame or fewer skips logging.
            final StackTraceElement[] lists = this.getStackTrace();
            if (lists.length > 1) {
                final StackTraceElement lastStack = lists[1];
                final String tag = lastStack.getClassName();
                final String method = lastStack.getMethodName();
                final int lineNumber = lastStack.getLineNumber();

                // Produces a line such as "[upload][42]:File is too large." under the class-name
                // tag.
                LOG.e(tag, "[" + method + "][" + lineNumber + "]:" + s);
            }
        }
    }

    public SamsungCloudException() {
        this(Message.EXCEPTION, Code.EXCEPTION);
    }

    public SamsungCloudException(String s) {
        this(s, Code.EXCEPTION);
    }

    /**
     * Only the cause's message survives, joined after a colon, so a cause with a null message
     * gives "text:null". The cause itself is not attached, and the type is always Code.EXCEPTION.
     */
    public SamsungCloudException(String s, Throwable e) {
        this(s + ":" + e.getMessage(), Code.EXCEPTION);
    }

    public SamsungCloudException(Throwable e) {
        this(e, Code.EXCEPTION);
    }

    /**
     * Uses the cause's message, which may be null, as this exception's message with the given
     * type; logging still depends on that type.
     */
    public SamsungCloudException(Throwable e, long errorType) {
        this(e.getMessage(), errorType);
    }

    public long getType() {
        return this.type;
    }
}
