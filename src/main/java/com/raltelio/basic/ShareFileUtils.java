/*
 * Keeps values in one app-wide SharedPreferences file named "basic_data" through static getters
 * and setters. setContext must run before the int and boolean methods are used; before that, the
 * string getter returns the default and the string setter does nothing.
 */
package com.raltelio.basic;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareFileUtils {

	/**
	 * Shared by every method and null until setContext is called.
	 */
	private static SharedPreferences basicPref;

	/**
	 * 存储获取
	 */
	public static String getString(String key, String defaultValue) {

		return (basicPref != null) ? basicPref.getString(key, defaultValue)
				: defaultValue;
	}

	public static int getInt(String key, int defaultValue) {

		return basicPref.getInt(key, defaultValue);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {

		return basicPref.getBoolean(key, defaultValue);
	}

	/**
	 * 存储数据
	 */
	public static void setString(String key, String value) {
		if (basicPref != null)
			basicPref.edit().putString(key, value).commit();
	}

	public static void setInt(String key, int value) {
		// commit writes to storage synchronously before returning.
		basicPref.edit().putInt(key, value).commit();
	}

	public static void setBoolean(String key, boolean value) {
		basicPref.edit().putBoolean(key, value).commit();
	}

	public static void setContext(Context context) {
		// MODE_PRIVATE keeps the file to this app, and each call replaces the stored handle.
		basicPref = context.getSharedPreferences("basic_data",
				Context.MODE_PRIVATE);
	}
}
