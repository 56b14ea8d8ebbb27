/*
 * Binds a list of category maps (keys "name", "isSelect", "subNum") to rows of a text and a point
 * image, and colours the selected rows. The highlight comes from two sources: the "isSelect" flag
 * while isFirstStart is true, and the position given to setSelectPosition. Drawing that position
 * clears isFirstStart, so later rows stop using the flag until isFirstPostion sets it again.
 */
package com.raltelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAdapter extends BaseAdapter {
	/**
	 * -1 means that setSelectPosition has not chosen a row.
	 */
	private int select = -1;// ListView是否有选中
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> items;
	private Context context;
	/**
	 * Stays true until the row at select is drawn; while it is true, rows whose "isSelect" is true
	 * also get the highlight background.
	 */
	private boolean isFirstStart;

	public CategoryAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
		this.items = items;
		isFirstStart = true;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		DealItem dealItem;
		if (convertView != null && convertView.getTag() instanceof DealItem) {
			dealItem = (DealItem) convertView.getTag();
		} else {
			dealItem = new DealItem();
			convertView = layoutInflater.inflate(R.layout.category_item, null);
			dealItem.category_name = (TextView) convertView.findViewById(R.id.category_name);
			dealItem.category_point = (ImageView) convertView.findViewById(R.id.category_point);
			convertView.setTag(dealItem);
		}
		if (items != null && items.size() > 0) {
			dealItem.category_name.setText(items.get(position).get("name") + "");
			dealItem.category_point.setVisibility(View.INVISIBLE);
			// Reset to transparent on every bind, because a recycled view may still hold another
			// row's highlight.
			convertView.setBackgroundColor(0x00000000);
			// The value is turned into a string, so only "true" in any letter case counts; a null
			// becomes "null" and reads as false.
			if (Boolean.valueOf(items.get(position).get("isSelect") + "")) {
				dealItem.category_name.setTextColor(context.getResources().getColor(
						R.color.category_item_text_color_f));
				if (isFirstStart) {
					convertView.setBackgroundColor(context.getResources().getColor(
							R.color.category_list_item_color_f));
				}
				// Parsed only for selected rows; a missing or non-numeric "subNum" throws
				// NumberFormatException here.
				if (Integer.valueOf(items.get(position).get("subNum") + "") <= 0) {
					dealItem.category_point.setVisibility(View.INVISIBLE);
					dealItem.category_point.setImageResource(R.drawable.category_selected_icon);
				}
			} else {
				dealItem.category_name.setTextColor(context.getResources().getColor(
						R.color.category_text_item_color));
			}
		}
		// Runs after the flag-based colouring, so the chosen position is highlighted whatever its
		// "isSelect" value.
		if (-1 != select && select == position) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.category_list_item_color_f));
			isFirstStart = false;
		}
		return convertView;
	}

	public void setSelectPosition(int p_iSelect) {
		select = p_iSelect;
	}

	public void isFirstPostion(boolean p_bSelect) {
		isFirstStart = p_bSelect;
	}

	private class DealItem {
		private TextView category_name;
		private ImageView category_point;
	}
}
