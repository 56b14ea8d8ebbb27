package com.raltelio.activity;

import static com.raltelio.AppTestSupport.backend;
import static com.raltelio.AppTestSupport.launch;
import static com.raltelio.AppTestSupport.next;
import static com.raltelio.AppTestSupport.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.raltelio.R;
import com.raltelio.mapgroup.Activity_MapGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main shell: its sliding menu hosts each entry's screen; my group asks for a login first. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	@Test
	public void menuHostsTheEntryAndMyGroupAsksForLogin() {
		backend();
		position(39.9087, 116.3975, "北京市", "北京市东城区东长安街");
		ActivityMain main = (ActivityMain) next(launch());
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(home instanceof Activity_GroupMain);
		home.findViewById(R.id.sliding_menu).performClick();
		assertTrue(main.isOpenMenu());
		main.findViewById(R.id.nearly_group).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof Activity_MapGroup);
		assertFalse(main.isOpenMenu());
		main.findViewById(R.id.my_group).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_Login.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isFromActivityMain", false));
	}
}
