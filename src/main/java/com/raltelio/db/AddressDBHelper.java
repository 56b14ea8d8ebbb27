/*
 * Stores a three-level province, city and area hierarchy in a local SQLite file and serves it
 * through static methods. setmContext must run before any other call, because every method first
 * calls open(), which builds the AddressSqliteDB helper from the saved context. Single-row
 * inserts, transactional list inserts, ordered child lookups and name-to-ID lookups all share the
 * static handles dbWrite and dbRead. Rows are linked only by the father column: a city's father is
 * a province ID and an area's father is a city ID.
 */
package com.raltelio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltelio.bean.AddressDBBean.Area;
import com.raltelio.bean.AddressDBBean.City;
import com.raltelio.bean.AddressDBBean.Province;

import java.util.ArrayList;

public class AddressDBHelper {

	/**
	 * Raising DB_VERSION triggers onUpgrade, which drops all three tables and their rows.
	 */
	private static String DB_NAME = "raltelio_address.db";
	private static int DB_VERSION = 1;
	/**
	 * Shared write and read connections; each is created on first use and recreated after it has
	 * been closed.
	 */
	static SQLiteDatabase dbWrite;
	static SQLiteDatabase dbRead;
	/**
	 * Set once by setmContext; later calls keep the first non-null context.
	 */
	private static Context mContext;

	private static class AddressSqliteDB extends SQLiteOpenHelper {
		public AddressSqliteDB(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String CreatProvinceTable_SQL = "CREATE TABLE IF NOT EXISTS province(provinceID nvarchar(6) NOT NULL PRIMARY KEY,province nvarchar(40) NOT NULL)";
			db.execSQL(CreatProvinceTable_SQL);

			String CreateCityTable_SQL = "CREATE TABLE IF NOT EXISTS city(cityID nvarchar(6) NOT NULL PRIMARY KEY,CityName nvarchar(50) NULL,father nvarchar(6) NULL)";
			db.execSQL(CreateCityTable_SQL);

			String CreateAreaTable_SQL = "CREATE TABLE IF NOT EXISTS area(areaID nvarchar(50) NOT NULL PRIMARY KEY, area nvarchar(60) NULL,father nvarchar(6) NULL)";
			db.execSQL(CreateAreaTable_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading discards all stored rows; the tables come back empty from onCreate.
			db.execSQL("drop table if exists " + "province");
			db.execSQL("drop table if exists " + "city");
			db.execSQL("drop table if exists " + "area");
			onCreate(db);
		}
	}

	private static void open() {
		openWrite();
		openRead();
	}

	private static void openWrite() {
		// Checking isOpen as well as null means a handle closed by finalize is replaced on the
		// next call instead of being used while closed.
		if (dbWrite == null || !dbWrite.isOpen()) {
			AddressSqliteDB db = new AddressSqliteDB(mContext);
			dbWrite = db.getWritableDatabase();
		}
	}

	private static void openRead() {
		if (dbRead == null || !dbRead.isOpen()) {
			AddressSqliteDB db = new AddressSqliteDB(mContext);
			dbRead = db.getReadableDatabase();
		}
	}

	/** 添加省表 */
	public static boolean insertProvince(String id, String name) {
		open();
		boolean operationOK = true;
		String sql = "insert into province(provinceID,province)values(?,?)";
		Object[] bindArgs = { id, name };
		// A repeated ID breaks the PRIMARY KEY constraint; execSQL throws, the error is printed
		// and false is returned instead of propagating.
		try {
			dbWrite.execSQL(sql, bindArgs);
		} catch (Exception e) {
			operationOK = false;
			e.printStackTrace();
		}
		return operationOK;
	}

	/** 添加市表 */
	public static boolean insertCity(String id, String name, String id2) {
		open();
		boolean operationOK = true;
		String sql = "insert into city(cityID,CityName,father)values(?,?,?)";
		Object[] bindArgs = { id, name, id2 };
		try {
			dbWrite.execSQL(sql, bindArgs);
		} catch (Exception e) {
			operationOK = false;
			e.printStackTrace();
		}
		return operationOK;
	}

	/** 添加区表 */
	public static boolean insertArea(String id, String name, String id2) {
		open();
		boolean operationOK = true;
		String sql = "insert into area(areaID,area,father)values(?,?,?)";
		Object[] bindArgs = { id, name, id2 };
		try {
			dbWrite.execSQL(sql, bindArgs);
		} catch (Exception e) {
			operationOK = false;
			e.printStackTrace();
		}
		return operationOK;
	}

	/** 一次添加全部省 */
	public static boolean insertProvinceList(
			ArrayList<Province> provinceListTemp) {
		// A null list returns false without opening the database; an empty list commits an empty
		// transaction and returns true.
		if (provinceListTemp != null) {
			open();
			// The per-row inserts run inside this transaction, so the batch is committed once at
			// endTransaction. A row that fails, such as one with a repeated ID, is only reported
			// by its insert method; the loop keeps going and the method still returns true.
			dbWrite.beginTransaction();
			int size = provinceListTemp.size();
			for (int i = 0; i < size; i++) {
				Province sub = provinceListTemp.get(i);
				boolean operationOK = insertProvince(sub.provinceId,
						sub.provincName);
				if (!operationOK) {
				}
			}
			dbWrite.setTransactionSuccessful();
			dbWrite.endTransaction();
			return true;
		}
		return false;
	}

