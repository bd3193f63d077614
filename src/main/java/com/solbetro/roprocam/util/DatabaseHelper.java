package com.solbetro.roprocam.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the download records (downloadfileinfo) and the one-key downloads
 * (onekeyfileinfo) that TableDownloadFileInfoUtil reads and writes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "downloadfile.db";
	/**
	 * onCreate runs only for a new database file; an existing file at this version keeps its
	 * tables as they are.
	 */
	private static final int DB_VERSION = 1;
	private static DatabaseHelper instance;
	private final Context appContext;

	private DatabaseHelper(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
		this.appContext = appContext;
	}

	/** One helper per application, so every caller writes through the same connection. */
	public static synchronized DatabaseHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// The helper holds the application context, not an activity, and is rebuilt only if that
		// context differs.
		if (instance == null || instance.appContext != appContext) {
			instance = new DatabaseHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : new String[] { "downloadfileinfo", "onekeyfileinfo" }) {
			// Both tables have the same columns.
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "sdcardname TEXT, sdcardtime TEXT, size TEXT, localname TEXT, filetype TEXT)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
