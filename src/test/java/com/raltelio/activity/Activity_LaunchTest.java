package com.raltelio.activity;

import static com.raltelio.AppTestSupport.backend;
import static com.raltelio.AppTestSupport.launch;
import static com.raltelio.AppTestSupport.next;
import static com.raltelio.AppTestSupport.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.raltelio.AppTestSupport;
import com.raltelio.R;
import com.raltelio.backend.Backend;
import com.raltelio.data.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The start: locate the device, resolve its city, hand over to ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class Activity_LaunchTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void device() {
		backend();
		position(39.9087, 116.3975, "北京市", "北京市东城区东长安街");
	}

	@Test
	public void startInBeijingOpensMainWithBeijingChosen() {
		Activity main = next(launch());
		assertTrue(main instanceof ActivityMain);
		assertEquals("北京", Config.getCurrentCity(app));
		assertEquals(1L, Config.getCurrentCityId(app));
	}

	@Test
	public void locatedElsewhereThanTheChosenCityAsksToSwitch() {
		Config.setCurrentCity(app, "上海");
		Config.setCurrentCityId(app, 2L);
		Activity launch = launch();
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(next(launch) instanceof ActivityMain);
		assertEquals(1L, Config.getCurrentCityId(app));
	}

	@Test
	public void serverErrorsStillReachMain() {
		Backend.fail("app/banner", -1);
		Backend.fail("version/latest", -1);
		Activity main = next(launch());
		AppTestSupport.idle(500); // the failed calls answered: main stays and opens nothing else
		assertTrue(main instanceof ActivityMain);
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertEquals("北京", Config.getCurrentCity(app));
	}

	@Test
	public void onWifiTheLoadBannerShowsTheImageTheStartFetched() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity main = next(launch());
		ImageView banner = main.findViewById(R.id.lode_banner_view);
		AppTestSupport.waitFor(() -> banner.getDrawable() instanceof BitmapDrawable);
		assertFalse(((BitmapDrawable) banner.getDrawable()).getBitmap().isRecycled());
	}
}
