/* Stand-in for the Umeng app-recommendation (newxp) SDK's ExchangeViewManager: there is no ad server, so it adds no apps to the list. */
package com.umeng.newxp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {

	public ExchangeViewManager(Context context, ExchangeDataService service) {
	}

	public void addView(ViewGroup parent, ListView listView) {
	}
}
