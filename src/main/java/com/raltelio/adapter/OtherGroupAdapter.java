/*
 * Binds a list of string maps to rows that show a title and a formatted price. Each map supplies
 * "price", "title" and "grouponId": getView reads the first two into a reused row, and the third
 * when the row is tapped, which opens another Activity_DealDetail for that deal through the
 * hosting activity's toOtherActivity.
 */
package com.raltelio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.activity.Activity_DealDetail;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class OtherGroupAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private ArrayList<HashMap<String, String>> items;

	private class DealItem {
		private TextView dealTitle;
		private TextView dealPrice;
	}

	public OtherGroupAdapter(Context context,
			ArrayList<HashMap<String, String>> items) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DealItem dealItem = null;
		// A recycled view is reused only if its tag is a DealItem; otherwise a new row is inflated
		// and its two text views are cached in the tag.
		if (convertView != null && convertView.getTag() instanceof DealItem) {
			dealItem = (DealItem) convertView.getTag();
		} else {
			dealItem = new DealItem();
			convertView = layoutInflater.inflate(R.layout.other_group_list_item,
					null);
			dealItem.dealPrice = (TextView) convertView
					.findViewById(R.id.price);
			dealItem.dealTitle = (TextView) convertView
					.findViewById(R.id.title);

			convertView.setTag(dealItem);
		}

		if (items != null && items.size() > 0) {
			// The price string must parse as a long; a null or non-numeric value makes
			// Long.valueOf throw NumberFormatException.
			String price = Utils.getMoneyText(Long.valueOf(items.get(position).get("price")));
			dealItem.dealPrice.setText(price);
			dealItem.dealTitle.setText(items.get(position).get("title"));
		}

		// A new listener is set on every bind, so a recycled row opens the deal for its current
		// position and not the one it was built for; the cast below requires the adapter's context
		// to be an Activity_DealDetail.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticUtil.onEvent(context, "DDetails_SDeal", "DDetails_SDeal");

				Intent intent = new Intent(context,
						Activity_DealDetail.class);
				intent.putExtra("grouponId", items.get(position).get("grouponId"));
				((Activity_DealDetail) context).toOtherActivity(intent);
			}
		});

		return convertView;
	}
}
