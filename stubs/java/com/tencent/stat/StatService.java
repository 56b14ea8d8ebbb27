/* Stand-in for the Tencent MTA statistics SDK's StatService: records nothing, sends nothing. */
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void startNewSession(Context context) {
	}

	public static void reportError(Context context, String error) {
	}

	public static void reportException(Context context, Throwable exception) {
	}

	public static void trackCustomEvent(Context context, String eventId, String... args) {
	}

	public static void trackCustomKVEvent(Context context, String eventId, Properties args) {
	}

	public static void trackCustomBeginEvent(Context context, String eventId, String... args) {
	}

	public static void trackCustomEndEvent(Context context, String eventId, String... args) {
	}

	public static void reportAppMonitorStat(Context context, StatAppMonitor monitor) {
	}
}
