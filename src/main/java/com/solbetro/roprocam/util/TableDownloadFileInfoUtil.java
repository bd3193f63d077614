/*
 * Reads and writes records of files downloaded from the card in two SQLite tables reached through
 * the DatabaseHelper singleton: downloadfileinfo for all downloads and onekeyfileinfo for one-key
 * videos. Each row holds the card-side name and time, a size, the local name and a filetype. The
 * constructor opens the database once and every method reuses that handle, so an instance must be
 * built before any call. query and queryOneKey return name+time key strings, queryDownloadFile
 * returns full entities, and queryLocalName maps one name/time pair to its local name.
 */
package com.solbetro.roprocam.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;

public class TableDownloadFileInfoUtil {
	
	// SQLite Database
			DatabaseHelper mDbHelper = null;
			/**
			 * Opened in the constructor and shared by every query, insert and delete below.
			 */
			SQLiteDatabase mDb = null;
			Context mContext = null;
			/**
			 * Written by every insert, read by query, queryLocalName and queryDownloadFile, and
			 * the only table the delete methods touch.
			 */
			String TABLE_NAME = "downloadfileinfo";
			/**
			 * Only insertOnKeyDownloadFile writes here and only queryOneKey reads it; each row
			 * here gets a twin in TABLE_NAME at insert time.
			 */
			String ONEKEYTABLE_NAME = "onekeyfileinfo";
			
			public TableDownloadFileInfoUtil(Context context) {
				mContext = context;
				
				mDbHelper = DatabaseHelper.getInstance(mContext);
				mDb = mDbHelper.getReadableDatabase();
			}
			
			// 从数据库取所有记录
			public ArrayList<String> query() {
				ArrayList<String> downloadKeys = new ArrayList<>();
				// Null selection and order arguments read every column of every row, in whatever
				// order SQLite returns them.
				Cursor cursor = mDb.query(TABLE_NAME, null, null, null, null, null, null);
				if (null != cursor) {
					while (cursor.moveToNext()) {
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						String sdcardname = cursor.getString(cursor.getColumnIndex("sdcardname"));
						String sdcardtime = cursor.getString(cursor.getColumnIndex("sdcardtime"));
						String size = cursor.getString(cursor.getColumnIndex("size"));
						String localname = cursor.getString(cursor.getColumnIndex("localname"));

						Log.v("info", "id:" + id + ",name:" + sdcardname + ",time: " + sdcardtime + ",size:" + size
								+ ",localname:" + localname);
						// The key is the name followed directly by the time with no separator,
						// e.g. name "a.mp4" and time "1200" give "a.mp41200"; callers must build
						// keys the same way to match.
						downloadKeys.add(sdcardname + sdcardtime);

					}

					cursor.close();
				}
				
				return downloadKeys;
			}
			
			// 从数据库取所有一键视频记录
			public ArrayList<String> queryOneKey() {
				ArrayList<String> downloadKeys = new ArrayList<>();
				Cursor cursor = mDb.query(ONEKEYTABLE_NAME, null, null, null, null, null, null);
				if (null != cursor) {
					while (cursor.moveToNext()) {
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						String sdcardname = cursor.getString(cursor.getColumnIndex("sdcardname"));
						String sdcardtime = cursor.getString(cursor.getColumnIndex("sdcardtime"));
						String size = cursor.getString(cursor.getColumnIndex("size"));
						String localname = cursor.getString(cursor.getColumnIndex("localname"));

						Log.v("info", "id:" + id + ",name:" + sdcardname + ",time: " + sdcardtime + ",size:" + size
								+ ",localname:" + localname);
						// Same name+time key layout as query, but taken from the one-key table.
						downloadKeys.add(sdcardname + sdcardtime);

					}

					cursor.close();
				}
				
				return downloadKeys;
			}
			
