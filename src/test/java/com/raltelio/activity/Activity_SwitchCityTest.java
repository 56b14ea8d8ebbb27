package com.raltelio.activity;

import static com.raltelio.AppTestSupport.backend;
import static com.raltelio.AppTestSupport.launch;
import static com.raltelio.AppTestSupport.next;
import static com.raltelio.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.data.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: switch city (hot cities, then A-Z; filter by name or pinyin; the pick becomes the current city). */
@RunWith(RobolectricTestRunner.class)
public class Activity_SwitchCityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		backend();
	}

	@Test
	public void firstStartWithoutPositionPicksACityAndShowsItsDeals() {
		Activity switchCity = next(launch()); // the network provider is off: no position
		ListView list = switchCity.findViewById(R.id.list_view);
		waitFor(() -> list.getCount() > 0);
		assertEquals("[#北京, #上海, #广州, #深圳, 北京, 成都, 广州, 杭州, 南京, 上海, 深圳, 武汉]", names(list).toString());

		shadowOf(list).performItemClick(names(list).indexOf("#广州"));
		assertEquals("广州", Config.getCurrentCity(app));
		assertEquals(3L, Config.getCurrentCityId(app));
		assertTrue(switchCity.isFinishing());
		ActivityMain main = (ActivityMain) next(switchCity);
		assertTrue(main.getIntent().getBooleanExtra("isFromSwitchCity", false));
		Activity home = main.getLocalActivityManager().getCurrentActivity(); // today's deals
		ListView deals = home.findViewById(R.id.deal_view_list);
		waitFor(() -> home.findViewById(R.id.page_loading).getVisibility() == View.GONE);
		assertEquals("广州", ((TextView) home.findViewById(R.id.city_name)).getText().toString());
		assertEquals("[1010, 1011, 1012]", grouponIds(deals).toString());
	}

	@Test
	public void typingANameOrItsPinyinNarrowsTheListAndAnEmptySearchKeepsIt() {
		Activity_SwitchCity switchCity = Robolectric.buildActivity(Activity_SwitchCity.class).setup().get();
		ListView list = switchCity.findViewById(R.id.list_view);
		EditText search = switchCity.findViewById(R.id.changecityEditText);
		waitFor(() -> list.getCount() > 0);

		search.setText("南");
		assertEquals("[南京]", names(list).toString());
		search.setText("GZ");
		assertEquals("[广州]", names(list).toString());
		search.setText("hang");
		assertEquals("[杭州]", names(list).toString());
		search.setText("");
		assertEquals(12, list.getCount());

		search.setText("xyz"); // nothing matches: one row saying so, which picks nothing
		assertEquals("[" + app.getString(R.string.no_search_info) + "]", names(list).toString());
		shadowOf(list).performItemClick(0);
		assertFalse(switchCity.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(String.valueOf(((HashMap<String, Object>) list.getItemAtPosition(i)).get("cn_name")));
		}
		return names;
	}

	private static List<String> grouponIds(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Map && ((Map<?, ?>) item).get("grouponId") != null) {
				ids.add(String.valueOf(((Map<?, ?>) item).get("grouponId")));
			}
		}
		return ids;
	}
}
