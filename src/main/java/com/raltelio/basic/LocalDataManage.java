package com.raltelio.basic;

import android.content.Context;

import com.raltelio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地数据管理：首次使用时把省市区数据库从res/raw复制到应用的数据库目录
 */
public class LocalDataManage {

	private static final String ADDRESS_DB_NAME = "raltelio_address.db";

	public static void copyDatabase(Context context) {
		File dbFile = context.getDatabasePath(ADDRESS_DB_NAME);
		if (dbFile.exists()) {
			return;
		}
		dbFile.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getResources().openRawResource(R.raw.raltelio_address);
			out = new FileOutputStream(dbFile);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dbFile.delete();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}
}
