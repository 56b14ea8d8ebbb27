package com.raltelio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.AppTestSupport;
import com.raltelio.R;
import com.raltelio.backend.Store;
import com.raltelio.basic.ShareFileUtils;
import com.raltelio.data.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings (ActivityMain's fourth entry): login and logout; the display mode and scope screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTestSupport.backendInBeijing();
	}

	/** The drawable resource an ImageView shows. */
	private static int shown(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Logged out: the login; back from it logged in: the user and the addresses; then logout clears the session. */
	@Test
	public void loginShowsAddressesAndLogoutClearsTheSession() {
		Intent i = new Intent(app, ActivityMain.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, i).setup();
		main.get().findViewById(R.id.setting).performClick();
		Activity setting = main.get().getLocalActivityManager().getCurrentActivity();
		assertEquals(View.GONE, setting.findViewById(R.id.relAddress).getVisibility());
		setting.findViewById(R.id.relUserName).performClick();
		assertEquals(Activity_Login.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		String uin = String.valueOf(Store.nextId());
		AppTestSupport.signIn(uin);
		main.pause().stop().restart().start().resume();
		assertEquals("小明", ((TextView) setting.findViewById(R.id.textUserName)).getText().toString());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.relAddress).getVisibility());

		setting.findViewById(R.id.relUserName).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否退出登录？", ((TextView) confirm.findViewById(R.id.txtMsg)).getText().toString());
		confirm.findViewById(R.id.btnSure).performClick();
		assertFalse(Config.getIsLogin(app));
		assertEquals("", Config.getStringPreferences(app, "skey"));
		assertEquals("", Config.getStringPreferences(app, "uin"));
		assertEquals("未登录", ((TextView) setting.findViewById(R.id.textUserName)).getText().toString());
		assertEquals(View.GONE, setting.findViewById(R.id.relAddress).getVisibility());
	}

	@Test
	public void displayAndScopeChoicesAreKept() {
		Activity display = Robolectric.buildActivity(Activity_Setting_Display.class).setup().get();
		assertEquals(R.drawable.display_small_on, shown(display, R.id.imgDisplaySmall));
		display.findViewById(R.id.imgDisplayBig).performClick();
		display.finish();
		display = Robolectric.buildActivity(Activity_Setting_Display.class).setup().get();
		assertEquals(R.drawable.display_big_on, shown(display, R.id.imgDisplayBig));
		assertEquals(R.drawable.display_small_off, shown(display, R.id.imgDisplaySmall));

		Activity scope = Robolectric.buildActivity(Activity_Setting_Scope.class).setup().get();
		scope.findViewById(R.id.imgScope2k).performClick();
		scope.finish();
		scope = Robolectric.buildActivity(Activity_Setting_Scope.class).setup().get();
		assertEquals(R.drawable.scope_2k_on, shown(scope, R.id.imgScope2k));
		assertEquals(R.drawable.scope_all_off, shown(scope, R.id.imgScopeAll));
	}

	/** The push and the 2G/3G-images switches flip what they store and show; recommended apps opens its page. */
	@Test
	public void switchesFlipAndRecommendedAppsOpens() {
		Activity setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
		setting.findViewById(R.id.relNotifi).performClick();
		assertFalse(ShareFileUtils.getBoolean("notifiState", true));
		assertEquals(R.drawable.state_off, shown(setting, R.id.imgNotifi));
		setting.findViewById(R.id.net_lock_layout).performClick();
		assertTrue(Config.getDownloadImages(app));
		assertEquals(R.drawable.state_off, shown(setting, R.id.net_lock_img));

		setting.findViewById(R.id.recommend_app_layout).performClick();
		Activity apps = AppTestSupport.next(setting);
		assertEquals("应用推荐", ((TextView) apps.findViewById(R.id.titleBar_title)).getText().toString());
	}
}