	/** 一次添加全部市 */
	public static boolean insertCityList(ArrayList<City> list) {
		if (list != null) {
			open();
			dbWrite.beginTransaction();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				City sub = list.get(i);
				boolean operationOK = insertCity(sub.cityID, sub.cityName,
						sub.father);
				if (!operationOK) {
				}
			}
			dbWrite.setTransactionSuccessful();
			dbWrite.endTransaction();
			return true;
		}
		return false;
	}

	/** 一次添加全部区 */
	public static boolean insertAreaList(ArrayList<Area> list) {
		if (list != null) {
			open();
			dbWrite.beginTransaction();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Area sub = list.get(i);
				boolean operationOK = insertArea(sub.areaId, sub.areaName,
						sub.father);
				if (!operationOK) {
				}
			}
			dbWrite.setTransactionSuccessful();
			dbWrite.endTransaction();
			return true;
		}
		return false;
	}

	/** 得到全部省 */
	public static ArrayList<Province> getProvinceList() {
		ArrayList<Province> list = new ArrayList<Province>();
		// Casting sorts the text IDs numerically: with IDs "9" and "10", text order would put "10"
		// first, while CAST gives 9 then 10.
		String Sql = "select * from province order by CAST(provinceID as int)";
		open();
		Cursor cursor = dbRead.rawQuery(Sql, null);
		while (cursor.moveToNext()) {
			Province dbBean = new Province();
			dbBean.provinceId = cursor.getString(cursor
					.getColumnIndex("provinceID"));
			dbBean.provincName = cursor.getString(cursor
					.getColumnIndex("province"));
			list.add(dbBean);
		}
		cursor.close();
		return list;
	}

	/** 根据省ID得到其全部市 */
	public static ArrayList<City> getCityList(String provinceId) {
		ArrayList<City> list = new ArrayList<City>();
		String Sql = "select * from city  where father =? order by CAST(cityID as int)";
		open();
		// Only cities whose father equals provinceId are returned; an unknown ID yields an empty
		// list.
		Cursor cursor = dbRead.rawQuery(Sql, new String[] { provinceId });
		while (cursor.moveToNext()) {
			City dbBean = new City();
			dbBean.cityID = cursor.getString(cursor.getColumnIndex("cityID"));
			dbBean.cityName = cursor
					.getString(cursor.getColumnIndex("CityName"));
			dbBean.father = cursor.getString(cursor.getColumnIndex("father"));
			list.add(dbBean);
		}
		cursor.close();
		return list;
	}

	/** 根据市ID得到其全部区 */
	public static ArrayList<Area> getAreaList(String cityId) {
		ArrayList<Area> list = new ArrayList<Area>();
		String sql = "select * from area  where father =?  order by CAST(areaID as int)";
		open();
		Cursor cursor = dbRead.rawQuery(sql, new String[] { cityId });
		while (cursor.moveToNext()) {
			Area dbBean = new Area();
			dbBean.areaId = cursor.getString(cursor.getColumnIndex("areaID"));
			// Unlike getCityList, the father column is not read into the bean here.
			dbBean.areaName = cursor.getString(cursor.getColumnIndex("area"));
			list.add(dbBean);
		}
		cursor.close();
		return list;
	}

	public static String getProvinceId(String name) {
		String Sql = "select provinceID from province where province = ?";
		String id = null;
		open();
		// String.valueOf turns a null name into the text "null", so a null argument matches only a
		// row with that literal name.
		Cursor cursor = dbRead.rawQuery(Sql, new String[] { String.valueOf(name) });
		// When several rows share the name, only the first row returned is used; no match leaves
		// id null.
		if (cursor.moveToNext()) {
			id = cursor.getString(0);
		}
		cursor.close();

		return id;
	}

	public static String getCityId(String name) {
		String Sql = "select cityID from city where CityName = ?";
		String id = null;
		open();
		Cursor cursor = dbRead.rawQuery(Sql, new String[] { String.valueOf(name) });
		if (cursor.moveToNext()) {
			id = cursor.getString(0);
		}
		cursor.close();
		return id;
	}

	public static String getAreaId(String name) {
		String Sql = "select areaID from area where area = ?";
		String id = null;
		open();
		Cursor cursor = dbRead.rawQuery(Sql, new String[] { String.valueOf(name) });
		if (cursor.moveToNext()) {
			id = cursor.getString(0);
		}
		cursor.close();
		return id;
	}

	/** 删除全部表 */
	public static void delAllTable() {
		open();
		// Removes every row from the three tables but keeps the tables themselves.
		dbWrite.delete("province", null, null);
		dbWrite.delete("city", null, null);
		dbWrite.delete("area", null, null);
		
	}

	/** 当对象销毁时 关闭数据库连接 */
	@Override
	protected void finalize() throws Throwable {
		// Because the handles are static, finalizing any instance closes the connections shared by
		// all callers; open() reopens them on the next call.
		if (dbRead != null && dbRead.isOpen()) {
			dbRead.close();
		}
		if (dbWrite != null && dbWrite.isOpen()) {
			dbWrite.close();
		}
		super.finalize();
	}

	public static void setmContext(Context context) {
		// The first non-null context wins; later calls, including ones with a different context,
		// are ignored.
		if (mContext == null && context != null) {
			mContext = context;
		}
	}

}
