/* Stand-in for the Umeng analytics SDK's MobclickAgent: records nothing, sends nothing; no online parameters. */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void setDefaultReportPolicy(Context context, int style) {
	}

	/** 没有在线参数：返回空串 */
	public static String getConfigParams(Context context, String key) {
		return "";
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void onError(Context context) {
	}

	public static void reportError(Context context, String error) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String event) {
	}

	public static void onEvent(Context context, String event, String label) {
	}

	public static void onEvent(Context context, String event, Map<String, String> map) {
	}

	public static void onEventBegin(Context context, String eventId) {
	}

	public static void onEventBegin(Context context, String eventId, String label) {
	}

	public static void onEventEnd(Context context, String eventId) {
	}

	public static void onEventEnd(Context context, String eventId, String label) {
	}
}
