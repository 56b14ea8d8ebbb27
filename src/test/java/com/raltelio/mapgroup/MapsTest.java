package com.raltelio.mapgroup;

import static com.raltelio.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.AppTestSupport;
import com.raltelio.R;
import com.raltelio.activity.ActivityMain;
import com.raltelio.activity.Activity_MercInfo;
import com.raltelio.activity.Activity_Search_Result;
import com.raltelio.backend.Backend;
import com.raltelio.bean.GrouponItemBean;
import com.raltelio.bean.MapGroupBean;
import com.raltelio.data.Config;
import com.raltelio.mapgroup.modle.MapOverlay;
import com.tencent.mapapi.map.ItemizedOverlay;
import com.tencent.mapapi.map.MapView;
import com.tencent.mapapi.map.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The maps: nearby deals (ActivityMain's second entry), search results and a deal's merchants as markers. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	private Context app;

	@Before
	public void setUp() {
		AppTestSupport.backend();
		app = RuntimeEnvironment.getApplication();
		Config.setCurrentCityId(app, 1);
	}

	/** The markers of the map's item layer (the deals or shops), once there are some. */
	private static ItemizedOverlay<?> markers(MapView map) {
		for (Overlay o : map.getOverlays()) {
			if (o instanceof ItemizedOverlay && ((ItemizedOverlay<?>) o).size() > 0) {
				return (ItemizedOverlay<?>) o;
			}
		}
		return null;
	}

	/** A person's tap on the map at the middle of the marker. */
	private static void tap(MapView map, ItemizedOverlay<?> overlay, int index) {
		Point p = map.getProjection().toPixels(overlay.getItem(index).getPoint(), null);
		Rect r = overlay.getItem(index).getMarker().getBounds();
		float x = p.x + r.exactCenterX(), y = p.y + (r.isEmpty() ? -5 : r.exactCenterY());
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The content of the latest pop-up. */
	private static View popup() {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The list of the pop-up that a tap on a marker opens. */
	private static ListView popupList() {
		return (ListView) popup().findViewById(R.id.contents_list);
	}

	/** ActivityMain at 国贸 (its map's first-use tip seen) switched to its nearby map, once the map marks deals. */
	private Activity nearbyMap() {
		AppTestSupport.position(39.9090, 116.4600, "北京市", "北京市朝阳区建国门外大街");
		Config.setPreferences(app, String.valueOf(R.string.groups_map), true);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.nearly_group).performClick();
		Activity map = main.getLocalActivityManager().getActivity(Activity_MapGroup.class.getName());
		waitFor(() -> markers((MapView) map.findViewById(R.id.itemizedoverlayview)) != null);
		AppTestSupport.idle(200); // the next page, asked for at once, brings none
		return map;
	}

	@Test
	public void nearbyMapMarksTheDealsWithinTheDistanceAndOpensOne() {
		// 国贸: 小肥羊's shop there 48 m away, 良子足疗 100 m, 金钱豹 124 m; 小肥羊 三里屯 3.2 km (the map's first distance is 2 km)
		Activity map = nearbyMap();
		MapView mapView = (MapView) map.findViewById(R.id.itemizedoverlayview);
		ItemizedOverlay<?> overlay = markers(mapView);
		assertEquals(3, overlay.size());
		assertEquals("北京市朝阳区建国门外大街", ((TextView) map.findViewById(R.id.location_text)).getText().toString());

		tap(mapView, overlay, 0);
		ListView list = popupList();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小肥羊火锅", ((TextView) row.findViewById(R.id.title)).getText().toString());
		row.performClick();
		Intent deal = shadowOf(map.getParent()).getNextStartedActivity();
		assertEquals("com.raltelio.activity.Activity_DealDetail", deal.getComponent().getClassName());
		assertEquals("1001", deal.getStringExtra("grouponId"));
	}

	@Test
	public void distanceAndCategoryFiltersChangeTheMarkers() {
		Activity map = nearbyMap();
		MapView mapView = (MapView) map.findViewById(R.id.itemizedoverlayview);
		int near = markers(mapView).size();
		map.findViewById(R.id.LinearL_class).performClick();
		shadowOf((ListView) popup().findViewById(R.id.category_list)).performItemClick(1);
		ListView food = (ListView) popup().findViewById(R.id.category_list_sub);

		map.findViewById(R.id.map_title_menu_btn).performClick();
		map.findViewById(R.id.LinearL_distance).performClick();
		shadowOf((ListView) popup().findViewById(R.id.lv)).performItemClick(1); // 5km
		ShadowToast.reset();
		waitFor(() -> markers(mapView).size() > near); // 5 km's first page shown, its next page asked for
		int five = markers(mapView).size();

		// 美食, its "全部" entry, chosen while that next page is on its way: only 美食's deals show
		shadowOf(food).performItemClick(0);
		waitFor(() -> markers(mapView) != null && markers(mapView).size() < five);
		AppTestSupport.idle(500);
		assertNull(ShadowToast.getTextOfLatestToast());
		MapGroupBean deals = ((MapOverlay) markers(mapView)).getData();
		for (GrouponItemBean deal : deals.getGroupons().values()) {
			assertEquals("2", deal.getCategoryId().substring(0, 1));
		}
	}

	@Test
	public void emptyNeighbourhoodAndServerErrorAreToldOnTheMap() {
		// 北京 西山: no shop within 2 km
		AppTestSupport.position(39.9990, 116.1900, "北京市", "北京市海淀区香山路");
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.nearly_group).performClick();
		Activity map = main.getLocalActivityManager().getActivity(Activity_MapGroup.class.getName());
		waitFor(() -> app.getString(R.string.near_not_deal).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(markers((MapView) map.findViewById(R.id.itemizedoverlayview)));

		Backend.fail("groupon/near", -120000);
		map.findViewById(R.id.search_tuan_btn).performClick();
		waitFor(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchResultsAppearAsMarkers() {
		AppTestSupport.position(39.9300, 116.4551, "北京市", "北京市朝阳区三里屯路");
		Activity result = Robolectric.buildActivity(Activity_Search_Result.class,
				new Intent(app, Activity_Search_Result.class).putExtra("search", "小肥羊")).setup().get();
		// one deal found
		waitFor(() -> "1".equals(((TextView) result.findViewById(R.id.TextV_groups_num)).getText().toString()));
		result.findViewById(R.id.View_toMap).performClick();
		Activity map = AppTestSupport.next(result);
		MapView mapView = (MapView) map.findViewById(R.id.itemizedoverlayview);
		// 小肥羊's two shops
		ItemizedOverlay<?> overlay = markers(mapView);
		assertEquals(2, overlay.size());
		tap(mapView, overlay, 0);
		ListView list = popupList();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小肥羊火锅", ((TextView) row.findViewById(R.id.title)).getText().toString());
		row.performClick();
		assertEquals("1001", shadowOf(map).getNextStartedActivity().getStringExtra("grouponId"));
	}

	@Test
	public void merchantMapMarksTheShop() {
		Activity merchants = Robolectric.buildActivity(Activity_MercInfo.class,
				new Intent(app, Activity_MercInfo.class).putExtra("grouponId", "1001").putExtra("cityId", "1")).setup().get();
		ListView shops = (ListView) merchants.findViewById(R.id.merc_list);
		waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 2);
		shops.getAdapter().getView(0, null, shops).findViewById(R.id.item_merc_map_btn).performClick();
		Activity map = AppTestSupport.next(merchants);
		MapView mapView = (MapView) map.findViewById(R.id.itemizedoverlayview);
		ItemizedOverlay<?> overlay = markers(mapView);
		assertEquals(1, overlay.size());
		assertEquals(39937500, overlay.getItem(0).getPoint().getLatitudeE6());
		tap(mapView, overlay, 0);
		ListView list = popupList();
		assertEquals("小肥羊（三里屯店）", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
	}
}
