package com.raltelio.data;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拼音库：assets/pinyin，从0x4e00到0x9fa5每个汉字占6个字节(小写拼音，右补空格)。
 * PinyinUtil按偏移随机读取，所以第一次使用时复制到应用的files目录。
 */
public class PinyinSource {
	private static final String FILE_NAME = "pinyin";

	public static synchronized File getFile(Context context) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (!file.exists()) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = context.getAssets().open(FILE_NAME);
				out = new FileOutputStream(file);
				byte[] buff = new byte[8192];
				int len;
				while ((len = in.read(buff)) > 0) {
					out.write(buff, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
				}
			}
		}
		return file;
	}
}