			// 从数据库取对应记录
			public String queryLocalName(String name, String time) {
				// Stays empty when no row matches, so an empty result means the pair is not
				// recorded.
				String localname = "";
				Cursor cursor = mDb.query(TABLE_NAME, null, "sdcardname=? and sdcardtime=?", new String[] { name, time },
						null, null, null);
				if (null != cursor) {
					// If several rows share the name and time, each overwrites localname, so the
					// last row read wins.
					while (cursor.moveToNext()) {
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						String sdcardname = cursor.getString(cursor.getColumnIndex("sdcardname"));
						String sdcardtime = cursor.getString(cursor.getColumnIndex("sdcardtime"));
						String size = cursor.getString(cursor.getColumnIndex("size"));
						localname = cursor.getString(cursor.getColumnIndex("localname"));

						Log.v("info", "id:" + id + ",name:" + sdcardname + ",time: " + sdcardtime + ",size:" + size
								+ ",localname:" + localname);

					}

					cursor.close();
				}
				return localname;
			}
			
			// 插入一条记录
			public void insert(String curName, String curTime, String curSize,String curLocalName) {
				ContentValues values = new ContentValues();
				values.put("sdcardname", curName);
				values.put("sdcardtime", curTime);
				values.put("size", curSize);
				values.put("localname", curLocalName);
				// Every insert stores filetype "1", the value delete requires to match.
				values.put("filetype", "1");
				mDb.insert(TABLE_NAME, null, values);
			}
			
			// 插入一条一键视频条记录
			public void insertOnKeyDownloadFile(String curName, String curTime, String curSize,String curLocalName) {
				ContentValues values = new ContentValues();
				values.put("sdcardname", curName);
				values.put("sdcardtime", curTime);
				values.put("size", curSize);
				values.put("localname", curLocalName);
				values.put("filetype", "1");
				// The same values go into both tables, so a one-key download also shows up in
				// query and queryDownloadFile.
				mDb.insert(TABLE_NAME, null, values);
				mDb.insert(ONEKEYTABLE_NAME, null, values);
			}

			// 删除数据库对应记录
			public void delete(String column,String value) {
				// The column name is spliced into the SQL and only value is bound, so column
				// must be a real column name and never user text.
				mDb.delete(TABLE_NAME, column + "=? AND filetype=?", new String[] { value,"1" });
			}
			
			// 从数据库取所有记录
			public ArrayList<SDCardFileEntity> queryDownloadFile() {
				ArrayList<SDCardFileEntity> downloadFiles = new ArrayList<>();
				// Unlike query, this keeps every column, including filetype, in one
				// SDCardFileEntity per row.
				Cursor cursor = mDb.query(TABLE_NAME, null, null, null, null, null, null);
				if (null != cursor) {
					while (cursor.moveToNext()) {
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						String sdcardname = cursor.getString(cursor.getColumnIndex("sdcardname"));
						String sdcardtime = cursor.getString(cursor.getColumnIndex("sdcardtime"));
						String size = cursor.getString(cursor.getColumnIndex("size"));
						String localname = cursor.getString(cursor.getColumnIndex("localname"));
						String filetype = cursor.getString(cursor.getColumnIndex("filetype"));

						Log.v("info", "id:" + id + ",name:" + sdcardname + ",time: " + sdcardtime + ",size:" + size
								+ ",localname:" + localname);
						SDCardFileEntity cardEntity = new SDCardFileEntity();
						cardEntity.setName(sdcardname);
						cardEntity.setTime(sdcardtime);
						cardEntity.setSize(size);
						cardEntity.setLocalname(localname);
						cardEntity.setType(filetype);
						downloadFiles.add(cardEntity);

					}

					cursor.close();

				}
				return downloadFiles;
			}

			// 删除数据库对应记录
			public void deleteOne(String column,String value) {
				// Unlike delete, this does not restrict filetype, so every row whose column
				// equals value is removed.
				mDb.delete(TABLE_NAME, column + "=? ", new String[] { value });
			}
}
