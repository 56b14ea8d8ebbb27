package com.raltelio.activity;

import static com.raltelio.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.raltelio.AppTestSupport;
import com.raltelio.R;
import com.raltelio.bean.PushMessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message's notification opens the app (Activity_Launch) with it; ActivityMain opens the page it names. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	@Test
	public void messageOfActionType2OpensItsWebPage() {
		AppTestSupport.backend();
		AppTestSupport.position(39.9087, 116.3975, "北京市", "北京市东城区东长安街");
		Context app = RuntimeEnvironment.getApplication();
		PushMessageBean push = new PushMessageBean();
		push.message = "夏日特惠";
		push.actionType = 2;
		push.actionArgu = "http://w.deals.example/activity/summer.html";
		Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("pushMessageBean", push);
		Activity main = next(Robolectric.buildActivity(Activity_Launch.class, i).setup().get());
		Activity page = next(main);
		assertTrue(page instanceof Activity_Webview);
		assertEquals(push.actionArgu, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
