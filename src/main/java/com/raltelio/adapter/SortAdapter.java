/*
 * Supplies list rows from a list of string-keyed maps, each row showing its "sortName" value and
 * drawn as selected when its "isSelect" value reads as true. The adapter keeps a reference to the
 * caller's list rather than a copy. getView reuses a recycled row when its tag holds a DealItem,
 * and otherwise inflates a new row and stores its views in the tag.
 */
package com.raltelio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SortAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private ArrayList<HashMap<String, Object>> items;

	/**
	 * Holds a row's text and icon views so a recycled row skips the view lookups.
	 */
	private class DealItem {
		private TextView category_name;
		private ImageView category_point;
	}

	public SortAdapter(Context context,
			ArrayList<HashMap<String, Object>> items) {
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
		if (convertView != null && convertView.getTag() instanceof DealItem) {
			dealItem = (DealItem) convertView.getTag();
		} else {
			dealItem = new DealItem();
			convertView = layoutInflater.inflate(R.layout.sort_item,
					null);
			dealItem.category_name = (TextView) convertView
					.findViewById(R.id.category_name);
			dealItem.category_point = (ImageView) convertView
					.findViewById(R.id.category_point);

			convertView.setTag(dealItem);
		}

		if (items != null && items.size() > 0) {
			dealItem.category_name.setText(String.valueOf(items.get(position).get("sortName")));
			// Hidden first so a reused row that was selected before does not keep its icon;
			// INVISIBLE keeps the icon's space, so the text stays put.
			dealItem.category_point.setVisibility(View.INVISIBLE);
			// Gives true only for the text "true" in any case; a missing key becomes "null" and so
			// counts as not selected.
			if (Boolean.valueOf(String.valueOf(items.get(position)
					.get("isSelect")))) {
				dealItem.category_name.setTextColor(context.getResources().getColor(R.color.category_item_text_color_f));
				convertView.setBackgroundColor(context.getResources().getColor(R.color.category_list_item_color_f));

				dealItem.category_point.setVisibility(View.VISIBLE);
				dealItem.category_point.setImageResource(R.drawable.category_selected_icon);
			} else {
				dealItem.category_name.setTextColor(context.getResources().getColor(R.color.category_text_item_color));
				// Reset because a reused row may still carry the selected background.
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		return convertView;
	}
}
