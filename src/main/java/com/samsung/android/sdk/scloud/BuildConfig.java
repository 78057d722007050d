package com.samsung.android.sdk.scloud;

public final class BuildConfig {

  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String BASE_URL = "https://api.samsungcloud.com";

  public static final String BASE_URL_CHN = "https://cn-api.samsungcloud.com";

  public static final boolean SAMSUNG_DEVICE_ONLY = Boolean.parseBoolean("false");

  public static final String BASE_CL = "94ca3ca";

  public static final String FLAVOR = "prd";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "1.2.26";

  public static final int VERSION_CODE = 0;

  public static final String APPLICATION_ID = "com.samsung.android.sdk.scloud";
  public static final String ACCESS_TOKEN = null;
  public static final String USER_ID = null;
}
