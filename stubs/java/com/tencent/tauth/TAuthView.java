/*
 * Stand-in for the QQ open SDK's TAuthView, the QQ sign-in web page: QQ's page can't be had here, so it closes
 * at once and signs no one in (no "com.tencent.auth.BROWSER" broadcast is sent).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class TAuthView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
