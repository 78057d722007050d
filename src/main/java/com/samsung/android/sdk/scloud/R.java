package com.samsung.android.sdk.scloud;

public final class R {

  public static final class string {

    public static final int app_name = 2130968645;
  }
}
