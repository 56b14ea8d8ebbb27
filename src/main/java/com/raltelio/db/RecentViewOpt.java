/*
 * Keeps a capped list of recently viewed items, keyed by string id, in an ORMLite table. Each
 * method acquires the shared DatabaseHelper, fetches the RecentViewBean DAO again and releases the
 * helper in a finally block. SQL errors are swallowed, so a failed write leaves the table
 * unchanged.
 */
package com.raltelio.db;

import android.content.Context;

import com.raltelio.bean.RecentViewBean;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public class RecentViewOpt {
	private DatabaseHelper helper;
	private Dao<RecentViewBean, String> recentDao;
	private Context ctx;

	public RecentViewOpt(Context context) {
		this.ctx = context;
		try {
			recentDao = getHelper().getDao(RecentViewBean.class);
		} catch (java.sql.SQLException e) {
		}
	}

	private DatabaseHelper getHelper() {
		if (helper == null) {
			helper = OpenHelperManager.getHelper(ctx, DatabaseHelper.class);
		}
		return helper;
	}

	public void release() {
		if (helper != null) {
			OpenHelperManager.releaseHelper();
			helper = null;
		}
	}

	/**
	 * Re-adding an existing id deletes the old row and creates it again. When exactly 10 rows
	 * exist, a new id first evicts one row, so the count stays at 10.
	 */
	public void addBean(RecentViewBean rvb) {
		try {
			recentDao = getHelper().getDao(RecentViewBean.class);
			// An existing row is deleted before create so the create does not clash with the same
			// id.
			if (recentDao.queryForId(rvb.getId()) != null) {
				recentDao.delete(rvb);
			} else if (recentDao.countOf() == 10) {
				// The query has no ordering, so the evicted row is whichever row the database
				// returns first.
				RecentViewBean temp = recentDao.queryForFirst(recentDao
						.queryBuilder().prepare());
				recentDao.delete(temp);
			}
			recentDao.create(rvb);
		} catch (SQLException e) {
		} finally {
			this.release();
		}
	}

	public void delAll() {

		try {
			recentDao = getHelper().getDao(RecentViewBean.class);
			DeleteBuilder<RecentViewBean, String> deleteBuilder = recentDao
					.deleteBuilder();
			// The condition matches every row with a non-null id, which empties the table.
			deleteBuilder.where().isNotNull("id");
			recentDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {

		} finally {
			this.release();
		}

	}

	public void del(String id) {
		try {
			recentDao = getHelper().getDao(RecentViewBean.class);
			recentDao.deleteById(id);
		} catch (SQLException e) {

		} finally {
			this.release();
		}
	}

	/**
	 * Returns null when the query fails, so callers must handle null as well as an empty list.
	 */
	public List<RecentViewBean> getAll() {
		try {
			recentDao = getHelper().getDao(RecentViewBean.class);
			return recentDao.queryForAll();
		} catch (SQLException e) {
		} finally {
			this.release();
		}
		return null;
	}
	
}
