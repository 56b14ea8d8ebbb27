package com.raltelio.data;

import android.content.Context;

import com.raltelio.basic.LocalDataManage;

import java.io.File;
import java.io.IOException;

/**
 * 拼音库：assets/pinyin，从0x4e00到0x9fa5每个汉字占6个字节(小写拼音，右补空格)。
 * PinyinUtil按偏移随机读取，所以第一次使用时复制到应用的files目录。
 */
public class PinyinSource {
	private static final String FILE_NAME = "pinyin";

	public static synchronized File getFile(Context context) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (!file.exists()) {
			try {
				LocalDataManage.copyFile(context.getAssets().open(FILE_NAME), file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
