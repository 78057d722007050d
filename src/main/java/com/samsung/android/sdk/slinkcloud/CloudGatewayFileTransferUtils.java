/*
 * Sends file-transfer and cancel requests to an external service as explicit intents, and asks a
 * content provider, through ContentResolver.call, whether a device pair is supported and to cancel
 * a session with a result. A single instance, made by getInstance, holds the application context
 * used for every request. The media to move is a CloudGatewayMediaSet written into the intent as
 * separate extras, while TransferOptions travels as one Parcelable extra. A caller can build a
 * session id first with createPremadeUniqueSessionID, pass it to transferFiles, and later cancel
 * that same id; CloudGatewayFileTransferSessionInfo turns a JSON session description into progress
 * fields.
 */
package com.samsung.android.sdk.slinkcloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGatewayFileTransferUtils
{
  /**
   * Resolves to "mfl_ApiLib_CloudGatewayFileTransferUtils", the prefix plus the simple class name.
   */
  private static final String TAG = "mfl_ApiLib_" + CloudGatewayFileTransferUtils.class.getSimpleName();
  public static final String ACTION_TRANSFER = "com.samsung.android.sdk.slinkcloud.filetransfer.Transfer";
  public static final String ACTION_CANCEL = "com.samsung.android.sdk.slinkcloud.filetransfer.Cancel";
  public static final String ACTION_RENAME_REQ = "com.samsung.android.sdk.slinkcloud.filetransfer.RenameReq";
  public static final String ACTION_RENAME_RSP = "com.samsung.android.sdk.slinkcloud.filetransfer.RenameRsp";
  public static final String EXTRA_DEVICE_ID = "deviceId";
  public static final String EXTRA_TRANSFER_OPTIONS = "transferOptions";
  public static final String EXTRA_SESSION_ID = "sessionId";
  public static final String EXTRA_IS_CANCEL_FOR_AUTO_UPLOAD = "isCancelForAutoUpload";
  public static final String BROADCAST_AUTO_UPLOAD_STATE_CHANGED = "com.samsung.android.sdk.slinkcloud.AUTO_UPLOAD_STATE_CHANGED";

  public static final String ACTION_FILE_TRANSFER_LIST = "com.samsung.android.sdk.slinkcloud.filetransfer.FileTransferList";

  public static final String EXTRA_RENAME_APPLYALL = "renameAplyAll";
  public static final String EXTRA_RENAME_ISDIRECTORY = "renameIsDirectory";
  public static final String EXTRA_RENAME_NEWNAME = "renameNewName";
  public static final String EXTRA_RENAME_OLDNAME = "renameOldName";
  public static final String EXTRA_RENAME_STATUS = "renameStatus";
  public static final String EXTRA_RENAME_TOKEN = "renameToken";

  /**
   * Created lazily once per process by getInstance and returned for every later call.
   */
  private static CloudGatewayFileTransferUtils sInstance;
  /**
   * The application context rather than the caller's, so the long-lived singleton does not keep an
   * Activity or Service alive; used for startService and getContentResolver.
   */
  private final Context context;

  /**
   * Appended as the last part of each premade session id and raised by one per call; starts at 0
   * each time the class is loaded in a process.
   */
  public static int              m_nSessionIdCount = 0;
  public static final String     FILE_TRANSFER_SESSION_ID_BROADCAST_ACTION = "com.samsung.android.sdk.slinkcloud.FILE_TRANSFER_SESSION_ID_BROADCAST_ACTION";

  /**
   * Being compile-time constants, these ints are copied into calling code at build time, so
   * renumbering one needs callers to be rebuilt.
   */
  public static final int SESSION_STATUS_STARTED              = 0;
  public static final int SESSION_STATUS_CANCELED             = 1;
  public static final int SESSION_STATUS_INPROGRESS           = 2;
  public static final int SESSION_STATUS_COMPLETED            = 3;
  public static final int SESSION_STATUS_PREPARE              = 4;
  public static final int SESSION_STATUS_ERROR                = -1;

  public static final String EXTRA_SESSION_STATUS_SENTFILENUM = "sessionCurSentFileNum";
  public static final String EXTRA_SESSION_STATUS_FILENUM     = "sessionFileNum";
  public static final String EXTRA_SESSION_STATUS_PERCENTAGE  = "sessionPercent";
  public static final String EXTRA_SESSION_STATUS_SENTBYTES   = "sessionCurBytes";
  public static final String EXTRA_SESSION_STATUS_TOTALBYTES  = "sessionTotalBytes";
  public static final String EXTRA_SESSION_STATUS_FILELIST = "sessionFileList";
  public static final String EXTRA_SESSION_STATUS_FIRSTFILENAME = "sessionFirstFileName";
  public static final String EXTRA_SESSION_STATUS_SRCDEV_ID   = "sessionSourceID";
  public static final String EXTRA_SESSION_STATUS_TARGETDEV_ID = "sessionTargetID";
  public static final String EXTRA_SESSION_STATUS_CODE = "sessionStatus";
  public static final String EXTRA_SESSION_STATUS_ERROR_TYPE = "sessionErrorType";
  public static final String EXTRA_ROW_IDS                  = "rowIds";


  /**
   * Synchronized so two threads cannot both see sInstance as null and build two instances. A null
   * context throws even when an instance already exists; otherwise the first context passed
   * decides which application context is kept, and later ones are ignored.
   */
  public static synchronized CloudGatewayFileTransferUtils getInstance(Context context)
  {
    if (context == null) {
      throw new NullPointerException("context is null");
    }
    if (sInstance == null) {
      sInstance = new CloudGatewayFileTransferUtils(context);
    }
    return sInstance;
  }

  private CloudGatewayFileTransferUtils(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * Settings for one transfer, sent whole as a Parcelable extra by transferFiles. The parcel
   * layout is one boolean array of five flags in fixed order, followed by the target path string.
   */
  public static final class TransferOptions
          implements Parcelable
  {
    public boolean deleteSourceFilesWhenTransferIsComplete;

    /**
     * True on a fresh object; the other flags start false and targetDirectoryPath starts null.
     */
    public boolean skipIfDuplicate = true;
    public String targetDirectoryPath;
    public boolean transferImmediately;

    public boolean useTrackingSession;

    public boolean waitForRename;

    public TransferOptions()
    {
    }

    /**
     * Reads back what writeToParcel wrote: indices 0 to 4 must match that array's order and the
     * string comes last. Adding a flag means extending both sides together, or values shift into
     * the wrong fields.
     */
    private TransferOptions(Parcel in)
    {
      boolean[] bools = in.createBooleanArray();
      this.deleteSourceFilesWhenTransferIsComplete = bools[0];
      this.skipIfDuplicate = bools[1];
      this.transferImmediately = bools[2];
      this.useTrackingSession = bools[3];
      this.waitForRename = bools[4];

      this.targetDirectoryPath = in.readString();
    }

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
      boolean[] bools = {
              this.deleteSourceFilesWhenTransferIsComplete,
              this.skipIfDuplicate,
              this.transferImmediately,
              this.useTrackingSession,
              this.waitForRename };

      dest.writeBooleanArray(bools);

      dest.writeString(this.targetDirectoryPath);
    }

    public static final Creator<TransferOptions> CREATOR = new Creator<TransferOptions>()
    {
      public TransferOptions createFromParcel(Parcel in)
      {
        return new TransferOptions(in);
      }

      public TransferOptions[] newArray(int size) {
        return new TransferOptions[size];
      }
    };
  }

  /**
   * Read-only snapshot of one transfer session, built from a JSON string by the private
   * constructor; every getter returns a value fixed at construction.
   */
  public static final class CloudGatewayFileTransferSessionInfo
  {
    private String sessionId;
    private CloudGatewayFileTransferState state;
    private long totalBytes;
    private long sentBytes;
    private int percent;
    private String controlDeviceName;
    private String sourceDeviceName;
    private String targetDeviceName;

    private String currentFileName;
    private int currentFileIndex;
    private int totalNumberOfFiles;

    public String getSessionId()
    {
      return this.sessionId;
    }
    public CloudGatewayFileTransferState getFileTransferState() {
      return this.state;
    }

    public long getTotalBytes()
    {
      return this.totalBytes;
    }

    public long getSentBytes()
    {
      return this.sentBytes;
    }

    public int getPercent()
    {
      return this.percent;
    }

    public String getControlDeviceName()
    {
      return this.controlDeviceName;
    }

    public String getSourceDeviceName()
    {
      return this.sourceDeviceName;
    }

    public String getTargetDeviceName()
    {
      return this.targetDeviceName;
    }

    public String getCurrentFileName()
    {
      return this.currentFileName;
    }

    public int getCurrentFileIndex()
    {
      return this.currentFileIndex;
    }

    public int getTotalNumberOfFiles()
    {
      return this.totalNumberOfFiles;
    }

    /**
     * Only "id" is required: a missing id or malformed JSON becomes IllegalArgumentException.
     * Other keys fall back to placeholders: -100 for byte counts, "NULL" for names, -1 for file
     * index and count, and ERROR for status. A status string matching no enum constant makes
     * valueOf throw IllegalArgumentException, which the catch below does not handle.
     */
    private CloudGatewayFileTransferSessionInfo(String sessionInfo) {
      if (TextUtils.isEmpty(sessionInfo)) {
        throw new IllegalArgumentException("sessionInfo must be non-empty");
      }

      try {
        JSONObject sessionJson = new JSONObject(sessionInfo);

        this.sessionId = sessionJson.getString("id");
        this.sentBytes = sessionJson.optLong("currentBytesSent", -100L);
        this.totalBytes = sessionJson.optLong("totalBytesSent", -100L);

        this.controlDeviceName = sessionJson.optString("controllerName", "NULL");
        this.sourceDeviceName = sessionJson.optString("sourceName", "NULL");
        this.targetDeviceName = sessionJson.optString("targetName", "NULL");

        this.state = CloudGatewayFileTransferState.valueOf(sessionJson.optString("status", "ERROR"));

        this.currentFileName = sessionJson.optString("currentFileName", "NULL");
        this.currentFileIndex = sessionJson.optInt("currentFileIndex", -1);
        this.totalNumberOfFiles = sessionJson.optInt("numberOfFiles", -1);

        // Percent is kept within 0..100 and truncated. A missing or zero total (including the -100
        // default) gives 0, sent above total gives 100, and otherwise 250 of 1000 gives 25000 /
        // 1000 = 25 while 999 of 1000 gives 99, not 100.
        if (this.totalBytes <= 0L) {
          this.percent = 0;
        } else if (this.sentBytes > this.totalBytes) {
          this.percent = 100;
        } else {
          this.percent = (int)(100L * this.sentBytes / this.totalBytes);
        }
      }
      catch (JSONException e) {
        e.printStackTrace();
        throw new IllegalArgumentException("sessionInfo must be json format");
      }
    }

    /**
     * Constant names must match the JSON "status" strings exactly, since the constructor maps them
     * with valueOf.
     */
    public static enum CloudGatewayFileTransferState
    {
      PENDING, 
      IN_PROGRESS, 
      COMPLETE, 
      ERROR, 
      CANCELLED;
    }
  }

  public static final int RENAME_STATUS_REQ_INUSE = 1;
  public static final int RENAME_STATUS_REQ_STRANGE_CHARACTER = 2;
  public static final int RENAME_STATUS_RSP_START = 3;
  public static final int RENAME_STATUS_RSP_RENAME = 4;
  public static final int RENAME_STATUS_RSP_REPLACE = 5;
  public static final int RENAME_STATUS_RSP_SKIP = 6;
  public static final int RENAME_STATUS_RSP_CANCEL = 7;

  /**
   * Fires an ACTION_TRANSFER intent at an explicit service component and returns at once, with no
   * result or progress reported here. The device id is always sent; options and the premade
   * session id are added only when non-null, so the receiver finds them absent rather than null.
   */
  public void transferFiles(CloudGatewayMediaSet mediaSet, long remoteDeviceId, TransferOptions options, String strPremadeSession)
  {
    Log.v(TAG, "Enter ::transferFiles(mediaSet, remoteDeviceId:" + remoteDeviceId + ", TransferOptions)");

    Intent intent = new Intent(ACTION_TRANSFER);
    intent.setComponent(new ComponentName(CloudGatewayConstants.TARGET_APK_PACKAGE, "platform.com.bridatix.asp.filetransfer.FileTransferStarterService"));

    if (mediaSet != null) {
      mediaSet.writeToIntent(intent);
    }
    intent.putExtra(EXTRA_DEVICE_ID, remoteDeviceId);

    if (options != null) {
      intent.putExtra(EXTRA_TRANSFER_OPTIONS, options);
    }
    if (strPremadeSession != null) {
      intent.putExtra(EXTRA_SESSION_ID, strPremadeSession);
    }
    this.context.startService(intent);
  }

  /**
   * Asks the provider synchronously whether this source and target device pair is supported.
   * Returns false when the call throws IllegalArgumentException or returns no bundle; other
   * exceptions, such as SecurityException, still propagate.
   */
  public boolean is3boxSupported(long sourceDeviceId, long targetDeviceId)
  {
    Log.v(TAG, "Enter ::is3boxSupported( sourceDeviceId:" + sourceDeviceId + ", targetDeviceId:" + targetDeviceId + ")");

    Bundle bundle = new Bundle();
    bundle.putLong(CloudGatewayMediaStore.CallMethods.Is3boxSupported.EXTRA_SOURCE_DEVICE_ID, sourceDeviceId);
    bundle.putLong(CloudGatewayMediaStore.CallMethods.Is3boxSupported.EXTRA_TARGET_DEVICE_ID, targetDeviceId);

    Bundle result = null;
    try {
      result = this.context.getContentResolver().call(CloudGatewayMediaStore.CallMethods.CONTENT_URI, CloudGatewayMediaStore.CallMethods.Is3boxSupported.NAME, null, bundle);
    } catch (IllegalArgumentException e) {
      Log.e("slinklib", "IllegalArgumentException ::maybe platform disabled is3boxSupported");
    }

    return result == null ? false : result.getBoolean(CloudGatewayMediaStore.CallMethods.KEY_RESULT);
  }

  /**
   * Joins the target device id, app name, current time in hex, a random number below 1,000,000 in
   * hex and the shared counter. Example: target 3, app "app", time 255 ms, seed 4095 and counter 0
   * give "DEV-3-app-ff-fff-0". The id can be passed to transferFiles as strPremadeSession, so the
   * caller knows it before the transfer starts.
   */
  public String createPremadeUniqueSessionID(String strAppName, int nTargetDevID)
  {
    long nCurTime = System.currentTimeMillis();
    int nSeed = new Random().nextInt(1000000);
    int nNextID = m_nSessionIdCount++;
    return "DEV-" + nTargetDevID + "-" + strAppName + "-" + Long.toHexString(nCurTime) + "-" + Integer.toHexString(nSeed) + "-" + nNextID;
  }

  /**
   * One-way cancel sent to the same service as transferFiles, with no result. Empty ids are
   * rejected like null ones, both with NullPointerException.
   */
  public void cancelFileTransferBySessionId(String sessionId)
  {
    Log.v(TAG, "Enter ::cancelFileTransferBySessionId() : " + sessionId);

    if (sessionId == null || sessionId.isEmpty()) {
      throw new NullPointerException("sessionId is null!");
    }

    Intent intent = new Intent(ACTION_CANCEL);
    intent.setComponent(new ComponentName(CloudGatewayConstants.TARGET_APK_PACKAGE, "platform.com.bridatix.asp.filetransfer.FileTransferStarterService"));

    intent.putExtra(EXTRA_IS_CANCEL_FOR_AUTO_UPLOAD, false);
    intent.putExtra(EXTRA_SESSION_ID, sessionId);

    this.context.startService(intent);
  }

  /**
   * Synchronous counterpart of cancelFileTransferBySessionId that reports whether the provider
   * cancelled. sessionId is not checked here; any exception from the call is printed and yields
   * false, as does a null result bundle.
   */
  public boolean cancelFileTransferWithResult(String sessionId)
  {
    Bundle bundle = new Bundle();
    bundle.putString(CloudGatewayMediaStore.CallMethods.CancelFileTransfer.INTENT_ARG_SESSION_ID, sessionId);
    Bundle result = null;
    try {
      result = this.context.getContentResolver().call(CloudGatewayMediaStore.CallMethods.CONTENT_URI, CloudGatewayMediaStore.CallMethods.CancelFileTransfer.NAME, null, bundle);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return result == null ? false : result.getBoolean(CloudGatewayMediaStore.CallMethods.KEY_RESULT);
  }
}
