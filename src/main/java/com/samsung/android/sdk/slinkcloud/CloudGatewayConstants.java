/*
 * Constants shared by the slinkcloud client: the provider authority, intent and extra key strings,
 * the target platform package, and two enums. ClientApp pairs each constant with a fixed int code,
 * and OperationType lists the file operation kinds.
 */
package com.samsung.android.sdk.slinkcloud;

public class CloudGatewayConstants {

    public enum ClientApp {
        SLINK_PLATFORM_SAMPLE_APP(0x802),
        NONE(-1);

        /**
         * Per-constant code set by the constructor; NONE uses -1 to mean no client app.
         */
        private final int value;
        private ClientApp(int value) {
            this.value = value;
        }

        public int getValue() { return value; }
    }

    public static final String SLINK_PLATFORM_PROVIDER = "com.samsung.android.slinkcloud.provider.cloudgateway";

    public static final String APPLICATION_ID = "com.samsung.android.sdk.slinkcloud.APPLICATION_ID";

    public static final String SLINK_UI_APP_THEME = "com.samsung.android.sdk.slinkcloud.SLINK_UI_APP_THEME";

    public static final String DEVICE_ID_EXTRA_KEY = "com.samsung.android.sdk.slinkcloud.DEVICE_ID_EXTRA_KEY";

    public static final String ACTION_CLOUD_AUTHENTICATION_FAILURE = "com.samsung.android.sdk.slinkcloud.CloudGatewayConstants.ACTION_CLOUD_AUTHENTICATION_FAILURE";

    public static final String SIGN_IN_ACCOUNT = "com.samsung.android.sdk.slinkcloud.SIGN_IN_ACCOUNT";
    public static final String ADD_ACCOUNT = "com.samsung.android.sdk.slinkcloud.ADD_ACCOUNT";

    public enum OperationType {
        NONE,
        DOWNLOAD,
        UPLOAD,
        COPY,
        MOVE,
        DELETE
    }

    // Slink PlatForm Target Apk
    public static final String SLINKCLOUD_PLATFORM_PACKAGE_NAME = "com.samsung.android.slinkcloud";
    /**
     * Not final, so it can be reassigned at runtime; it starts equal to the platform package name
     * above.
     */
    public static String TARGET_APK_PACKAGE = SLINKCLOUD_PLATFORM_PACKAGE_NAME;
}
