package com.raltelio.basic;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * 基础工具：屏幕尺寸、网络类型
 */
public class BasicUtils {

	/** 没有可用网络 */
	public static final int TYPE_NO = -1;

	/**
	 * 获取屏幕信息（宽、高、密度）
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @return 没有连接时为TYPE_NO，否则为ConnectivityManager的网络类型（TYPE_WIFI、TYPE_MOBILE...）
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return TYPE_NO;
		}
		return info.getType();
	}
}
