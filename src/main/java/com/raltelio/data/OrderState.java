/*
 * Lists order states, each with a display name and a numeric index, and opens a MyGroupFragment
 * for one state in fragment_container. The indices do not follow declaration order: DUE is 3 and
 * REFUNDED is 4.
 */
package com.raltelio.data;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.raltelio.R;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.view.MyGroupFragment;

public enum OrderState {
	PAYED("已付款",1), STAY_PAY("未支付",2), REFUNDED("已退款",4), DUE("已过期",3);
	
	public String stateName;
	public int stateIndex;
	public boolean isNews = true;

	private OrderState(String stateName, int stateIndex) {
		this.stateName = stateName;
		this.stateIndex = stateIndex;
	}

	public void handleFromMyGroup(FragmentManager fm, Context context,
			ImageLoader imageLoader) {
		MyGroupFragment groups = new MyGroupFragment(context, imageLoader,
				isNews, stateName, stateIndex, OrderState.this);
		// Uses add rather than replace, so the new fragment is placed over any fragment already in
		// the container.
		fm.beginTransaction().add(R.id.fragment_container, groups).commit();
	}
}
