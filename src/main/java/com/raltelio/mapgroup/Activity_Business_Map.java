package com.raltelio.mapgroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.raltelio.R;
import com.raltelio.activity.ActivityBased;
import com.raltelio.bean.BusinessMapBean;
import com.raltelio.data.Config;
import com.raltelio.mapgroup.adapter.BusinessMapMarkerListAdapter;
import com.raltelio.mapgroup.modle.BusinessMapOverlay;
import com.raltelio.mapgroup.modle.LocationOverlay;
import com.raltelio.util.Utils;
import com.tencent.mapapi.map.GeoPoint;
import com.tencent.mapapi.map.MapController;
import com.tencent.mapapi.map.MapView;
import com.tencent.mapapi.map.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户地图：在地图上标出团购的商户(extra BusinessMapBean)，点标记显示商户名称和地址
 */
public class Activity_Business_Map extends ActivityBased implements View.OnClickListener {

	private Context context;
	private View tmpPopItemView;
	private MapView mMapView = null;
	private MapController mMapController;
	private BusinessMapOverlay businessMapOverlay = null;
	private LocationOverlay locMyOverlay = null;
	private List<BusinessMapBean> businessBeans = new ArrayList<BusinessMapBean>();

	private PopupWindow myPopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_map);
		context = this;
		canGoBack = false;
		BusinessMapBean bean = (BusinessMapBean) getIntent().getSerializableExtra("BusinessMapBean");
		if (bean != null) {
			businessBeans.add(bean);
		}
		findViewById(R.id.Btn_back).setOnClickListener(this);
		findViewById(R.id.search_map_btn).setOnClickListener(this);
		tmpPopItemView = findViewById(R.id.tmp_pop_item);
		initMapView();
		setLocationOverlay();
		setMarkerToMap();
	}

	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.itemizedoverlayview);
		mMapController = mMapView.getController();
		mMapController.setZoom(15);
		mMapController.setCenter(new GeoPoint(39910000, 116397000));
	}

	/**
	 * 商户点放到地图上，地图以第一个商户为中心
	 */
	private void setMarkerToMap() {
		Drawable marker = getResources().getDrawable(R.drawable.poi_center);
		businessMapOverlay = new BusinessMapOverlay(marker, context, businessBeans);
		businessMapOverlay.setShadowEnable(false);
		businessMapOverlay.setOnTapListener(new BusinessMapOverlay.OnTapListener() {
			@Override
			public void onTap(final OverlayItem item, final int index) {
				mMapController.animateTo(item.getPoint(), new Runnable() {
					@Override
					public void run() {
						initPopwindows(item, businessBeans.get(index));
					}
				});
			}
		});
		mMapView.getOverlays().add(businessMapOverlay);
		if (businessMapOverlay.size() > 0) {
			mMapController.setCenter(businessMapOverlay.getItem(0).getPoint());
		}
		mMapView.refreshMap();
	}

	/**
	 * 在地图上标出我的位置
	 */
	private void setLocationOverlay() {
		String tmp = Config.getLotAndLat(context);
		if (TextUtils.isEmpty(tmp) || tmp.split("\\|").length < 2) {
			return;
		}
		String[] loc = tmp.split("\\|");
		locMyOverlay = new LocationOverlay(BitmapFactory.decodeResource(getResources(), R.drawable.mark_location));
		locMyOverlay.setGeoCoords(Double.valueOf(loc[0]), Double.valueOf(loc[1]));
		locMyOverlay.setAccuracy(500);
		mMapView.getOverlays().add(locMyOverlay);
		mMapView.invalidate();
	}

	/**
	 * 弹出商户信息
	 */
	protected void initPopwindows(OverlayItem overlayItem, BusinessMapBean bean) {
		List<BusinessMapBean> beans = new ArrayList<BusinessMapBean>();
		beans.add(bean);
		View popView = LayoutInflater.from(this).inflate(R.layout.map_marker_list_layout, null);
		myPopWindow = new PopupWindow(popView, Utils.getDisplayMetrics(this)[0] / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ListView list = (ListView) popView.findViewById(R.id.contents_list);
		list.setAdapter(new BusinessMapMarkerListAdapter(context, beans, overlayItem));
		myPopWindow.setTouchable(true);
		myPopWindow.setOutsideTouchable(true);
		myPopWindow.setFocusable(false);
		myPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		int offsetH = tmpPopItemView.getHeight() + overlayItem.getMarker().getIntrinsicHeight();
		myPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0, -offsetH);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && myPopWindow != null && myPopWindow.isShowing()) {
			myPopWindow.dismiss();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (myPopWindow != null && myPopWindow.isShowing()) {
			myPopWindow.dismiss();
		}
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Btn_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.search_map_btn:
			// 商户的街景
			Intent intent = new Intent(context, Activity_Business_StreeMap.class);
			if (!businessBeans.isEmpty()) {
				intent.putExtra("BusinessMapBean", businessBeans.get(0));
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
