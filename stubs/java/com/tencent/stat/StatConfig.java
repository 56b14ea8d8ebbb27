/* Stand-in for the Tencent MTA statistics SDK's StatConfig: takes the settings and keeps none; no custom properties. */
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

	public static void setAppKey(Context context, String appKey) {
	}

	public static void setInstallChannel(String channel) {
	}

	public static void setEnableStatService(boolean enable) {
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
	}

	public static void setEnableSmartReporting(boolean enable) {
	}

	public static void setAutoExceptionCaught(boolean caught) {
	}

	public static void setDebugEnable(boolean debug) {
	}

	public static void setMaxStoreEventCount(int count) {
	}

	public static void setMaxSendRetryCount(int count) {
	}

	public static void setMaxParallelTimmingEvents(int max) {
	}

	public static void setMaxBatchReportCount(int max) {
	}

	public static void setSendPeriodMinutes(int minutes) {
	}

	public static void setSessionTimoutMillis(int millis) {
	}

	/** 没有在线下发的自定义属性：返回默认值 */
	public static String getCustomProperty(String key, String defaultValue) {
		return defaultValue;
	}
}
