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
 * 收货地址省份选择列表
 */
public class ProvinceListAdp extends ArrayAdapter<AddressDBBean.Province> {

	public ProvinceListAdp(ArrayList<AddressDBBean.Province> list, Context context) {
		super(context, R.layout.address_data_list_items, R.id.addressDataContent, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.addressDataContent)).setText(getItem(position).provincName);
		return view;
	}
}
