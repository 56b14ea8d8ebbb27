/*
 * Binds category maps to rows like the plain category list, and adds a per-category icon plus a
 * left marker shown on selected rows. Each bind first resets the marker, the point and the
 * background. The "isSelect" flag then picks the text colour, the marker and, while isFirstStart
 * holds, the highlight background. The position passed to setSelectPosition is highlighted last,
 * and drawing it ends the flag-based highlight.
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
import com.raltelio.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

//Adapter - 分类 列表
public class CategoryAdapter2 extends BaseAdapter {

	private String TAG = "CategoryAdapter2";

	/**
	 * -1 means that setSelectPosition has not chosen a row.
	 */
	private int select = -1;// ListView是否有选中
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> items;
	private Context context;
	/**
	 * Cleared once the row at select is drawn; isFirstPostion can set it again.
	 */
	private boolean isFirstStart;

	public CategoryAdapter2(Context context, ArrayList<HashMap<String, Object>> items) {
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
		// A view with some other tag type is inflated anew instead of being cast.
		if (convertView != null && convertView.getTag() instanceof DealItem) {
			dealItem = (DealItem) convertView.getTag();
		} else {
			dealItem = new DealItem();
			convertView = layoutInflater.inflate(R.layout.category_item2, null);
			dealItem.category_name = (TextView) convertView.findViewById(R.id.category_name);
			dealItem.category_point = (ImageView) convertView.findViewById(R.id.category_point);
			dealItem.category_item_select_hint_pre_icon = (ImageView) convertView.findViewById(R.id.category_item_select_hint_pre_icon);
			dealItem.category_item_select_hint_icon = (ImageView) convertView.findViewById(R.id.category_item_select_hint_icon); // 在此设置图片
			convertView.setTag(dealItem);
		}
		if (items != null && items.size() > 0) {
			dealItem.category_name.setText(items.get(position).get("name") + "");
			dealItem.category_point.setVisibility(View.INVISIBLE);
			// Hidden by default, so a recycled row that was selected does not keep its marker.
			dealItem.category_item_select_hint_pre_icon.setVisibility(View.INVISIBLE);
			convertView.setBackgroundColor(0x00000000);

			// Passes the "id" value as a string together with the parsed selection flag, so
			// ImageUtil can return a different drawable for a selected row. "isSelect" counts as
			// true only for the string "true" in any case; a null reads as false.
			int resId=ImageUtil.getCategoryIconId(items.get(position).get("id")+"",Boolean.valueOf(items.get(position).get("isSelect") + ""));
			dealItem.category_item_select_hint_icon.setImageResource(resId);

			if (Boolean.valueOf(items.get(position).get("isSelect") + "")) {
				dealItem.category_name.setTextColor(context.getResources().getColor(R.color.category_item_text_color_f));
				dealItem.category_item_select_hint_pre_icon.setVisibility(View.VISIBLE);
				if (isFirstStart) {
					convertView.setBackgroundColor(context.getResources().getColor(R.color.category_list_item_color_f));
				}
				// Reached only on selected rows; "subNum" must parse as an int, or
				// NumberFormatException is thrown.
				if (Integer.valueOf(items.get(position).get("subNum") + "") <= 0) {
					dealItem.category_point.setVisibility(View.INVISIBLE);
					dealItem.category_point.setImageResource(R.drawable.category_selected_icon);
				}
			} else {
				dealItem.category_name.setTextColor(context.getResources().getColor(R.color.category_text_item_color));
			}
		}
		// Applied after the flag-based colours, so the chosen row gets the highlight even when its
		// flag is false.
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
		private ImageView category_item_select_hint_pre_icon; //选中item 左侧图标
		private ImageView category_item_select_hint_icon; //分类前icon
		private TextView category_name; //分类名称
		private ImageView category_point;
	}
}
