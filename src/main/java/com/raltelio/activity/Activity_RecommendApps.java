/*
 * Shows a screen of recommended apps from the umeng exchange library: it sets the title, wires the
 * back button to finish with the reverse slide, and lets ExchangeViewManager fill the ad container
 * and the list.
 */
package com.raltelio.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.R;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;

public class Activity_RecommendApps extends ActivityBased {
	private TextView titleTextView;
	private int listChildCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_apps_layout);

		titleTextView = (TextView) findViewById(R.id.titleBar_title);
		titleTextView.setText("应用推荐");

		findViewById(R.id.titleBar_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});

		ViewGroup fatherLayout = (ViewGroup) findViewById(R.id.ad);
		ListView listView = (ListView) findViewById(R.id.list);

		// Requests entries by the keyword app, with autofill 0 and installed apps not filtered
		// out, before the manager is built from this service.
		ExchangeDataService exchangeDataService = new ExchangeDataService();
		exchangeDataService.setKeywords("app");
		exchangeDataService.autofill = 0;
		exchangeDataService.setFilterInstalledApp(false);
		ExchangeViewManager exchangeViewManager = new ExchangeViewManager(this, exchangeDataService);
		exchangeViewManager.addView(fatherLayout, listView);
	}
}
