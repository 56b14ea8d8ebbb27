/* Stand-in for the Tencent user-action (beacon) SDK's UserAction: records nothing, sends nothing. */
package com.tencent.feedback.ua;

import android.content.Context;

public class UserAction {

	public static void setLogAble(boolean logAble, boolean detail) {
	}

	public static void initUserAction(Context context) {
	}
}
