package com.raltelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alipay.android.app.sdk.AliPay;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.raltelio.activity.ActivityMain;
import com.raltelio.backend.Backend;
import com.raltelio.backend.Store;
import com.raltelio.data.Config;
import com.raltelio.data.Global;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.TencentOpenAPI;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers: the backend replacement; the host (the device's position, starting Activities and services);
 * waiting for the app's async work.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/**
	 * Starts the backend replacement (once per JVM) and resets what it holds, the app's statics that a fresh
	 * process has fresh, and the stand-ins' test hooks (the geocoder's answer, a payment set paid, the last WeChat
	 * request and QQ callback). Readies the host for ActivityMain's hosted screens: Android 15 asks its system
	 * context (none under Robolectric) whether an Activity that LocalActivityManager starts is an SDK sandbox one,
	 * unless that feature flag is off.
	 */
	public static void backend() {
		Backend.start();
		Backend.reset();
		ActivityMain.timeout = 0;
		ActivityMain.isPayResult = false;
		Global.updataTipHadShow = false;
		DeviceGeocoder.addresses.clear();
		ReflectionHelpers.setStaticField(AliPay.class, "payNext", false);
		WXAPIFactory.lastReq = null;
		TencentOpenAPI.lastCallback = null;
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** backend(), with the city Activity_Launch settles on in Beijing (北京, id 1) as the current city. */
	public static void backendInBeijing() {
		backend();
		Config.setCurrentCity(RuntimeEnvironment.getApplication(), "北京");
		Config.setCurrentCityId(RuntimeEnvironment.getApplication(), 1);
	}

	/** The user uin signed in: a session on the server, the user in the app's prefs as Config.userLogin keeps them. */
	public static void signIn(String uin) {
		Config.userLogin(RuntimeEnvironment.getApplication(), uin, Store.newSession(uin), "小明", "", "email");
	}

	/**
	 * Runs the main looper (its clock moves on 10 ms a turn, so delayed posts run too) and lets background work
	 * (network, AsyncTasks) go on, until the condition holds; fails after 20 s. As the system would, it starts
	 * each service the app asks for.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			startServices();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void startServices() {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			try {
				Robolectric.buildService((Class<Service>) Class.forName(i.getComponent().getClassName()), i).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the app run (its clock, the server, background work) for ms of its clock. */
	public static void idle(long ms) {
		long end = SystemClock.uptimeMillis() + ms;
		waitFor(() -> SystemClock.uptimeMillis() >= end);
	}

	/**
	 * The device's position in the host: the network provider on, a fix at lat/lng, and the geocoder's answer for
	 * it (a locality such as "北京市" and an address line).
	 */
	public static void position(double lat, double lng, String locality, String addressLine) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		Address a = new Address(Locale.CHINA);
		a.setLocality(locality);
		a.setAddressLine(0, addressLine);
		a.setLatitude(lat);
		a.setLongitude(lng);
		DeviceGeocoder.addresses.clear();
		DeviceGeocoder.addresses.add(a);
	}

	/** The app's launcher (Activity_Launch), as the system starts it from the manifest. */
	public static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Once the screen hands over, the host starts the next Activity with the intent the screen gave. */
	public static Activity next(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return start(shadowOf(from).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent i) {
		try {
			return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The host's Activity (robolectric.properties): an Activity that an ActivityGroup (ActivityMain) hosts sees
	 * that group as its parent, as Android attaches it; Robolectric's own getParent() only knows setParent().
	 */
	@Implements(Activity.class)
	public static class HostedActivity extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			Activity set = super.getParent();
			return set != null ? set : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/** The host's geocoder (robolectric.properties): answers each new Geocoder from the list position() sets. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		static final List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return new ArrayList<Address>(addresses.subList(0, Math.min(maxResults, addresses.size())));
		}
	}
}
