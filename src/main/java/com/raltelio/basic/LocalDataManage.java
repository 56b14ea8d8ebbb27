package com.raltelio.basic;

import android.content.Context;

import com.raltelio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地数据管理：把随应用发布的数据（省市区数据库、拼音库）第一次使用时复制到应用的目录
 */
public class LocalDataManage {

	private static final String ADDRESS_DB_NAME = "raltelio_address.db";

	public static void copyDatabase(Context context) {
		File dbFile = context.getDatabasePath(ADDRESS_DB_NAME);
		if (!dbFile.exists()) {
			dbFile.getParentFile().mkdirs();
			copyFile(context.getResources().openRawResource(R.raw.raltelio_address), dbFile);
		}
	}

	/** 复制数据到文件，失败时不留下不完整的文件 */
	public static void copyFile(InputStream in, File file) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		} finally {
			try {
				in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
