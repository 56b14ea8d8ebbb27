/*
 * Keeps one text value of area data per city ID in its own SQLite file, with insert, read and
 * insert-or-update operations. Each method opens the database through the inherited helper and
 * closes it in finally, so no connection stays open between calls. onCreate and onUpgrade create
 * nothing, so the methods work only when an area table with cityid and area_data columns is
 * already in the file; any SQL error is caught and printed.
 */
package com.raltelio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 基本信息数据库。地区数据。
 */
@SuppressWarnings("unused")
public class BasicDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "raltelio_basic.db";
	private static final int DATABASE_VERSION = 1;
	private static final String AREA_TABLE_NAME = "area";

	public BasicDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public synchronized boolean addAreaData(String cityId, String areaData) {
		boolean OperatorOk = true;
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			database.execSQL("insert into " + AREA_TABLE_NAME + " (cityid,"
					+ "area_data)  " + "values (?,?)",
					new Object[] { String.valueOf(cityId), String.valueOf(areaData) });
		} catch (Exception e) {
			OperatorOk = false;
			e.printStackTrace();
		} finally {
			this.close();
		}
		return OperatorOk;
	}

	public String getAreaData(String cityId) {
		// An empty string is returned both when no row matches and when the query fails.
		String areaData = "";
		try {
			String[] strings = new String[] { cityId };
			SQLiteDatabase database = this.getReadableDatabase();
			Cursor cursor = database.rawQuery("select * from " + AREA_TABLE_NAME
					+ " where cityid = ?;", strings);
			if (cursor != null) {
				// Only the first matching row is read.
				cursor.moveToNext();
				if (cursor.getCount() > 0) {
					areaData = cursor.getString(cursor.getColumnIndex("area_data"));
				}  
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
		}
		return areaData;
	}

	public boolean updateOrInsertData(String cityId, String areaData) {
		boolean OperatorOk = true;
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			String[] strings = new String[] { cityId };
			Cursor cursor = database.rawQuery("select * from " + AREA_TABLE_NAME
					+ " where cityid = ?;", strings);
			if (cursor != null) {
				cursor.moveToNext();
				// A count of zero means the city has no row yet, so one is inserted; otherwise
				// every row with that cityid has its area_data overwritten.
				if (cursor.getCount()==0) {
					SQLiteDatabase database2 = this.getWritableDatabase();
					database2.execSQL("insert into " + AREA_TABLE_NAME
							+ " (cityid," + "area_data)  " + "values " + "(?,?)",
							new Object[] { String.valueOf(cityId), String.valueOf(areaData) });
				} else {
					SQLiteDatabase database2 = this.getWritableDatabase();
					database2.execSQL("update " + AREA_TABLE_NAME
							+ " set area_data = ? where "
							+ "cityid" + " = ?;",
							new Object[] { String.valueOf(areaData), String.valueOf(cityId) });
				}
			}
		} catch (Exception e) {
			OperatorOk = false;
			e.printStackTrace();
		} finally {
			this.close();
		}
		return OperatorOk;
	}
}
