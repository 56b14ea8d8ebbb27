package com.raltelio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.raltelio.AppTestSupport;
import com.raltelio.R;
import com.raltelio.backend.Backend;
import com.raltelio.basic.BasicNetDownloadUtils;
import com.raltelio.basic.ShareFileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Today's deals (ActivityMain's first entry), the deal list with its filters, the list banner. */
@RunWith(RobolectricTestRunner.class)
public class GroupDealsTest {

	private ActivityMain main;

	@Before
	public void setUp() {
		AppTestSupport.backendInBeijing();
	}

	/** ActivityMain as Activity_Launch starts it; its first entry is today's deals (hosted: its parent is ActivityMain). */
	private Activity_GroupMain home() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		main = Robolectric.buildActivity(ActivityMain.class, i).setup().get();
		return (Activity_GroupMain) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The grouponIds of the deals a list shows (the home's first and last rows are the categories and "all"). */
	private static List<String> deals(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.deal_view_list);
		List<String> ids = new ArrayList<String>();
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			Object item = list.getAdapter().getItem(p);
			if (item instanceof Map && ((Map<?, ?>) item).get("grouponId") != null) {
				ids.add(String.valueOf(((Map<?, ?>) item).get("grouponId")));
			}
		}
		return ids;
	}

	/** A field of a deal of the server's data. */
	private static String field(String grouponId, String name) {
		for (JsonElement d : Backend.data("deals.json").getAsJsonArray()) {
			if (d.getAsJsonObject().get("grouponId").getAsString().equals(grouponId)) {
				return d.getAsJsonObject().get(name).getAsString();
			}
		}
		throw new AssertionError("no deal " + grouponId);
	}

	/** The deals of the list whose field has one of the values, in the list's order. */
	private static List<String> having(List<String> deals, String name, String... values) {
		List<String> out = new ArrayList<String>();
		for (String id : deals) {
			if (Arrays.asList(values).contains(field(id, name))) {
				out.add(id);
			}
		}
		return out;
	}

	private static void loaded(Activity screen) {
		AppTestSupport.waitFor(() -> screen.findViewById(R.id.page_loading).getVisibility() == View.GONE);
	}

	@Test
	public void homeShowsTheCitysDeals() {
		Activity_GroupMain home = home();
		loaded(home);
		List<String> deals = deals(home);
		assertEquals(10, deals.size());
		assertEquals(deals, having(deals, "cityId", "1"));
		assertEquals("1001", deals.get(0));
		ListView list = (ListView) home.findViewById(R.id.deal_view_list);
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("仅售88元，价值158元双人火锅套餐，节假日通用", ((TextView) row.findViewById(R.id.deal_title)).getText().toString());
		assertEquals("88", ((TextView) row.findViewById(R.id.deal_price)).getText().toString());
	}

	@Test
	public void listBannerOpensItsPage() {
		ShareFileUtils.setContext(RuntimeEnvironment.getApplication());
		BasicNetDownloadUtils.getBasicNetDownloadUtils().downloadBannersData(RuntimeEnvironment.getApplication(), new HashMap<String, String>());
		AppTestSupport.waitFor(() -> !ShareFileUtils.getString("listBanner", "").isEmpty());
		Activity_GroupMain home = home();
		loaded(home);
		AppTestSupport.waitFor(() -> home.findViewById(R.id.list_banner_view).getVisibility() == View.VISIBLE);
		View pager = home.findViewById(R.id.banners_view_pager);
		pager.findViewWithTag(Integer.valueOf(0)).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_DealDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1002", detail.getStringExtra("grouponId"));
		pager.findViewWithTag(Integer.valueOf(1)).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_Webview.class.getName(), web.getComponent().getClassName());
		assertEquals("http://w.deals.example/topic/weekend", web.getStringExtra("url"));
	}

	/** Opens the list from a category of the home's first row. */
	private Activity_GroupList list(int category) {
		Activity_GroupMain home = home();
		loaded(home);
		ListView homeList = (ListView) home.findViewById(R.id.deal_view_list);
		homeList.getAdapter().getView(homeList.getHeaderViewsCount(), null, homeList).findViewById(category).performClick();
		Activity_GroupList list = (Activity_GroupList) AppTestSupport.next(main);
		loaded(list);
		return list;
	}

	/** Opens a filter of the bar and picks the row of its list, then that of its sub-list (-1: none). */
	private static void choose(Activity_GroupList list, int filter, int row, int subRow) {
		list.findViewById(filter).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView rows = (ListView) pop.findViewById(R.id.category_list);
		rows.performItemClick(null, row, row);
		if (subRow >= 0) {
			ListView sub = (ListView) pop.findViewById(R.id.category_list_sub);
			sub.performItemClick(null, subRow, subRow);
		}
		loaded(list);
	}

	@Test
	public void categoryAreaAndSortChangeTheList() {
		Activity_GroupList list = list(R.id.item_cg_food); // 美食: its sub-categories
		List<String> food = deals(list);
		assertEquals(food, having(food, "categoryId", "201", "202", "203", "204"));
		assertTrue(food.containsAll(Arrays.asList("1001", "1003", "1051", "1052")));
		choose(list, R.id.category_area, 1, 0); // 朝阳区, 全部
		List<String> area = having(food, "areaId", "101");
		assertEquals(area, deals(list));
		choose(list, R.id.category_sort, 1, -1); // 价格最高
		assertEquals("价格最高", ((TextView) list.findViewById(R.id.sort_name)).getText().toString());
		area.sort(Comparator.comparing((String id) -> Long.valueOf(field(id, "presentPrice"))).reversed());
		assertEquals(area, deals(list));
		choose(list, R.id.category_group, 3, 2); // 休闲娱乐, 足疗按摩
		assertEquals("足疗按摩", ((TextView) list.findViewById(R.id.group_name)).getText().toString());
		List<String> massage = deals(list);
		assertTrue(massage.contains("1056"));
		assertEquals(massage, having(having(massage, "categoryId", "102"), "areaId", "101"));
	}

	@Test
	public void hotelsFilterByHotelCity() {
		Activity_GroupList list = list(R.id.item_cg_hotel);
		choose(list, R.id.category_group, 5, 0); // 酒店, 全部: the area filter becomes the hotel city
		list.findViewById(R.id.category_area).performClick();
		ListView cities = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.hotel_list_view);
		for (int p = 0; p < cities.getCount(); p++) {
			if ("上海".equals(((Map<?, ?>) cities.getItemAtPosition(p)).get("cn_name"))) {
				cities.performItemClick(null, p, p);
			}
		}
		loaded(list);
		List<String> hotels = deals(list);
		assertTrue(hotels.contains("1009"));
		assertEquals(hotels, having(having(hotels, "cityId", "2"), "categoryId", "401", "402"));
	}

	@Test
	public void pullingPastTheEndLoadsTheNextPage() {
		Activity_GroupList list = list(R.id.item_cg_all);
		assertEquals(10, deals(list).size());
		ListView view = (ListView) list.findViewById(R.id.deal_view_list);
		view.setSelection(view.getCount() - 2); // the last deal, the footer below it
		AppTestSupport.idle(100);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		AppTestSupport.waitFor(() -> deals(list).size() > 10);
		List<String> all = deals(list);
		assertEquals(all.size(), new HashSet<String>(all).size());
		assertEquals(all, having(all, "cityId", "1"));
	}

	@Test
	public void serverErrorShowsTheErrorStateAndRetries() {
		Backend.fail("groupon/search", -120000);
		Activity_GroupMain home = home();
		loaded(home);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ex_layout).getVisibility());
		assertEquals(home.getString(R.string.connect_service_ex), ((TextView) home.findViewById(R.id.ex_text)).getText().toString());
		assertEquals("服务器繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
		Backend.reset();
		home.findViewById(R.id.ex_layout).performClick();
		loaded(home);
		assertEquals(View.GONE, home.findViewById(R.id.ex_layout).getVisibility());
		assertEquals(10, deals(home).size());
	}
}
