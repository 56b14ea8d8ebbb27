/*
 * Shows a list of cities, each with a letter header that appears only where the header changes
 * from the previous row. Each row's name comes from "cn_name" with its first "#" removed, and it
 * is coloured green when "isSelect" reads as true. A name that starts with "#" takes "#" as its
 * header, and any other name takes its first pinyin letter from PinyinUtil.
 */
package com.raltelio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.util.PinyinUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HotelAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> items;
	private Context context;

	public HotelAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		this.context=context;
		layoutInflater = LayoutInflater.from(context);

		this.items = items;

	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public class ViewHolder {
		TextView alpha, name;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.city_list_item, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String cityName = String.valueOf(items.get(position).get("cn_name"));
		holder.name.setText(cityName.replaceFirst("#", ""));
		// Boolean.valueOf is true only for the text "true" in any case, so a missing value, read
		// as "null", gives black text.
		if (Boolean.valueOf(String.valueOf(items.get(position).get("isSelect")))) {
			holder.name.setTextColor(Color.parseColor("#83BB44"));
		} else {
			// The colour is set in both branches because recycled rows keep the previous row's
			// colour.
			holder.name.setTextColor(Color.BLACK);
		}
		String currentStr;
		if (cityName.startsWith("#")) {
			currentStr="#";
		}else {
			currentStr = PinyinUtil.getFirstPinyin(context, String.valueOf(items.get(position).get("cn_name")));
		}
		// At position 0 the previous value is a single space, which no header equals, so the first
		// row always shows its header.
		String previewStr = " ";
		if ((position - 1) >= 0) {
			// This test reads the current row's name, so a "#" row after position 0 hides its
			// header.
			if (String.valueOf(items.get(position).get("cn_name")).startsWith("#")) {
				previewStr="#";
			}else {
				previewStr = PinyinUtil.getFirstPinyin(context, String.valueOf(items.get(position - 1).get("cn_name")));
			}
		}
		
		// Both the wrapping layout and the letter view are switched, and the letter is shown in
		// upper case.
		if (!previewStr.equals(currentStr)) {
			convertView.findViewById(R.id.alpha_layout).setVisibility(View.VISIBLE);
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr.toUpperCase());
		} else {
			convertView.findViewById(R.id.alpha_layout).setVisibility(View.GONE);
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}
}
