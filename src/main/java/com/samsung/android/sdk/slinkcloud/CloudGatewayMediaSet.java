/*
 * Describes a set of files for a transfer or query: a content Uri, an optional selection with
 * arguments, a list of ids matched against a named id column, a flag saying whether that list
 * includes or excludes them, a sort order, or plain local file paths. Static factories fill the
 * field combination each kind of source needs, and convertToStringArray turns numeric ids into
 * strings so every id list is a String array. The set moves between components either as separate
 * intent extras, through writeToIntent and createFromIntent, or in the deprecated Parcelable form,
 * which carries fewer fields.
 */
package com.samsung.android.sdk.slinkcloud;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

public final class CloudGatewayMediaSet
        implements Parcelable
{
  /**
   * Each field has its own key so the set can be read back from an intent without the Parcelable
   * form.
   */
  private static final String EXTRA_URI = "com.samsung.android.sdk.slinkcloud.MediaSet.uri";
  private static final String EXTRA_ID_COLUMN_NAME = "com.samsung.android.sdk.slinkcloud.MediaSet.idColumnName";
  private static final String EXTRA_ID_COLUMN_TYPE = "com.samsung.android.sdk.slinkcloud.MediaSet.idColumnType";
  private static final String EXTRA_SELECTION = "com.samsung.android.sdk.slinkcloud.MediaSet.selection";
  private static final String EXTRA_SELECTION_ARGS = "com.samsung.android.sdk.slinkcloud.MediaSet.selectionArgs";
  private static final String EXTRA_IDS = "com.samsung.android.sdk.slinkcloud.MediaSet.ids";
  private static final String EXTRA_INCLUDE = "com.samsung.android.sdk.slinkcloud.MediaSet.include";
  private static final String EXTRA_SORT_ORDER = "com.samsung.android.sdk.slinkcloud.MediaSet.sortOrder";
  private static final String EXTRA_LOCAL_FILE_PATHS = "com.samsung.android.sdk.slinkcloud.MediaSet.localFilePaths";
  private Uri uri;
  private String idColumnName;
  /**
   * Ids count as integers unless set otherwise; among the factories only createFromFileBrowserIds
   * switches to string ids.
   */
  private int idColumnType = Cursor.FIELD_TYPE_INTEGER;

  private String selection;
  private String[] selectionArgs;
  private String[] ids;
  private String sortOrder;
  private boolean include;
  private String[] localFilePaths;

  private CloudGatewayMediaSet()
  {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them. Fields the parcel does not carry
   * keep their defaults: idColumnType stays integer, sortOrder and localFilePaths stay null. An
   * empty id column name becomes "_id".
   */
  @Deprecated
  private CloudGatewayMediaSet(Parcel in) {
    this.uri = in.readParcelable(null);
    this.selection = in.readString();
    this.selectionArgs = in.createStringArray();
    this.ids = in.createStringArray();
    this.idColumnName = in.readString();
    this.include = (in.readInt() == 1);
    if (TextUtils.isEmpty(this.idColumnName))
      this.idColumnName = "_id";
  }

  /**
   * Matches the ids against the source_media_id column under the Files content Uri, limited to
   * rows whose transport_type is LOCAL. Example: {5, 9} becomes ids {"5", "9"} with include true;
   * a null array gives an empty id list.
   */
  public static CloudGatewayMediaSet createFromMediaStoreIds(long[] mediaStoreIds) {
    CloudGatewayMediaSet mediaSet = new CloudGatewayMediaSet();
    mediaSet.uri = CloudGatewayMediaStore.Files.CONTENT_URI;
    mediaSet.selection = "transport_type=?";

    mediaSet.selectionArgs = new String[] { CloudGatewayDeviceTransportType.LOCAL.name() };
    mediaSet.ids = convertToStringArray(mediaStoreIds);
    mediaSet.include = true;
    mediaSet.idColumnName = "source_media_id";
    return mediaSet;
  }

  /**
   * Sets only the Uri and a copy of the paths; selection, ids and id column name stay null and
   * include is false. A null array throws NullPointerException from clone.
   */
  public static CloudGatewayMediaSet createFromLocalFilePaths(String[] localFilePaths) {
    CloudGatewayMediaSet mediaSet = new CloudGatewayMediaSet();
    mediaSet.uri = CloudGatewayMediaStore.buildFileUri();
    mediaSet.localFilePaths = localFilePaths.clone();
    return mediaSet;
  }

  /**
   * A null or empty directoryId selects the device's default file list. Ids are document ids kept
   * as strings, and a null selection array becomes an empty one so ids is never null.
   */
  public static CloudGatewayMediaSet createFromFileBrowserIds(long deviceId, String directoryId, String[] fileSelections, boolean include, String sortOrder)
  {
    CloudGatewayMediaSet mediaSet = new CloudGatewayMediaSet();
    if (TextUtils.isEmpty(directoryId))
      mediaSet.uri = CloudGatewayMediaStore.FileBrowser.FileList.getDefaultFileListUri(deviceId);
    else {
      mediaSet.uri = CloudGatewayMediaStore.FileBrowser.FileList.getFileListUri(deviceId, directoryId);
    }
    mediaSet.idColumnName = "document_id";
    mediaSet.idColumnType = Cursor.FIELD_TYPE_STRING;
    mediaSet.include = include;
    if (fileSelections != null)
      mediaSet.ids = fileSelections.clone();
    else {
      mediaSet.ids = new String[0];
    }
    mediaSet.sortOrder = sortOrder;

    return mediaSet;
  }

  /**
   * Matches the ids against the _id column under the Files content Uri, with no selection and
   * include true.
   */
  public static CloudGatewayMediaSet createFromCloudGatewayMediaStoreIds(long[] slinkMediaStoreIds) {
    CloudGatewayMediaSet mediaSet = new CloudGatewayMediaSet();
    mediaSet.uri = CloudGatewayMediaStore.Files.CONTENT_URI;
    mediaSet.idColumnName = "_id";
    mediaSet.selection = null;
    mediaSet.selectionArgs = null;
    mediaSet.ids = convertToStringArray(slinkMediaStoreIds);
    mediaSet.include = true;
    return mediaSet;
  }

  /**
   * Sets include false for the given ids. uri, selection and selectionArgs are stored as passed,
   * without copying, so later changes to the caller's selectionArgs array show up in this set.
   */
  public static CloudGatewayMediaSet createExcludeSet(Uri uri, String selection, String[] selectionArgs, long[] idsToExclude) {
    CloudGatewayMediaSet mediaSet = new CloudGatewayMediaSet();
    mediaSet.idColumnName = "_id";
    mediaSet.uri = uri;
    mediaSet.selection = selection;
    mediaSet.selectionArgs = selectionArgs;
    mediaSet.ids = convertToStringArray(idsToExclude);
    mediaSet.include = false;
    return mediaSet;
  }

  /**
   * Tries three sources in order: a Parcelable under "mediaSet", then one under the extraMediaSet
   * key, then the separate extras from writeToIntent. The last is used only when the Uri extra is
   * present; with none of the three it returns null. Missing extras default to "_id", integer ids
   * and include true.
   */
  public static CloudGatewayMediaSet createFromIntent(Intent intent) {
    CloudGatewayMediaSet result = intent.getParcelableExtra("mediaSet");
    if (result == null) {
      result = intent.getParcelableExtra("com.samsung.android.sdk.slinkcloud.extraMediaSet");
      if (result == null)
      {
        if (intent.getParcelableExtra(EXTRA_URI) != null) {
          result = new CloudGatewayMediaSet();
          result.uri = intent.getParcelableExtra(EXTRA_URI);
          result.idColumnName = intent.getStringExtra(EXTRA_ID_COLUMN_NAME);
          if (TextUtils.isEmpty(result.idColumnName)) {
            result.idColumnName = "_id";
          }
          result.idColumnType = intent.getIntExtra(EXTRA_ID_COLUMN_TYPE, Cursor.FIELD_TYPE_INTEGER);
          result.selection = intent.getStringExtra(EXTRA_SELECTION);
          result.selectionArgs = intent.getStringArrayExtra(EXTRA_SELECTION_ARGS);
          result.ids = intent.getStringArrayExtra(EXTRA_IDS);
          result.include = intent.getBooleanExtra(EXTRA_INCLUDE, true);
          result.sortOrder = intent.getStringExtra(EXTRA_SORT_ORDER);
          result.localFilePaths = intent.getStringArrayExtra(EXTRA_LOCAL_FILE_PATHS);
        }
      }
    }
    return result;
  }

  /**
   * Writes all nine fields, null ones included, under the keys createFromIntent reads. A set whose
   * uri is null cannot be read back from these extras, since createFromIntent needs the Uri extra.
   */
  public void writeToIntent(Intent intent) {
    intent.putExtra(EXTRA_URI, this.uri);
    intent.putExtra(EXTRA_ID_COLUMN_NAME, this.idColumnName);
    intent.putExtra(EXTRA_ID_COLUMN_TYPE, this.idColumnType);
    intent.putExtra(EXTRA_SELECTION, this.selection);
    intent.putExtra(EXTRA_SELECTION_ARGS, this.selectionArgs);
    intent.putExtra(EXTRA_IDS, this.ids);
    intent.putExtra(EXTRA_INCLUDE, this.include);
    intent.putExtra(EXTRA_SORT_ORDER, this.sortOrder);
    intent.putExtra(EXTRA_LOCAL_FILE_PATHS, this.localFilePaths);
  }

  public Uri getUri() {
    return this.uri;
  }

  public String getSelection() {
    return this.selection;
  }

  public String[] getSelectionArgs() {
    return this.selectionArgs;
  }

  public String[] getIds() {
    return this.ids;
  }

  public String[] getLocalFilePaths() {
    return this.localFilePaths;
  }

  public String getSortOrder() {
    return this.sortOrder;
  }

  public String getIdColumnName() {
    return this.idColumnName;
  }

  public int getIdColumnType() {
    return this.idColumnType;
  }

  public boolean isInclude() {
    return this.include;
  }

  /**
   * Throws NullPointerException when the uri or its authority is null.
   */
  public boolean isCloudGatewayUri() {
    return getUri().getAuthority().equals(CloudGatewayMediaStore.AUTHORITY);
  }

  /**
   * Throws NullPointerException when the uri or its scheme is null.
   */
  public boolean isLocalFilePathsMediaSet() {
    return getUri().getScheme().equals("file");
  }

    @Override
    @Deprecated
    public int describeContents() {
        return 0;
    }

    /**
     * Only these six fields go into the parcel, in this order, and the parcel constructor must
     * read them in the same order.
     */
    @Deprecated
    public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeParcelable(this.uri, 0);
    dest.writeString(this.selection);
    dest.writeStringArray(this.selectionArgs);
    dest.writeStringArray(this.ids);
    dest.writeString(this.idColumnName);
    dest.writeInt(this.include ? 1 : 0);
  }

  @Deprecated
  public static final Creator<CloudGatewayMediaSet> CREATOR = new Creator<CloudGatewayMediaSet>()
  {
    public CloudGatewayMediaSet createFromParcel(Parcel in)
    {
      return new CloudGatewayMediaSet(in);
    }

    public CloudGatewayMediaSet[] newArray(int size) {
      return new CloudGatewayMediaSet[size];
    }
  };

  /**
   * Null input yields an empty array, not null. Example: {7, 42} becomes {"7", "42"}.
   */
  private static String[] convertToStringArray(long[] vals) {
    String[] result;
    if (vals == null) {
      result = new String[0];
    } else {
      result = new String[vals.length];
      for (int i = 0; i < vals.length; i++) {
        result[i] = String.valueOf(vals[i]);
      }
    }
    return result;
  }

  /**
   * Debug text listing all nine fields; arrays print through Arrays.toString, so a null array
   * shows as null.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder(128);

    sb.append("CloudGatewayMediaSet:{");

    sb.append("uri:").append(this.uri).append(',');
    sb.append("selection:").append(this.selection).append(',');
    sb.append("selectionArgs:").append(Arrays.toString(this.selectionArgs)).append(',');
    sb.append("sortOrder:").append(this.sortOrder).append(',');
    sb.append("include:").append(this.include).append(',');
    sb.append("ids:").append(Arrays.toString(this.ids)).append(',');
    sb.append("idColumnName:").append(this.idColumnName).append(',');
    sb.append("idColumnType:").append(this.idColumnType).append(',');
    sb.append("localFilePaths:").append(Arrays.toString(this.localFilePaths));

    sb.append('}');

    return sb.toString();
  }
}
