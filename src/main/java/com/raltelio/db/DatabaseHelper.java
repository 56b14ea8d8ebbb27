/*
 * Defines the ORMLite-backed database raltelio.db with tables mapped from CityBean and
 * RecentViewBean, and hands out a cached DAO for CityBean. Raising DATABASE_VERSION drops both
 * tables and rebuilds them empty.
 */
package com.raltelio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raltelio.bean.CityBean;
import com.raltelio.bean.RecentViewBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "raltelio.db";
	private static final int DATABASE_VERSION = 7;
	private Dao<CityBean, Integer> cityDao = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, CityBean.class);
			TableUtils.createTable(connectionSource, RecentViewBean.class);
		} catch (SQLException e) {
			// The method declares no checked exceptions, so SQLException is wrapped in an
			// unchecked RuntimeException.
			throw new RuntimeException(e);

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true argument tells TableUtils to ignore errors, so an absent table does not
			// stop the upgrade.
			TableUtils.dropTable(connectionSource, CityBean.class, true);
			TableUtils.dropTable(connectionSource, RecentViewBean.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public Dao<CityBean, Integer> getDao() throws SQLException {
		// The DAO is fetched once and reused until close() resets it.
		if (cityDao == null) {
			cityDao = getDao(CityBean.class);
		}
		return cityDao;
	}

	@Override
	public void close() {
		super.close();
		// Clearing the cache makes the next getDao call fetch a new DAO instead of returning one
		// tied to the closed helper.
		cityDao = null;
	}
}
