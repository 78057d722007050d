package com.samsung.android.slinkcloud;

/**
 * The manifest file of Samsung Link Cloud Gateway.
 */
public final class Manifest {
	 /**
     * The permissions that are defined in Samsung Link Cloud Gateway.
     */
    public static final class permission {
        /**
         * Permission name strings to request or check. They are plain constants, not resource IDs.
         */
        public static final String PUBLIC_ACCESS = "com.samsung.android.sdk.slinkcloud.permission.PUBLIC_ACCESS";

        public static final String PRIVATE_ACCESS = "com.samsung.android.sdk.slinkcloud.permission.PRIVATE_ACCESS";

    }
}
