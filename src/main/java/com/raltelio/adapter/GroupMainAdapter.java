/*
 * Binds a home-screen list in which the first row is a grid of eight category tiles, the last row
 * is a single link row, and every row between shows one deal read from a map of string keys.
 * getItemViewType picks the row kind from the position alone, and getView inflates or reuses the
 * matching layout and binds it. Each path then opens another screen by handing an Intent to
 * Activity_GroupMain.toOtherActivity, so the Context passed in must be that activity. Deal images
 * come from the ImageLoader singleton, which the constructor configures.
 */
package com.raltelio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.activity.Activity_DealDetail;
import com.raltelio.activity.Activity_GroupList;
import com.raltelio.activity.Activity_GroupMain;
import com.raltelio.imgloader.DisplayImageOptions;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.imgloader.ImageLoaderConfiguration;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each entry of items is one row; only rows of the deal type read its fields, so the first and
 * last entries are never bound to views.
 */
public class GroupMainAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String,Object>> items;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoaderConfiguration configuration;

	/**
	 * The values must run 0 to ITEM_TYPE_COUNT-1, because the list view uses them to index its
	 * recycled-view pools, and the switch in getView matches on the literals 0, 1 and 2.
	 */
	private final int TYPE_CG=0;
	private final int TYPE_DEAL=1;
	private final int TYPE_CLICK=2;
	private final int ITEM_TYPE_COUNT=3;
	/**
	 * The adapter keeps the caller's list rather than a copy, so changes to it show up after a
	 * data-set-changed notification.
	 */
	public GroupMainAdapter(Context context, ArrayList<HashMap<String,Object>> items) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.items=items;
		imageLoader=ImageLoader.getInstance();
		// Deal images are cached in memory and on disk, and the small deal background is shown
		// while loading or when the address is empty.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.showStubImage(R.drawable.deal_bg_small)
		.showImageForEmptyUri(R.drawable.deal_bg_small)
		.build();
		configuration = new ImageLoaderConfiguration.Builder(context)
		.defaultDisplayImageOptions(options)
		.build();
		// The shared loader is initialised again each time an adapter is built, using these
		// options as its defaults.
		imageLoader.init(configuration);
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
	public int getItemViewType(int position) {
		if(position==0){
			return TYPE_CG;
		}else if(items.size()-1==position){
			return TYPE_CLICK;
		}else {
			return TYPE_DEAL;
		}
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DealItem dealItem=null;
		CategoryItem categoryItem=null;
		ClickItem clickItem = null;
		int type = getItemViewType(position);
		if (convertView!=null) {
			switch (type) {
			case 0:
				categoryItem = (CategoryItem) convertView.getTag();
				break;
			case 1:
				dealItem = (DealItem) convertView.getTag();
				break;
			case 2:
				clickItem = (ClickItem) convertView.getTag();
				break;
			}
		}else {
			if (type==TYPE_CG) {
				categoryItem=new CategoryItem();
				convertView = layoutInflater.inflate(R.layout.category_list_item, null);
				categoryItem.main_cg_1 = (RelativeLayout) convertView.findViewById(R.id.item_cg_food);
				categoryItem.main_cg_2 = (RelativeLayout) convertView.findViewById(R.id.item_cg_movie);
				categoryItem.main_cg_3 = (RelativeLayout) convertView.findViewById(R.id.item_cg_entertainment);
				categoryItem.main_cg_4 = (RelativeLayout) convertView.findViewById(R.id.item_cg_life_service);
				categoryItem.main_cg_5 = (RelativeLayout) convertView.findViewById(R.id.item_cg_hotel);
				categoryItem.main_cg_6 = (RelativeLayout) convertView.findViewById(R.id.item_cg_travel);
				categoryItem.main_cg_7 = (RelativeLayout) convertView.findViewById(R.id.item_cg_commodity);
				categoryItem.main_cg_8 = (RelativeLayout) convertView.findViewById(R.id.item_cg_all);
				convertView.setTag(categoryItem);
			}else if(TYPE_CLICK==type){
				clickItem=new ClickItem();
				convertView = layoutInflater.inflate(R.layout.click_list_item, null);
				
				convertView.setTag(clickItem);
			}else {
				dealItem=new DealItem();
				convertView = layoutInflater.inflate(R.layout.deal_list_item_small, null);
				dealItem.dealImage= (ImageView) convertView.findViewById(R.id.deal_image);
				ViewGroup.LayoutParams layoutParams = dealItem.dealImage.getLayoutParams();
				// The cast requires the adapter's context to be Activity_GroupMain.
				int w=Utils.getDisplayMetrics((Activity_GroupMain) context)[0];
				// Image size follows the screen width with integer maths: at w = 1080 the width is
				// 2160/5 = 432 and the height is 432*3/5 = 259, an aspect ratio of 5:3.
				layoutParams.width = w*2/5;
				layoutParams.height = w*2/5*3/5;
				dealItem.dealTitle= (TextView) convertView.findViewById(R.id.deal_title);
				dealItem.dealPrice= (TextView) convertView.findViewById(R.id.deal_price);
				dealItem.dealOldPrice= (TextView) convertView.findViewById(R.id.deal_old_price);
				dealItem.dealSales= (TextView) convertView.findViewById(R.id.deal_sales_num);
				convertView.setTag(dealItem);
			}
		}
		// The shared tile listener is attached again on every bind, and it tells tiles apart by
		// view id.
		if(type==TYPE_CG){
			categoryItem.main_cg_1.setOnClickListener(clickListener);
			categoryItem.main_cg_2.setOnClickListener(clickListener);
			categoryItem.main_cg_3.setOnClickListener(clickListener);
			categoryItem.main_cg_4.setOnClickListener(clickListener);
			categoryItem.main_cg_5.setOnClickListener(clickListener);
			categoryItem.main_cg_6.setOnClickListener(clickListener);
			categoryItem.main_cg_7.setOnClickListener(clickListener);
			categoryItem.main_cg_8.setOnClickListener(clickListener);
		}
		if(type==TYPE_DEAL&&items!=null&&items.size()>0){
			// The placeholder is set first so that a recycled row does not show the previous
			// deal's image while the new one loads.
			dealItem.dealImage.setImageResource(R.drawable.deal_bg_small);
			// The "img" value gets "290" appended as plain text to form the request address.
			imageLoader.displayImage(context,items.get(position).get("img")+"290", dealItem.dealImage);
			dealItem.dealTitle.setText(items.get(position).get("grouponNameTip")+"");
			// Prices are read through their string form into a Long, so a missing or non-numeric
			// value makes Long.valueOf throw NumberFormatException.
			String presentPrice = Utils.getMoneyText(Long.valueOf(items.get(position).get("presentPrice")+""));
			String originalPrice = Utils.getMoneyText(Long.valueOf(items.get(position).get("originalPrice")+""));
			dealItem.dealPrice.setText(presentPrice);
			dealItem.dealOldPrice.setText("￥"+originalPrice);
			// setFlags replaces the paint's flags, so anti-aliasing has to be listed together with
			// strike-through.
			dealItem.dealOldPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);
			int salse=Integer.valueOf(items.get(position).get("totalSellCount")+"");
			int lowerLimit=Integer.valueOf(items.get(position).get("lowerLimit")+"");
			// With lowerLimit 10 and 3 sold, the row shows no_sales formatted with 7, the number
			// still needed. Once sales reach the limit, it shows the sold count followed by the
			// people string.
			if (lowerLimit<=salse) {
				dealItem.dealSales.setText(items.get(position).get("totalSellCount")+context.getString(R.string.people));
			}else {
				dealItem.dealSales.setText(context.getString(R.string.no_sales,lowerLimit-salse));
			}
			dealItem.dealSales.getPaint().setTextSkewX(-0.2f);
		}
		if(type==TYPE_DEAL){
			convertView.setClickable(true);
			// A new listener is built on every bind so that it captures this row's position.
			convertView.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					AnalyticUtil.onEvent(context, "TDeal_listview", "TDeal_listview");
					Intent intent=new Intent(context, Activity_DealDetail.class);
					intent.putExtra("grouponId", String.valueOf(items.get(position).get("grouponId")));
					((Activity_GroupMain)context).toOtherActivity(intent);
				}
			});
		}
		if(type==TYPE_CLICK){
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The link row opens the group list with the same extras as the "all" tile.
					Intent intent=new Intent(context,Activity_GroupList.class);
					intent.putExtra("name", "精选");
					intent.putExtra("category", "0");
					intent.putExtra("curCglvPosition", 0);
					intent.putExtra("curCglvsPosition", -1);
					((Activity_GroupMain)context).toOtherActivity(intent);	
				}
			});
		}
		return convertView;
	}

	/**
	 * One listener serves all eight tiles and switches on the clicked view's id. Its starting
	 * values equal the "all" case, so an unmatched id opens the unfiltered list. Each other tile
	 * sets its own category code, a list position from 1 to 7 and a sub-position of 0.
	 */
	OnClickListener clickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			String name="";
			String category="0";
			int curCglvPosition=0;
			int curCglvsPosition=-1;
			switch (v.getId()) {
			case R.id.item_cg_food:
				name="美食";
				category="110000";
				curCglvPosition=1;
				curCglvsPosition=0;
				break;
			case R.id.item_cg_movie:
				name="电影";
				category="120903";
				curCglvPosition=2;
				curCglvsPosition=0;
				break;
			case R.id.item_cg_entertainment:
				name="休闲娱乐";
				category="120000";
				curCglvPosition=3;
				curCglvsPosition=0;
				break;
			case R.id.item_cg_life_service:
				name="生活服务";
				category="130000";
				curCglvPosition=4;
				curCglvsPosition=0;
				break;
			case R.id.item_cg_hotel:
				name="酒店";
				category="130050";
				curCglvPosition=5;
				curCglvsPosition=0;
				break;
			case R.id.item_cg_travel:
				name="旅游";
				category="180000";
				curCglvPosition=6;
				curCglvsPosition=0;
				break;
			case R.id.item_cg_commodity:
				name="商品";
				category="170000";
				curCglvPosition=7;
				curCglvsPosition=0;
				break;
			case R.id.item_cg_all:
				name="精选";
				category="0";
				curCglvPosition=0;
				curCglvsPosition=-1;
				break;
			}
			Intent intent=new Intent(context,Activity_GroupList.class);
			intent.putExtra("name", name);
			intent.putExtra("category", category);
			intent.putExtra("curCglvPosition", curCglvPosition);
			intent.putExtra("curCglvsPosition", curCglvsPosition);
			((Activity_GroupMain)context).toOtherActivity(intent);			
		}
	};
	/**
	 * Holds the deal row's child views so that binding does not repeat findViewById.
	 */
	private class DealItem{
		private ImageView dealImage;
		private TextView dealTitle;
		private TextView dealSales;
		private TextView dealPrice;
		private TextView dealOldPrice;
	}
	/**
	 * Holds the eight tile layouts, kept so that the click listener can be attached to each one.
	 */
	private class CategoryItem{
		private RelativeLayout main_cg_1;
		private RelativeLayout main_cg_2;
		private RelativeLayout main_cg_3;
		private RelativeLayout main_cg_4;
		private RelativeLayout main_cg_5;
		private RelativeLayout main_cg_6;
		private RelativeLayout main_cg_7;
		private RelativeLayout main_cg_8;
	}
	/**
	 * Has no fields; it only marks a view as belonging to the link row.
	 */
	@SuppressWarnings("unused")
	private class ClickItem{

	}
}
