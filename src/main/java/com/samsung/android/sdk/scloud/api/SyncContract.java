package com.samsung.android.sdk.scloud.api;

/**
 * Common shape of the sync contracts: each names its server calls in a nested SERVER_API.
 */
public interface SyncContract {

  interface SERVER_API {
  }
}
