package com.raltelio.activity;

import static com.raltelio.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.raltelio.AppTestSupport;
import com.raltelio.R;
import com.raltelio.backend.Store;
import com.raltelio.backend.UpdateApi;
import com.raltelio.basic.Constants;
import com.raltelio.basic.ShareFileUtils;
import com.raltelio.bean.LatestBean;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The version check (version/latest): a newer version is offered and its APK downloaded; a forced one; a resumed download. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTestSupport.backendInBeijing();
		Store.latestVer = "1.2";
	}

	/** The shown dialog that holds the view, or null. */
	private static Dialog dialogWith(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	/** Once the download is done the app opens the installer on the file, which holds the bytes given. */
	private static void installsDownloadedApk(Activity from, byte[] apk) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent install = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		Intent i = new Intent(app, ActivityMain.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, i).setup().get();
		waitFor(() -> dialogWith(R.id.changerlog) != null);
		Dialog offer = dialogWith(R.id.changerlog);
		assertEquals("更新版本：1.2", ((TextView) offer.findViewById(R.id.txtTitle)).getText().toString());
		offer.findViewById(R.id.btnSure).performClick();
		installsDownloadedApk(main, UpdateApi.apk("download/raltelio_1.2.apk"));
	}

	@Test
	public void forcedUpdateOpensItsScreenWhenTheNetworkComesBack() throws Exception {
		Store.forceUpdate = "1";
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity force = Robolectric.buildActivity(Activity_Force_Update.class, i).setup().get();
		assertEquals("1.2版本发布", ((TextView) force.findViewById(R.id.TextV_versionCode)).getText().toString());
		force.findViewById(R.id.TextV_update_now).performClick();
		assertTrue(dialogWith(R.id.progressBar).isShowing());
		installsDownloadedApk(force, UpdateApi.apk("download/raltelio_1.2.apk"));
	}

	/** A download that stopped half way (its sizes kept as UpdateAPK keeps them) asks for the rest only. */
	@Test
	public void interruptedDownloadResumesWhereItStopped() throws Exception {
		LatestBean latest = new LatestBean();
		latest.latestVer = "1.2";
		latest.forceUpdate = "1";
		latest.downloadUrl = "http://mapi.deals.example/download/raltelio_1.2.apk";
		Intent i = new Intent(app, Activity_Force_Update.class).putExtra("latest", latest);
		Activity force = Robolectric.buildActivity(Activity_Force_Update.class, i).setup().get();
		// the part already there is marked, so a download that started over would overwrite it
		byte[] apk = UpdateApi.apk("download/raltelio_1.2.apk");
		Arrays.fill(apk, 0, 8000, (byte) 'x');
		File part = new File(Environment.getExternalStorageDirectory(), "raltelio/apk/" + latest.downloadUrl.hashCode() + ".apk");
		part.getParentFile().mkdirs();
		Files.write(part.toPath(), Arrays.copyOf(apk, 8000));
		ShareFileUtils.setInt(Constants.APKFILESIZE, apk.length);
		ShareFileUtils.setInt(Constants.APKCOMPLETESIZE, 8000);
		force.findViewById(R.id.TextV_update_now).performClick();
		installsDownloadedApk(force, apk);
	}
}
