package com.bridatix.cloud.samsungdrive.common;

import com.samsung.android.sdk.scloud.client.ApiClient;

/**
 * The account and country the drive plug-in works with. Signing in is not the plug-in's job: whoever adds a cloud
 * device sets {@link #apiClient} (the user id and access token of the cloud account) and {@link #sCountryCode} before
 * the plug-in reaches the drive.
 */
public class DriveConstants {

	/** The app id the plug-in gives the cloud. */
	public static final String APP_ID = "YOUR_APP_ID";

	public static ApiClient apiClient = null;

	public static String sCountryCode = null;
}
