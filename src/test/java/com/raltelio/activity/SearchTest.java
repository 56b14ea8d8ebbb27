package com.raltelio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.raltelio.AppTestSupport;
import com.raltelio.R;
import com.raltelio.banner.BannersManage;
import com.raltelio.basic.BasicNetDownloadUtils;
import com.raltelio.basic.ShareFileUtils;
import com.raltelio.data.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search by keyword (Activity_Search -> Activity_Search_Result), its history, recently viewed deals. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static final String HOTPOT = "仅售88元，价值158元双人火锅套餐，节假日通用";
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTestSupport.backend();
		Config.setCurrentCityId(ctx, 1);
		Config.setLotAndLat(ctx, "116.4551|39.9375");
	}

	/** The search screen as Activity_GroupMain starts it. */
	private Activity_Search search() {
		return Robolectric.buildActivity(Activity_Search.class).setup().get();
	}

	/** Types the keyword into the screen's field and presses enter. */
	private static void enter(Activity a, int field, String key) {
		((EditText) a.findViewById(field)).setText(key);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** The result screen the search screen starts, once its first page is in. */
	private static Activity_Search_Result results(Activity from) {
		Activity_Search_Result r = (Activity_Search_Result) AppTestSupport.next(from);
		AppTestSupport.waitFor(() -> r.findViewById(R.id.loadV).getVisibility() != View.VISIBLE);
		return r;
	}

	/** The deal titles the result screen's waterfall shows. */
	private static List<String> titles(View parent) {
		ArrayList<View> views = new ArrayList<View>();
		parent.findViewsWithText(views, "仅售", View.FIND_VIEWS_WITH_TEXT);
		List<String> titles = new ArrayList<String>();
		for (View v : views) {
			titles.add(((TextView) v).getText().toString());
		}
		return titles;
	}

	/** A page of the search screen's pager: 0 search history, 1 recently viewed. */
	private static View page(Activity_Search s, int index) {
		return ((FragmentPagerAdapter) ((ViewPager) s.findViewById(R.id.pager)).getAdapter()).getItem(index).getView();
	}

	private static List<Object> items(AdapterView<?> list) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i));
		}
		return items;
	}

	@Test
	public void keywordShowsMatchingDealsIsKeptInHistoryAndOpensADeal() {
		Activity_Search s = search();
		enter(s, R.id.EditT_search, "火锅");
		Activity_Search_Result r = results(s);
		assertEquals("火锅", Config.getStringPreferences(ctx, "search_histories"));
		View waterfall = r.findViewById(R.id.deal_view_waterfall);
		assertEquals(Arrays.asList(HOTPOT), titles(waterfall));
		assertEquals("1", ((TextView) r.findViewById(R.id.TextV_groups_num)).getText().toString());

		ArrayList<View> title = new ArrayList<View>();
		waterfall.findViewsWithText(title, HOTPOT, View.FIND_VIEWS_WITH_TEXT);
		((View) title.get(0).getParent()).performClick();
		Intent detail = shadowOf(r).getNextStartedActivity();
		assertEquals(Activity_DealDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("grouponId"));
	}

	@Test
	public void serversDefaultKeyIsTheHintAndEnterOnAnEmptyBoxSearchesIt() {
		ShareFileUtils.setContext(ctx); // as the launcher (an ActivityBased) has done before it asks for the banners
		BasicNetDownloadUtils.getBasicNetDownloadUtils().downloadBannersData(ctx, new HashMap<String, String>());
		AppTestSupport.waitFor(() -> !BannersManage.getaSearchKeys(ctx).isEmpty());
		Activity_Search s = search();
		assertEquals("火锅", ((EditText) s.findViewById(R.id.EditT_search)).getHint().toString());
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(Arrays.asList(HOTPOT), titles(results(s).findViewById(R.id.deal_view_waterfall)));
	}

	@Test
	public void oneEnterPressSearchesOnce() {
		Activity_Search s = search();
		enter(s, R.id.EditT_search, "火锅");
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(Activity_Search_Result.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void secondSearchFromResultsListsBothInHistoryAndClearingEmptiesIt() {
		Activity_Search s = search();
		enter(s, R.id.EditT_search, "火锅");
		Activity_Search_Result r = results(s);
		enter(r, R.id.EditT_key, "KTV");
		AppTestSupport.waitFor(() -> titles(r.findViewById(R.id.deal_view_waterfall))
				.equals(Arrays.asList("仅售98元，价值288元欢唱3小时（小包）")));

		View history = page(search(), 0);
		AdapterView<?> list = (AdapterView<?>) history.findViewById(R.id.ListV_history);
		assertEquals(Arrays.asList("KTV", "火锅"), items(list));
		history.findViewById(R.id.TextV_del_history).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("", Config.getStringPreferences(ctx, "search_histories"));
	}

	@Test
	public void viewedDealIsListedUnderRecentlyViewedAndOpensAgain() {
		Intent i = new Intent(ctx, Activity_DealDetail.class).putExtra("grouponId", "1001");
		Activity_DealDetail d = Robolectric.buildActivity(Activity_DealDetail.class, i).setup().get();
		AppTestSupport.waitFor(() -> d.findViewById(R.id.loading_view).getVisibility() == View.GONE);

		Activity_Search s = search();
		View recent = page(s, 1);
		AdapterView<?> grid = (AdapterView<?>) recent.findViewById(R.id.GridV_history);
		assertEquals(Arrays.asList(HOTPOT), titles(grid));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("1001", shadowOf(s).getNextStartedActivity().getStringExtra("grouponId"));
	}

	@Test
	public void blankKeywordAddsNothingToHistory() {
		Config.setPreferences(ctx, "search_histories", "火锅");
		enter(search(), R.id.EditT_search, "  ");
		assertEquals("火锅", Config.getStringPreferences(ctx, "search_histories"));
	}

	@Test
	public void keywordWithoutMatchShowsNoResult() {
		Intent i = new Intent(ctx, Activity_Search_Result.class).putExtra("search", "潜水艇");
		Activity_Search_Result r = Robolectric.buildActivity(Activity_Search_Result.class, i).setup().get();
		AppTestSupport.waitFor(() -> r.findViewById(R.id.ImageV_no_result).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, r.findViewById(R.id.RelativeL_result).getVisibility());
	}
}
