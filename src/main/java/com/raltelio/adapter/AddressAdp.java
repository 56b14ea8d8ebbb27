/*
 * Shows each address as a row holding a radio image and a two-line text, built from an AddressBean
 * list through the holder pattern. The radio image carries its row's bean as a tag and passes
 * clicks to the context, so the context must also implement View.OnClickListener.
 */
package com.raltelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.bean.AddressBean;

import java.util.ArrayList;

public class AddressAdp extends ArrayAdapter<AddressBean> {
	private Context mContext;
	private LayoutInflater layoutInflater;
	private ArrayList<AddressBean> addressList;

	/**
	 * The same list object goes to the ArrayAdapter base and into addressList, so getView reads
	 * the same entries the adapter counts.
	 */
	public AddressAdp(Context context, ArrayList<AddressBean> objects) {
		super(context, R.layout.activity_address_list_item, objects);
		this.mContext = context;
		addressList = objects;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		HodlerView hodler;
		if (convertView == null) {
			hodler = new HodlerView();
			view = layoutInflater.inflate(R.layout.activity_address_list_item, parent, false);
			hodler.imgSelected = (ImageView) view.findViewById(R.id.imgSelected);
			hodler.textAddressContent = (TextView) view.findViewById(R.id.textAddressContent);
			view.setTag(hodler);
		} else {
			view = convertView;
			// A recycled row carries the holder set in its tag when it was inflated, so no
			// findViewById calls are repeated.
			hodler = (HodlerView) view.getTag();
		}
		if (addressList.get(position).getIsDefault() == 1) {
			hodler.imgSelected.setImageResource(R.drawable.radio_selected);
		} else {
			hodler.imgSelected.setImageResource(R.drawable.radio);
		}
		hodler.imgSelected.setTag(addressList.get(position));
		// The cast throws ClassCastException if the context does not implement
		// View.OnClickListener; the listener finds its AddressBean in the tag set just above.
		hodler.imgSelected.setOnClickListener((View.OnClickListener) mContext);
		StringBuffer message = new StringBuffer();
		// Builds "name mobile" on the first line, then province, city, district and address joined
		// with no separator on the second.
		message.append(addressList.get(position).getName()).append(" ").append(addressList.get(position).getMobile())
				.append("\n").append(addressList.get(position).getProvince())
				.append(addressList.get(position).getCity()).append(addressList.get(position).getDistrict())
				.append(addressList.get(position).getAddress());
		hodler.textAddressContent.setText(message.toString());
		return view;
	}

	private class HodlerView {
		ImageView imgSelected;
		TextView textAddressContent;
	}
}
