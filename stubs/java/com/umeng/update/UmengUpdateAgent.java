/* Stand-in for the Umeng update SDK's UmengUpdateAgent: checks nothing (the app's own version check does the work). */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}
}
