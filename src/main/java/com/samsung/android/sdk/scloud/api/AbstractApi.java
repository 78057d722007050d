/*
 * Routes each upload, download, update or delete call to a Job registered under the call's name,
 * held in four per-instance maps, one per operation. Subclasses fill the maps through the add
 * methods before calls arrive. A lookup that finds nothing yields null, which execute turns into
 * an unsupported-API exception. The base URL is checked before the job.
 */
package com.samsung.android.sdk.scloud.api;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractApi implements Api {

  /**
   * Keyed by job name; registering a second job with the same name replaces the first.
   */
  private final Map<String, Job> UPLOAD_JOBS = new HashMap<String, Job>();
  private final Map<String, Job> DOWNLOAD_JOBS = new HashMap<String, Job>();
  private final Map<String, Job> UPDATE_JOBS = new HashMap<String, Job>();
  private final Map<String, Job> DELETE_JOBS = new HashMap<String, Job>();

  private void execute(Job job, ApiContext context, Listeners listeners)
      throws SamsungCloudException {
    // Because this check comes first, a context with no base URL fails with CONFIGURATION_FAILED
    // even for a name that has no registered job.
    if (context.scontext.getBaseUrl() == null) {
      throw new SamsungCloudException(
          "There is NO Base URL. Please check your policy configuration.",
          SamsungCloudException.Code.CONFIGURATION_FAILED);
    }

    if (job == null) {
      throw new SamsungCloudException("This API is not supported : " + context.name,
          SamsungCloudException.Code.SERVER_API_NOT_SUPPORTED);
    }

    job.execute(context, listeners);
  }

  @Override
  public final void upload(ApiContext context, Listeners listeners) throws SamsungCloudException {
    final Job job = UPLOAD_JOBS.get(context.name);
    execute(job, context, listeners);
  }

  @Override
  public final void download(ApiContext context, Listeners listeners) throws SamsungCloudException {
    final Job job = DOWNLOAD_JOBS.get(context.name);
    execute(job, context, listeners);
  }

  @Override
  public final void update(ApiContext context, Listeners listeners) throws SamsungCloudException {
    final Job job = UPDATE_JOBS.get(context.name);
    execute(job, context, listeners);
  }

  @Override
  public final void delete(ApiContext context, Listeners listeners) throws SamsungCloudException {
    final Job job = DELETE_JOBS.get(context.name);
    execute(job, context, listeners);
  }

  @Override
  public final void stop() throws SamsungCloudException {
  }

  protected void addUpload(AbstractJob job) {
    UPLOAD_JOBS.put(job.name, job);
  }

  protected void addDownload(AbstractJob job) {
    DOWNLOAD_JOBS.put(job.name, job);
  }

  protected void addUpdate(AbstractJob job) {
    UPDATE_JOBS.put(job.name, job);
  }

  protected void addDelete(AbstractJob job) {
    DELETE_JOBS.put(job.name, job);
  }
}
