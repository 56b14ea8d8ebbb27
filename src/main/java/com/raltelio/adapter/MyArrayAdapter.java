/*
 * Builds one row per string from the popup_textview layout, highlighting rows whose text equals
 * the selected string. Each row's first child shows the text. The second child stays visible only
 * on highlighted rows.
 */
package com.raltelio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltelio.R;

public class MyArrayAdapter extends BaseAdapter {
	private Context ctx;
	private String[] allStrs;
	private String selected;

	public MyArrayAdapter(Context ctx, String[] allStrs, String selected) {
		super();
		this.ctx = ctx;
		this.allStrs = allStrs;
		this.selected = selected;
	}

	public int getCount() {
		return allStrs.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup view = (ViewGroup) View
				.inflate(ctx, R.layout.popup_textview, null);
		((TextView) view.getChildAt(0)).setText(allStrs[position]);
		// selected must be non-null, and every duplicate equal to it is highlighted.
		if (selected.equals(allStrs[position])) {
			view.setBackgroundColor(ctx.getResources().getColor(
					R.color.category_list_item_color_f));
			((TextView) view.getChildAt(0)).setTextColor(ctx.getResources()
					.getColor(R.color.category_item_text_color_f));
		} else {
			// Zero is a fully transparent colour, so unselected rows show no background.
			view.setBackgroundColor(0);
			((TextView) view.getChildAt(0)).setTextColor(ctx.getResources()
					.getColor(R.color.category_text_item_color));
			// Hidden rather than gone, so unselected rows keep the same layout size.
			view.getChildAt(1).setVisibility(View.INVISIBLE);
		}
		return view;
	}

}
