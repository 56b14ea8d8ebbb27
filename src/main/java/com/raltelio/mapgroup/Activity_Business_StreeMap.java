package com.raltelio.mapgroup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.activity.ActivityBased;
import com.raltelio.bean.BusinessMapBean;
import com.raltelio.data.Config;
import com.raltelio.mapgroup.modle.MyGeoPoint;
import com.raltelio.util.Utils;
import com.tencent.street.StreetView;

/**
 * 商户街景：商户(extra BusinessMapBean)所在点的街景，没有商户时为我的位置的街景
 */
public class Activity_Business_StreeMap extends ActivityBased implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stree_map_business_layout);
		canGoBack = false;
		findViewById(R.id.Btn_back).setOnClickListener(this);

		MyGeoPoint geoPoint = null;
		BusinessMapBean bean = (BusinessMapBean) getIntent().getSerializableExtra("BusinessMapBean");
		View itemView = findViewById(R.id.item_content_layout);
		if (bean != null && bean.getMapInfo() != null) {
			geoPoint = new MyGeoPoint((int) (bean.getMapInfo().getLatitude() * 1E6), (int) (bean.getMapInfo().getLongitude() * 1E6));
			((TextView) itemView.findViewById(R.id.title)).setText(bean.getShopBean().getName());
			((TextView) itemView.findViewById(R.id.snippet)).setText(bean.getShopBean().getAddr());
		} else {
			itemView.setVisibility(View.GONE);
			String[] loc = Config.getLotAndLat(this).split("\\|");
			if (loc.length > 1 && !TextUtils.isEmpty(loc[0])) {
				geoPoint = new MyGeoPoint((int) (Double.valueOf(loc[1]) * 1E6), (int) (Double.valueOf(loc[0]) * 1E6));
			}
		}
		if (geoPoint == null) {
			Utils.showToast(this, R.string.not_stree);
			return;
		}
		StreetView streetView = new StreetView(this);
		streetView.setPosition(geoPoint);
		((ViewGroup) findViewById(R.id.layout)).addView(streetView);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Btn_back) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}
}
