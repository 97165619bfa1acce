package com.bralarel.lib.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * App-private database (in the app's databases folder) holding filedownlog, the per-thread download
 * progress that activity/FileService keeps.
 */
public class DataBaseHelperApp extends SQLiteOpenHelper {
	private static final String DB_NAME = "app.db";
	private static final int DB_VERSION = 1;

	public DataBaseHelperApp(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "downpath TEXT, threadid INTEGER, downlength INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only version 1 exists
	}
}
