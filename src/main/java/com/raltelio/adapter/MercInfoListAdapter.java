/*
 * Lists the shops of one merchant, taking names and contact details from the bean's shops list and
 * distance and nearest flags from its map list, matched by index. getView binds each row and
 * stores the row position in the tags of its map and phone buttons. A single click listener reads
 * that tag to open either a map screen for that shop or the phone dialer. Both actions go through
 * Activity_MercInfo.toOtherActivity, so the context must be that activity.
 */
package com.raltelio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.activity.Activity_MercInfo;
import com.raltelio.bean.BusinessMapBean;
import com.raltelio.bean.MapInfo;
import com.raltelio.bean.MercInfoListBean;
import com.raltelio.bean.ShopBean;
import com.raltelio.mapgroup.Activity_Business_Map;
import com.raltelio.util.Utils;

import java.util.ArrayList;

/**
 * shopBeans and mapInfos are read at the same index, so the map list needs at least as many
 * entries as the shop list, which sets the row count.
 */
public class MercInfoListAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<ShopBean> shopBeans;
	private ArrayList<MapInfo> mapInfos;
	/**
	 * The lists are taken from the bean as they are, so later changes to them reach the adapter.
	 */
	public MercInfoListAdapter(Context context,MercInfoListBean mBean){
		super();
		this.context=context;
		layoutInflater=LayoutInflater.from(context);
		shopBeans=mBean.getShops();
		mapInfos=mBean.getMap();
	}
	
	@Override
	public int getCount() {
		return shopBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return shopBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MercItem mercItem=null;
		// A view is reused only when its tag is a MercItem, and any other view is replaced by a
		// newly inflated one.
		if (convertView!=null&&convertView.getTag() instanceof MercItem) {
			mercItem = (MercItem) convertView.getTag();
		}else {
			mercItem=new MercItem();
			convertView = layoutInflater.inflate(R.layout.merc_list_item2, null);
			mercItem.item_top_view = (LinearLayout) convertView.findViewById(R.id.item_top_view);
			mercItem.item_bottom_view = (LinearLayout) convertView.findViewById(R.id.item_bottom_view);
			mercItem.item_address_layout = (LinearLayout) convertView.findViewById(R.id.item_address_layout);
			mercItem.item_merc_map_btn = (ImageView) convertView.findViewById(R.id.item_merc_map_btn);
			// The listener is attached only when the row is created, because it reads the position
			// from the button's tag rather than capturing it.
			mercItem.item_merc_map_btn.setOnClickListener(clickListener);
			mercItem.item_merc_name = (TextView) convertView.findViewById(R.id.item_merc_name);
			mercItem.item_merc_distance = (TextView) convertView.findViewById(R.id.item_merc_distance);
			mercItem.item_address_name = (TextView) convertView.findViewById(R.id.item_address_name);
			mercItem.item_phone_name = (TextView) convertView.findViewById(R.id.item_phone_name);
			mercItem.item_subway_name = (TextView) convertView.findViewById(R.id.item_subway_name);
			mercItem.item_transit_name = (TextView) convertView.findViewById(R.id.item_transit_name);
			mercItem.item_merc_tel_btn = (ImageView) convertView.findViewById(R.id.item_merc_tel_btn);
			mercItem.item_merc_tel_btn.setOnClickListener(clickListener);
			convertView.setTag(mercItem);
		}
		// recycled rows must point their buttons at the current position
		mercItem.item_merc_map_btn.setTag(position);
		mercItem.item_merc_tel_btn.setTag(position);
		
		
		if(shopBeans!=null&&shopBeans.size()>0){
			// The top decoration shows only on the first row and the bottom one only on the last,
			// so a single-shop list shows both on its one row.
			mercItem.item_top_view.setVisibility(0==position?View.VISIBLE:View.GONE);
			if (position==shopBeans.size()-1) {
				mercItem.item_bottom_view.setVisibility(View.VISIBLE);
			}else{
				mercItem.item_bottom_view.setVisibility(View.GONE);
			}
			// The nearest tag can show only on the first row, and only when its map entry has
			// isNearest equal to 1.
			if(0==position&&1==mapInfos.get(position).getIsNearest()){
				convertView.findViewById(R.id.item_nearly_tag_view).setVisibility(View.VISIBLE);
				TextView nearlyText = ((TextView) convertView.findViewById(R.id.item_nearly_tag_view));
				((TextView)nearlyText).setText(Utils.toVertical(nearlyText.getText().toString()));
			}else {
				convertView.findViewById(R.id.item_nearly_tag_view).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.item_nearly_tag_bg).setVisibility(View.GONE);
			}
			mercItem.item_merc_name.setText(shopBeans.get(position).getName());
			// A distance of zero or less hides the distance label rather than showing an empty
			// value.
			if (0.0<mapInfos.get(position).getDist()) {
				String dist = Utils.getDistanceText((mapInfos.get(position).getDist()));
				mercItem.item_merc_distance.setText(dist);
				convertView.findViewById(R.id.item_merc_distance).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.item_merc_distance).setVisibility(View.GONE);
			}
			// An address that is null or empty hides the whole address layout. Otherwise the
			// address is drawn underlined, with setFlags replacing the paint's flags.
			if (shopBeans.get(position).getAddr()!=null&&!"".equalsIgnoreCase(shopBeans.get(position).getAddr())) {
				mercItem.item_address_name.setText(shopBeans.get(position).getAddr());
				mercItem.item_address_name.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.UNDERLINE_TEXT_FLAG);
				convertView.findViewById(R.id.item_address_layout).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.item_address_layout).setVisibility(View.GONE);
			}
			// The phone layout follows the same null-or-empty rule as the address.
			if (shopBeans.get(position).getTel()!=null&&!"".equalsIgnoreCase(shopBeans.get(position).getTel())) {
				mercItem.item_phone_name.setText(shopBeans.get(position).getTel());
				convertView.findViewById(R.id.item_phone_layout).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.item_phone_layout).setVisibility(View.GONE);
			}
			if (shopBeans.get(position).getMetro()!=null&&!"".equalsIgnoreCase(shopBeans.get(position).getMetro())) {
				mercItem.item_subway_name.setText(shopBeans.get(position).getMetro());
				convertView.findViewById(R.id.item_subway_layout).setVisibility(View.GONE);
			}else{
				convertView.findViewById(R.id.item_subway_layout).setVisibility(View.GONE);
			}
			if (shopBeans.get(position).getBus()!=null&&!"".equalsIgnoreCase(shopBeans.get(position).getBus())) {
				mercItem.item_transit_name.setText(shopBeans.get(position).getBus());
				convertView.findViewById(R.id.item_transit_layout).setVisibility(View.GONE);
			}else{
				convertView.findViewById(R.id.item_transit_layout).setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	/**
	 * One listener serves both buttons and tells them apart by view id. The Integer tag is always
	 * set by getView before the row is shown.
	 */
	OnClickListener clickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_merc_map_btn:
				int index=(Integer)v.getTag();
				Intent intent=new Intent(context, Activity_Business_Map.class);
				// The shop and map entries at the same index are combined into one bean, which is
				// passed as an extra under the key "BusinessMapBean".
				BusinessMapBean bean=new BusinessMapBean(shopBeans.get(index), mapInfos.get(index));
				intent.putExtra("BusinessMapBean", bean);
				((Activity_MercInfo)context).toOtherActivity(intent);
				break;
			case R.id.item_merc_tel_btn:
				int getindex=(Integer)v.getTag();
				ShopBean shopBean = shopBeans.get(getindex);
				if(shopBean!=null){
					//调用拨电话的应用程序
					Uri uri = Uri.parse("tel:"+shopBeans.get(getindex).getTel());
					// ACTION_DIAL opens the dialer with the number filled in, and the user still
					// has to confirm the call.
					Intent intentTel = new Intent(Intent.ACTION_DIAL, uri); 
					((Activity_MercInfo)context).toOtherActivity(intentTel);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Caches the row's child views; the layouts for phone, subway and transit are looked up on
	 * each bind instead of being stored here.
	 */
	private class MercItem{
		private LinearLayout item_top_view;
		private LinearLayout item_bottom_view;
		private TextView item_merc_name;
		private LinearLayout item_address_layout;
		private TextView item_merc_distance;
		private ImageView item_merc_map_btn;
		private TextView item_address_name;
		private TextView item_phone_name;
		private TextView item_subway_name;
		private TextView item_transit_name;
		private ImageView item_merc_tel_btn;
	}
}
