package com.raltelio.mapgroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.activity.ActivityBased;
import com.raltelio.activity.Activity_DealDetail;
import com.raltelio.bean.GrouponItemBean;
import com.raltelio.bean.MapGroupBean;
import com.raltelio.bean.MapPointsGroupItemBean;
import com.raltelio.bean.PointItemBean;
import com.raltelio.data.Global;
import com.raltelio.mapgroup.modle.MyGeoPoint;
import com.raltelio.util.ImageUtil;
import com.raltelio.util.Utils;
import com.tencent.street.StreetView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 团购地图的街景：地图中心点(extra lat, lon)的街景，下方按距离列出地图上的团购(extra MapGroupBean)
 */
public class Activity_StreeMapGroup extends ActivityBased implements View.OnClickListener {

	private Context context;
	private MyGeoPoint geoPoint;
	private MapGroupBean mapGroupBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stree_map_group_layout);
		context = this;
		canGoBack = false;
		Bundle bundle = getIntent().getExtras();
		geoPoint = new MyGeoPoint(bundle.getInt("lat"), bundle.getInt("lon"));
		mapGroupBean = (MapGroupBean) bundle.getSerializable("MapGroupBean");
		findViewById(R.id.Btn_back).setOnClickListener(this);

		StreetView streetView = new StreetView(context);
		streetView.setPosition(geoPoint);
		((ViewGroup) findViewById(R.id.layout)).addView(streetView);
		initItems();
	}

	/**
	 * 街景下的团购，离街景点近的在前
	 */
	private void initItems() {
		if (mapGroupBean == null || mapGroupBean.getPoints() == null || mapGroupBean.getGroupons() == null) {
			return;
		}
		List<Map.Entry<String, PointItemBean>> points = new ArrayList<Map.Entry<String, PointItemBean>>(mapGroupBean.getPoints().entrySet());
		Collections.sort(points, new Comparator<Map.Entry<String, PointItemBean>>() {
			@Override
			public int compare(Map.Entry<String, PointItemBean> p1, Map.Entry<String, PointItemBean> p2) {
				return Double.compare(getDistance(p1.getKey()), getDistance(p2.getKey()));
			}
		});
		ViewGroup itemLayout = (ViewGroup) findViewById(R.id.layout2);
		for (Map.Entry<String, PointItemBean> point : points) {
			final String[] arr = point.getKey().split("_");
			for (final MapPointsGroupItemBean groupItem : point.getValue().getGroupons()) {
				GrouponItemBean item = mapGroupBean.getGroupons().get(groupItem.getGrouponId());
				if (item == null) {
					continue;
				}
				View view = LayoutInflater.from(context).inflate(R.layout.stree_map_item_layout, itemLayout, false);
				Drawable icon = ImageUtil.getCategoryImg(null, Global.CategoryMap, item.getCategoryId(), context);
				if (icon != null) {
					((ImageView) view.findViewById(R.id.item_marker_icon)).setImageDrawable(icon);
				}
				((TextView) view.findViewById(R.id.title)).setText(item.getGrouponName());
				((TextView) view.findViewById(R.id.snippet)).setText("￥" + Utils.getMoneyText(Integer.valueOf(item.getPresentPrice())));
				((TextView) view.findViewById(R.id.distance_hint_text)).setText(Utils.getDistanceText(getDistance(point.getKey())));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, Activity_DealDetail.class);
						intent.putExtra("grouponId", groupItem.getGrouponId());
						intent.putExtra("map_latitude", arr[1]);// 纬度
						intent.putExtra("map_longitude", arr[0]);// 经度
						intent.putExtra("isMapGroup", true);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				});
				itemLayout.addView(view);
			}
		}
	}

	/**
	 * 团购点("经度_纬度")到街景点的距离，米
	 */
	private double getDistance(String key) {
		String[] arr = key.split("_");
		return Utils.getDistance(geoPoint.getLatitudeE6() / 1E6, geoPoint.getLongitudeE6() / 1E6,
				Double.valueOf(arr[1]), Double.valueOf(arr[0]));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Btn_back) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}
}
