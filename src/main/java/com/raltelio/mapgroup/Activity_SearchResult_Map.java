/*
 * Shows search-result deals as markers on a Tencent map, with a list popup for each marker. The
 * intent extras supply the title, the deal list and a map of points, and init indexes the deals by
 * groupon id, sets up the map and buttons, then adds the marker overlay and the user-location
 * overlay and frames the markers. Tapping a marker pans the map to it and then opens a popup
 * listing that point's deals, and picking one opens the deal detail screen. The map view follows
 * the activity lifecycle, and onRestart runs init again.
 */
package com.raltelio.mapgroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.activity.ActivityBased;
import com.raltelio.activity.Activity_DealDetail;
import com.raltelio.bean.MapPointsGroupItemBean;
import com.raltelio.bean.PointItemBean;
import com.raltelio.bean.SearchDealBean;
import com.raltelio.data.Config;
import com.raltelio.mapgroup.adapter.SearchMapGroupMarkerListAdapter;
import com.raltelio.mapgroup.modle.LocationOverlay;
import com.raltelio.mapgroup.modle.SearchMapOverlay;
import com.raltelio.util.Utils;
import com.tencent.mapapi.map.GeoPoint;
import com.tencent.mapapi.map.LocationListener;
import com.tencent.mapapi.map.LocationManager;
import com.tencent.mapapi.map.MapController;
import com.tencent.mapapi.map.MapView;
import com.tencent.mapapi.map.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Activity_SearchResult_Map extends ActivityBased implements
		View.OnClickListener {

	private final String TAG = "Activity_Business_Map";

	private Context context;
	private String titleText;
	private Button backBtn;
	private View tmpPopItemView;
	private ViewGroup searchMapBtn;
	
	private ArrayList<SearchDealBean> allDeals = new ArrayList<SearchDealBean>();

	/**
	 * Keys are "lon_lat" strings, as parsed in setMapZoomSpan; values hold the deals grouped at
	 * that point.
	 */
	private Map<String, PointItemBean> pointsMap = new HashMap<String, PointItemBean>();
	/**
	 * Indexes the deals by groupon id, filled in init from allDeals.
	 */
	private Map<String, SearchDealBean> groupsMap = new HashMap<String, SearchDealBean>();
	
	private MapView mMapView = null;
	private MapController mMapController;
	private LocationManager locManager = null;
	private LocationOverlay locMyOverlay = null;
	private SearchMapOverlay searchMapOverlay = null;
	private SearchMapOverlay.OnTapListener onTapListener = null;
	private LocationListener locListener;

	private PopupWindow myPopWindow;
	private View PopView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the layout, reads the extras and builds both overlays; onRestart calls this
		// again.
		init();
	}

	private void init() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_search_result_map, null);
		setContentView(view);
		context = this;
		canGoBack = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			titleText = bundle.getString("searchKey");
			allDeals = (ArrayList<SearchDealBean>) bundle.getSerializable("searchDeals");
			ArrayList<Map<String, PointItemBean>> pointsData = (ArrayList<Map<String, PointItemBean>>) bundle.getSerializable("points");
			// Only the first map in the list is read; a null entry keeps the empty default map.
			Map<String, PointItemBean> tmpMap = pointsData.get(0);
			if (tmpMap != null) pointsMap = tmpMap;
			for (SearchDealBean dealBean : allDeals) {
				groupsMap.put(dealBean.getGrouponId(), dealBean);
			}
		}
		// The map must exist before initItemList, which adds overlays to it and reads its center.
		initMapView();
		initComponent();
		initItemList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop calls mMapView.onDestroy, so restarting inflates a fresh layout and map view and
		// rebuilds every overlay from the extras.
		init();	
	}

	private void initComponent() {
		backBtn = (Button) findViewById(R.id.Btn_back);
		backBtn.setOnClickListener(this);
		tmpPopItemView = findViewById(R.id.tmp_pop_item);	
		searchMapBtn = (ViewGroup) findViewById(R.id.search_map_btn);
		searchMapBtn.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.TextV_key);
		if (!TextUtils.isEmpty(titleText)) titleView.setText(titleText);
	}

	private void initItemList() {
		Utils.log("groupsMap = " + groupsMap + ", pointsMap = " + pointsMap);
		setMarkerToMap(groupsMap, pointsMap);
		setLocationOverlay2();
		setMapZoomSpan();
	}


	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.itemizedoverlayview);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		mMapView.setBuiltInZoomControls(false);
		mMapController.setZoom(12);
		// Starting center in microdegrees, used as the fallback location in setLocationOverlay2
		// when no stored location exists.
		GeoPoint point = new GeoPoint(39910000, 116397000);
		mMapController.setCenter(point);
	}

	private void setMarkerToMap(final Map<String, SearchDealBean> groupsM, final Map<String, PointItemBean> pointsM) {

		// A new overlay is built when none exists yet, the map has no overlays, or the overlay has
		// no items; otherwise the existing overlay just gets the new data.
		if (searchMapOverlay == null || mMapView == null || mMapView.getOverlays().size() <= 0
				|| searchMapOverlay.size() <= 0) {
			Drawable marker = getResources().getDrawable(R.drawable.markpoint);
			marker.setBounds(0, 0, marker.getIntrinsicWidth(),
					marker.getIntrinsicHeight());
			searchMapOverlay = new SearchMapOverlay(marker, context, groupsM, pointsM);
			searchMapOverlay.setShadowEnable(false);
			onTapListener = new SearchMapOverlay.OnTapListener() {

				@Override
				public void onTap(final OverlayItem itemTap, final int index, final String key) {
					final GeoPoint point = itemTap.getPoint();
					// The popup opens only once the pan ends, so the marker sits at the map
					// center, which initPopwindows uses to place the popup above it.
					mMapView.getController().animateTo(point, new Runnable() {
						
						@Override
						public void run() {
							if (pointsM.containsKey(key)){
								PointItemBean pointItems = pointsM.get(key);
								if (pointItems != null){
									initPopwindows(itemTap, pointItems, groupsM);
								}
							}
						}
					});
				}
			};
			searchMapOverlay.setOnTapListener(onTapListener);
			mMapView.getOverlays().add(searchMapOverlay);
			mMapView.refreshMap();
		} else {
			searchMapOverlay.setData(groupsM, pointsM);
			searchMapOverlay.notifyMapOverlay();
			mMapView.refreshMap();
		}
	}

	private void setMapZoomSpan() {

		// Centers on one key and then zooms out to the overlay's lat/lon span.
		if (searchMapOverlay == null || pointsMap == null)
			return;
		GeoPoint centrePoint = null;
		for (Map.Entry<String, PointItemBean> tmpItem : pointsMap.entrySet()) {
			String centreKey = tmpItem.getKey();
			if (TextUtils.isEmpty(centreKey))
				continue;
			// For example, key "116.4_39.9" gives lon 116.4 and lat 39.9, so the center is
			// GeoPoint(39900000, 116400000).
			String[] arr = centreKey.split("_");
			if (arr != null && arr.length > 1) {
				double lat = Double.valueOf(arr[1]);
				double lon = Double.valueOf(arr[0]);
				centrePoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
			}
			// Stops after the first non-empty key, even if it did not split into two parts.
			// HashMap order decides which key comes first.
			break;
		}
		if (centrePoint != null) {
			mMapController.animateTo(centrePoint, new Runnable() {

				@Override
				public void run() {
					mMapController.zoomToSpan(
							searchMapOverlay.getLatSpanE6(),
							searchMapOverlay.getLonSpanE6());
					mMapView.refreshMap();
				}
			});
		}
	}

	@SuppressWarnings("unused")
	private void setLocationOverlay2() {
		double lat = 0, lon = 0;
		String tmp = Config.getLotAndLat(context);
		if (!TextUtils.isEmpty(tmp)) {
			// The stored value is "lon|lat". The pipe is escaped because split takes a regex.
			String[] loc = tmp.split("\\|");
			if (loc != null && loc.length > 1) {
				lon = Double.valueOf(loc[0]);
				lat = Double.valueOf(loc[1]);
			}
		}
		// A 0,0 result means nothing was stored or parsed, so the current map center is used
		// instead.
		if (lat == 0 && lon == 0) {
			lat = mMapView.getMapCenter().getLatitudeE6() / 1E6;
			lon = mMapView.getMapCenter().getLongitudeE6() / 1E6;
		}

		if (locMyOverlay == null) {
			Bitmap bmpMarker = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.mark_location);
			locMyOverlay = new LocationOverlay(bmpMarker);
		}
		// The contains check keeps a repeated call, such as from onRestart, from adding the same
		// overlay twice.
		if (!mMapView.getOverlays().contains(locMyOverlay)) {
			mMapView.getOverlays().add(locMyOverlay);
		}
		locMyOverlay.setGeoCoords(lon, lat);
		locMyOverlay.setAccuracy(500);

		mMapView.invalidate();
		GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}


	protected void initPopwindows(OverlayItem overlayItem,
			final PointItemBean pointItems, final Map<String, SearchDealBean> groupsM) {

		// Popup width is three quarters of the first value from Utils.getDisplayMetrics.
		int popWindowW = Utils.getDisplayMetrics(this)[0] / 4 * 3;
		int popWindowH = ViewGroup.LayoutParams.WRAP_CONTENT;
		int offsetH = tmpPopItemView.getHeight();
		final int markerH = overlayItem.getMarker().getIntrinsicHeight();
		final int tmpOffset = (int) context.getResources().getDimension(
				R.dimen.content_margin_inside);
		// Counts how many rows of the height of tmpPopItemView fit between the top of the map and
		// the marker. For example, a map 800 high, a marker 40 high and rows 60 high give
		// (400-40)/60 = 6.
		final int itemSize = (mMapView.getHeight() / 2 - markerH) / offsetH;
		
		if (pointItems.getGroupons() == null || pointItems.getGroupons().size() == 0) return;
		// Continuing the example, 8 deals exceed 6, so the popup is capped at 360 high and offsetH
		// becomes 360 + 4 margins. With 3 deals the height wraps the content and offsetH is 180 +
		// 4 margins.
		if (pointItems.getGroupons().size() > itemSize) {
			popWindowH = mMapView.getHeight() / 2 - markerH;
			offsetH = offsetH * itemSize + 4 * tmpOffset;
		}else{
			offsetH = pointItems.getGroupons().size() * offsetH + 4 * tmpOffset;
		}
		PopView = LayoutInflater.from(this).inflate(
				R.layout.map_marker_list_layout, null);
		// The focusable flag passed here is overridden by setFocusable(false) below.
		myPopWindow = new PopupWindow(PopView, popWindowW, popWindowH, true);
		ListView listPop = (ListView) PopView.findViewById(R.id.contents_list);
		final SearchMapGroupMarkerListAdapter listAdapter = new SearchMapGroupMarkerListAdapter(
				context, overlayItem, pointItems, groupsM);
		listAdapter
				.setItemClicListener(new SearchMapGroupMarkerListAdapter.ItemClickistener() {

					@Override
					public void onItemClick(View v, int posiont, Object obj) {
						// The popup is dismissed before the detail screen opens, so it is not left
						// showing on return.
						if (myPopWindow != null && myPopWindow.isShowing()) {
							myPopWindow.dismiss();
						}
						if (obj instanceof MapPointsGroupItemBean) {
							Intent intent = new Intent(context,
									Activity_DealDetail.class);
							intent.putExtra("grouponId", ((MapPointsGroupItemBean) obj).getGrouponId());
							startActivity(intent);
						}
					}
				});
		listPop.setAdapter(listAdapter);
		myPopWindow.setTouchable(true);
		myPopWindow.setOutsideTouchable(true);
		myPopWindow.setFocusable(false);
		// A background drawable is set so that outside touches can dismiss the popup.
		myPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		listPop.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {

					@Override
					public void onScrollChanged() {
						Utils.log("PopView = " + PopView.getHeight());
							// On scroll the popup is placed again from its actual laid-out height,
							// not the estimate in offsetH; -1 keeps the width and height.
							myPopWindow.update(-10, -PopView.getHeight() / 2
									- tmpOffset * 2, -1, -1);
					}
				});
		// A negative y offset from the center lifts the popup by half its estimated height, so it
		// sits above the centered marker.
		myPopWindow.showAtLocation(PopView, Gravity.CENTER, -10, -offsetH / 2);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyUp ,keyCode = " + keyCode);
		// Key code 4 is Android's back key. When the popup is showing, back only closes the popup
		// and the activity stays.
		if (keyCode == 4 && myPopWindow != null && myPopWindow.isShowing()) {
			myPopWindow.dismiss();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mMapView.onDestroy();
	}

	@Override
	protected void onDestroy() {

		// The field is cleared here, but the map view was already destroyed in onStop.
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Btn_back:
			finish();
			// The animation is set after finish so the screen slides out to the right.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.search_map_btn:
			Intent intent = new Intent(context, Activity_Business_StreeMap.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
