package com.samsung.android.sdk.scloud.api;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.drive.batch.BatchRequest;
import com.samsung.android.sdk.scloud.context.SContext;

import java.util.Map;

/**
 * The parameters of one call. Every field is null until the caller sets it.
 */
public class ApiContext {

  /**
   * The request name; the job of that name is looked up with it.
   */
  public String name;
  public SContext scontext;
  /**
   * Written by ApiControl before the job runs; selects the service context (cid, timeout).
   */
  public String serviceName;
  public ContentValues apiParams;
  public ContentValues contentParam;
  public Map<String, ContentValues> contentParams;
  /**
   * The drive batch being sent; its packages are read by BATCH_PROCESSING.
   */
  public BatchRequest batchParams;
}
