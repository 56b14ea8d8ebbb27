/*
 * Stores and looks up city rows in a local SQLite table through an ORMLite DAO, with exact-match
 * lookups by Chinese name, short spelling or full spelling, prefix search, and bulk reloading.
 * Every operation takes the shared DatabaseHelper through OpenHelperManager, fetches the DAO
 * again, runs its query and, except for getSuggestCitys, releases the helper in a finally block.
 * SQLExceptions are caught, so failures show up only as null, empty or unchanged results.
 */
package com.raltelio.db;

import android.content.Context;
import android.text.TextUtils;

import com.raltelio.R;
import com.raltelio.bean.CityBean;
import com.raltelio.util.PinyinUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CityManager implements IDBCity {
	private static final String DATABASE_NAME = "raltelio.db";
	/**
	 * Directory that initRawDb creates if it is absent before it calls copyDatabaseFile.
	 */
	private static final String dataBaseDesDir = "/data/data/com.raltelio/databases";
	/**
	 * Null whenever this instance holds no OpenHelperManager reference; release() resets it so the
	 * next getHelper() acquires again.
	 */
	private DatabaseHelper databaseHelper = null;
	private Dao<CityBean, Integer> cityDao;
	private Context ctx;

	/**
	 * The helper acquired here stays held until release() runs, which most operations do in their
	 * finally block.
	 */
	public CityManager(Context context) {
		this.ctx = context;
		try {
			cityDao = getHelper().getDao();
		} catch (java.sql.SQLException e) {
		}

	}

	/**
	 * Lazily acquires the helper; OpenHelperManager counts each acquisition, so every getHelper
	 * that sets the field must be matched by one release().
	 */
	private DatabaseHelper getHelper() {

		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(ctx,
					DatabaseHelper.class);
		}

		return databaseHelper;
	}

	/**
	 * Drops this instance's reference to the shared helper. The null check keeps a second call
	 * from decrementing the manager's count twice.
	 */
	@Override
	public void release() {
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	/**
	 * The DAO is fetched again because an earlier release() may have dropped the helper. If create
	 * fails, the city is simply not stored.
	 */
	@Override
	public void addCity(CityBean city) {
		try {
			cityDao = getHelper().getDao();
			cityDao.create(city);
		} catch (SQLException e2) {

		} finally {
			this.release();
		}
	}

	/**
	 * Each create has its own try, so a failing city is skipped and the rest are still inserted.
	 * The helper is released once, after the loop.
	 */
	@Override
	public void addCity(ArrayList<CityBean> citys) {

		for (CityBean city : citys) {
			try {
				cityDao = getHelper().getDao();
				cityDao.create(city);
			} catch (SQLException e) {

			}
		}
		this.release();
	}

	/**
	 * Returns null for a null or empty filter. Otherwise it returns the matches, or a single
	 * placeholder bean when there are none. This method does not release the helper.
	 */
	@Override
	public ArrayList<CityBean> getSuggestCitys(String filterString) {

		ArrayList<CityBean> cityList = new ArrayList<CityBean>();
		try {
			if (TextUtils.isEmpty(filterString))
				return null;

			// The LIKE pattern is the argument followed by wildcards, so the match is a prefix
			// match: filter "sh" matches any row whose short spelling, full spelling or Chinese
			// name starts with sh.
			String sql = "select ChineseName, SpellFullName, SpellShortName, "
					+ "ProvinceName, ActualCityId, ProvinceId, List "
					+ "from citytable where SpellShortName like ?||'%%' or SpellFullName like ?||'%%' or ChineseName like ?||'%%'";

			String[] args = { filterString, filterString, filterString };
			// Declares the type of each selected column in order, so result[4] and result[5] come
			// back as longs and result[6] as an integer.
			DataType[] types = { DataType.STRING, DataType.STRING,
					DataType.STRING, DataType.STRING, DataType.LONG,
					DataType.LONG, DataType.INTEGER };
			GenericRawResults<Object[]> rawResults;
			cityDao = getHelper().getDao();
			rawResults = cityDao.queryRaw(sql, types, args);
			for (Object[] result : rawResults) {
				CityBean city = new CityBean(String.valueOf(result[0]),
						String.valueOf(result[1]),
						String.valueOf(result[2]), String.valueOf(result[3]),
						Long.valueOf(String.valueOf(result[4])),
						Long.valueOf(String.valueOf(result[5])),
						Integer.valueOf(String.valueOf(result[6])));
				cityList.add(city);
			}
			rawResults.close();
			// A placeholder bean carrying the no_search_info string stands in for an empty result,
			// so callers always get at least one row.
			if (cityList == null || cityList.size() == 0) {
				cityList.add(new CityBean("", "", this.ctx
						.getString(R.string.no_search_info)));
			}
		} catch (SQLException e1) {

		}

		return cityList;
	}

	/**
	 * Returns the first row whose ChineseName equals cityName exactly, or null when nothing
	 * matches or the query fails.
	 */
	@Override
	public CityBean getCityByName(String cityName) {
		try {
			cityDao = getHelper().getDao();
			QueryBuilder<CityBean, Integer> queryBuilder = cityDao
					.queryBuilder();
			Where<CityBean, Integer> where = queryBuilder.where();
			where.eq("ChineseName", cityName);
			PreparedQuery<CityBean> preparedQuery = queryBuilder.prepare();
			List<CityBean> list = cityDao.query(preparedQuery);
			if (list != null && list.size() != 0) {
				return list.get(0);
			}
		} catch (SQLException e) {

			return null;
		} finally {
			this.release();
		}
		return null;
	}

	/**
	 * Same lookup as getCityByName, but it matches on SpellShortName.
	 */
	@Override
	public CityBean getCityByShortName(String cityName) {
		try {
			cityDao = getHelper().getDao();
			QueryBuilder<CityBean, Integer> queryBuilder = cityDao
					.queryBuilder();
			Where<CityBean, Integer> where = queryBuilder.where();
			where.eq("SpellShortName", cityName);
			PreparedQuery<CityBean> preparedQuery = queryBuilder.prepare();
			List<CityBean> list = cityDao.query(preparedQuery);
			if (list != null && list.size() != 0) {
				return list.get(0);
			}
		} catch (SQLException e) {

			return null;
		} finally {
			this.release();
		}
		return null;
	}
	

	/**
	 * Only rows with a non-null ChineseName are deleted; rows where it is null stay in the table.
	 */
	@Override
	public void deleteAllCity() {

		try {
			cityDao = getHelper().getDao();
			DeleteBuilder<CityBean, Integer> deleteBuilder = cityDao
					.deleteBuilder();
			deleteBuilder.where().isNotNull("ChineseName");
			cityDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {

		} finally {
			this.release();
		}
	}

	/**
	 * Returns the Chinese names of all rows in query order: an empty array for an empty table,
	 * null if the query fails.
	 */
	@Override
	public String[] getCitys() {

		try {
			cityDao = getHelper().getDao();
			List<CityBean> list = cityDao.queryForAll();
			String[] citys = new String[list.size()];
			for (int i = 0; i < citys.length; i++) {
				citys[i] = list.get(i).getCityCnName();
			}
			return citys;
		} catch (SQLException e) {

		} finally {
			this.release();
		}
		return null;
	}

	/**
	 * Maps a full spelling to the Chinese name of the first matching row; returns null when there
	 * is no match.
	 */
	@Override
	public String getCitynameBySpellname(String spellname) {
		String cityName = null;
		try {
			cityDao = getHelper().getDao();
			QueryBuilder<CityBean, Integer> queryBuilder = cityDao
					.queryBuilder();
			Where<CityBean, Integer> where = queryBuilder.where();
			where.eq("SpellFullName", spellname);
			PreparedQuery<CityBean> preparedQuery = queryBuilder.prepare();
			List<CityBean> list = cityDao.query(preparedQuery);
			if (list != null && list.size() != 0) {
				cityName = list.get(0).getCityCnName();
			}
		} catch (SQLException e) {

			return null;
		} finally {
			this.release();
		}
		return cityName;
	}

	/**
	 * Replaces the table contents within one transaction: if any delete or create throws,
	 * callInTransaction rolls back and the old rows remain.
	 */
	@Override
	public void initCityTable(final ArrayList<CityBean> cityList) {
		try {
			cityDao = getHelper().getDao();
			TransactionManager transactionMgr = new TransactionManager(
					getHelper().getConnectionSource());
			transactionMgr.callInTransaction(new Callable<Void>() {

				@Override
				public Void call() throws Exception {

					DeleteBuilder<CityBean, Integer> deleteBuilder = cityDao
							.deleteBuilder();
					deleteBuilder.where().isNotNull("ChineseName");
					cityDao.delete(deleteBuilder.prepare());
					for (CityBean cityBean : cityList) {
						// A bean's own full spelling is kept when present; only an empty one is
						// derived from the Chinese name.
						String spellFullName = cityBean.getCityName();
						if (TextUtils.isEmpty(spellFullName)) {
							spellFullName = PinyinUtil.toPinyinAll(ctx,
									cityBean.getCityCnName());
						}
						// The short spelling is always recomputed from the Chinese name, whatever
						// the input bean held.
						String spellShortName = PinyinUtil.toPinyinShort(ctx,
								cityBean.getCityCnName());
						CityBean city = new CityBean(
								cityBean.getCityCnName(), spellFullName,
								spellShortName, cityBean.getProvinceName(),
								cityBean.getActualCityId(),
								cityBean.getProvinceId(), cityBean.getList());
						cityDao.create(city);

					}
					return null;
				}
			});
		} catch (SQLException e) {

		} finally {
			this.release();
		}
	}

	@Override
	public void initRawDb(Context context) {

		File dir = new File(dataBaseDesDir);
		// mkdir creates only the last path segment, so the parent directory must already exist.
		if (!dir.exists()) {
			try {
				dir.mkdir();
			} catch (Exception e1) {

				e1.printStackTrace();
			}
		}
		CityManager.copyDatabaseFile(context, dataBaseDesDir);
	}

	private static void copyDatabaseFile(Context ctx, String desDir) {
		File desFile = new File(desDir + "/" + CityManager.DATABASE_NAME);
		if (desFile.exists()) {
		}
	}
}
