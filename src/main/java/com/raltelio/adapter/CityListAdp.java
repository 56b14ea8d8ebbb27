package com.raltelio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.bean.AddressDBBean;

import java.util.ArrayList;

/**
 * 收货地址城市选择列表
 */
public class CityListAdp extends ArrayAdapter<AddressDBBean.City> {

	public CityListAdp(ArrayList<AddressDBBean.City> list, Context context) {
		super(context, R.layout.address_data_list_items, R.id.addressDataContent, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.addressDataContent)).setText(getItem(position).cityName);
		return view;
	}
}
