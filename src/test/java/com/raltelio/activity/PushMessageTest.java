package com.raltelio.activity;

import static com.raltelio.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.raltelio.AppTestSupport;
import com.raltelio.R;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A push message, as the Getui service broadcasts it, leaves a notification; tapping it opens the app
 * (Activity_Launch) with the message, and ActivityMain opens the page it names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTestSupport.backend();
		AppTestSupport.position(39.9087, 116.3975, "北京市", "北京市东城区东长安街");
	}

	/** The host's part: the Getui service's broadcast of a message, then the person's tap on its notification. */
	private Activity pushAndTap(String payload) {
		app.sendBroadcast(new Intent("com.igexin.sdk.action.raltelio").putExtra("action", 10001)
				.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("夏日特惠", shadowOf(n).getContentText().toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		return Robolectric.buildActivity(Activity_Launch.class, tap).setup().get();
	}

	@Test
	public void coldStartOpensTheWebPageOfTheMessage() {
		Activity main = next(pushAndTap("{\"message\":\"夏日特惠\",\"actionType\":2,\"actionArgu\":\"http://w.deals.example/activity/summer.html\"}"));
		Activity page = next(main);
		assertTrue(page instanceof Activity_Webview);
		assertEquals("http://w.deals.example/activity/summer.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** A running ActivityMain, after the tap on the notification of a message that names the page (actionType 3). */
	private ActivityMain runningMainOpens(String actionArgu) {
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class,
				new Intent(app, ActivityMain.class)).setup();
		Activity launch = pushAndTap("{\"message\":\"夏日特惠\",\"actionType\":3,\"actionArgu\":\"" + actionArgu + "\"}");
		AppTestSupport.waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
		main.newIntent(shadowOf(launch).getNextStartedActivity());
		return main.get();
	}

	@Test
	public void runningMainOpensTheActivityOfTheMessage() {
		Intent page = shadowOf(runningMainOpens("Activity_DealDetail?grouponId=1002")).getNextStartedActivity();
		assertEquals(Activity_DealDetail.class.getName(), page.getComponent().getClassName());
		assertEquals("1002", page.getStringExtra("grouponId"));
	}

	@Test
	public void aPageThisVersionLacksLeavesMainAsItIs() {
		ActivityMain main = runningMainOpens("Activity_Lottery?lotteryId=7");
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}
}
