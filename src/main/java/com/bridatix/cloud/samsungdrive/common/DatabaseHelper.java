package com.bridatix.cloud.samsungdrive.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The cloud database of one cloud device. Table {@code files} holds a row per file and folder of the cloud (folders
 * with mime type "vnd.asp.dir/dir"), keyed for the plug-in by the cloud id in {@code source_media_id} and for the
 * provider by {@code _id}; table {@code folders} holds the folders the plug-in has seen, by cloud id.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	public enum TABLE_TYPE {
		FILE, FOLDER, BOTH
	}

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, device_id INTEGER, source_media_id TEXT, "
				+ "parent_cloud_id TEXT, date_modified INTEGER, _display_name TEXT, mime_type TEXT, _size INTEGER, _data TEXT, "
				+ "restoreAllowed INTEGER, trashed INTEGER, processing TEXT, hash TEXT);");
		db.execSQL("CREATE INDEX files_source_media_id ON files(source_media_id);");
		db.execSQL("CREATE INDEX files_parent_cloud_id ON files(parent_cloud_id);");
		db.execSQL("CREATE TABLE folders (_id INTEGER PRIMARY KEY AUTOINCREMENT, source_media_id TEXT, parent_cloud_id TEXT, "
				+ "_display_name TEXT, _data TEXT, is_root INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Inserts the rows in one transaction.
	 */
	public void newInsert(String table, ArrayList<ContentValues> rows) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (ContentValues row : rows) {
				db.insert(table, null, row);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
	}

	public int update(String table, String whereClause, String[] whereArgs, ContentValues values) {
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	/**
	 * Adds the directory to the folders table unless a row has its cloud id already.
	 */
	public void findOrSaveDirectory(CloudDirectory dir) {
		try (Cursor cursor = query("folders", new String[] { "_id" }, "source_media_id=?", new String[] { dir.getCloudId() }, null)) {
			if (cursor.moveToFirst()) {
				return;
			}
		}
		addDirectory(dir);
	}

	public void addDirectory(CloudDirectory dir) {
		ContentValues values = new ContentValues();
		values.put("source_media_id", dir.getCloudId());
		values.put("parent_cloud_id", dir.getParentCloudId());
		values.put("_display_name", dir.getName());
		values.put("_data", dir.getPath());
		values.put("is_root", dir.isRoot());
		getWritableDatabase().insert("folders", null, values);
	}
}
