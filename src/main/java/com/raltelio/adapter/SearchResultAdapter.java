/*
 * Binds search result deals to list rows that show an image, name, struck-through original price
 * and current price, plus one extra label chosen from sales count, discount or distance. Which
 * label appears depends on dealType and the current sortKey, and mNotifyDataSetChanged replaces
 * that key before it asks the list to rebind. The constructor sets up the ImageLoader from
 * getInstance() with memory and disk caching as default options.
 */
package com.raltelio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.bean.SearchDealBean;
import com.raltelio.imgloader.DisplayImageOptions;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.imgloader.ImageLoaderConfiguration;
import com.raltelio.util.Utils;
import com.raltelio.view.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {
	
	
	private MyListView listView;
	private Context ctx;
	private ArrayList<SearchDealBean> items;
	private int dealType;
	private String sortKey;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DisplayImageOptions option;
	private ImageLoaderConfiguration configuration;
	/**
	 * Shared by all instances; formats kilometres with one decimal place, as in 1.5.
	 */
	private static DecimalFormat dcmFmt = new DecimalFormat("0.0");
	/**
	 * dealType is compared only against SEARCH_DEAL, so any other value takes the second branch in
	 * getView.
	 */
	private static final int SEARCH_DEAL = 10;
	private static final int NEARLY_DEAL = 11;

	public SearchResultAdapter(Context context,
			ArrayList<SearchDealBean> items, String sortKey, int dealType) {
		this.ctx = context;
		this.items = items;
		this.dealType = dealType;
		this.sortKey = sortKey;
		
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
						.build();
		option = new DisplayImageOptions.Builder().showStubImage(R.drawable.deal_bg_small)
				.build();
		configuration = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options).build();
		imageLoader.init(configuration);
	}


	/**
	 * Stores the new sort key before notifying, so rows rebound after the call pick their extra
	 * label using the new key.
	 */
	public void mNotifyDataSetChanged(String sortKey) {
		this.sortKey = sortKey;
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null != convertView) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.search_result_item, null);
			holder.mImagV_deal = (ImageView) convertView.findViewById(R.id.ImageV_deal);
			holder.mTextV_title = (TextView) convertView.findViewById(R.id.TextV_title);
			holder.mTextV_original_price = (TextView) convertView.findViewById(R.id.TextV_original_price);
			holder.mTextV_icon = (TextView) convertView.findViewById(R.id.icon2);
			holder.mTextV_price = (TextView) convertView.findViewById(R.id.TextV_price);
			holder.mTextV_buy_noboby = (TextView) convertView.findViewById(R.id.TextV_buy_noboby);
			holder.mTextV_buy_num = (TextView) convertView.findViewById(R.id.TextV_buy_num);
			holder.mLinearL_buy_num = (LinearLayout) convertView.findViewById(R.id.LinearL_buy_num);
			convertView.setTag(holder);
			convertView.setTag(R.id.addressDataContent, position);
		}
		
		//设置view的高
		ViewGroup.LayoutParams  params = holder.mImagV_deal.getLayoutParams();
		int[] displayMetrics = Utils.getDisplayMetrics((Activity) ctx);
		// Only the height is set: 9/20 of the first value from Utils.getDisplayMetrics, then times
		// 3/5, evaluated left to right in integer math, so 1080 gives 486, then 1458, then 291.
		// The cast requires the context to be an Activity.
		params.height = displayMetrics[0] * 9 / 20 * 3 / 5;
		
		//加载团购图片
		holder.mImagV_deal.setImageResource(R.drawable.deal_bg_small);
		imageLoader.displayImage(ctx, items.get(position).getImg() +"290", holder.mImagV_deal);
		//团购名称
		holder.mTextV_title.setText(items.get(position).getGrouponNameTip());
		//原价
		holder.mTextV_original_price.setText(Utils.getMoneyText(items.get(position).getOriginalPrice().intValue()));
		//现价
		holder.mTextV_price.setText(Utils.getMoneyText(items.get(position).getPresentPrice().intValue()));
		//人数/折扣/距离
		if (SEARCH_DEAL == dealType) {
			if(sortKey.equals("100003")){
				setDiscount(ctx,
						position, holder);
			}else if(sortKey.equals("100004")) {
				setDistance(holder, items.get(position).getDist());
			}else{
				setBuyNum(position, holder);
			}
		} else{
			if(sortKey.equals("100001")){
				setBuyNum(position, holder);
			}else if(sortKey.equals("100003")){
				setDiscount(ctx,
						position, holder);
			}else {
				setDistance(holder, items.get(position).getDist());
			}
		}
		//设置删除线
		holder.mTextV_icon.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置删除线
		holder.mTextV_icon.getPaint().setAntiAlias(true);//去锯齿
		holder.mTextV_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置删除线
		holder.mTextV_original_price.getPaint().setAntiAlias(true);//去锯齿
		return convertView;
	}
	
	/**
	 * A null sales count fails the first test and counts as 0 in the shortfall, so a lower limit
	 * of 5 gives R.string.cha, 5, then R.string.people. The count itself is shown only when it is
	 * positive and at least the lower limit.
	 */
	private void setBuyNum(int position, ViewHolder holder) {
		// 购买人数
		if ((items.get(position).getTotalSellCount() != null)
				&& (items.get(position).getTotalSellCount() > 0)
				&& (items.get(position).getTotalSellCount() >= items.get(position)
						.getLowerLimit())) {
			holder.mTextV_buy_noboby.setVisibility(View.GONE);
			holder.mLinearL_buy_num.setVisibility(View.VISIBLE);
			holder.mTextV_buy_num.setText(String.valueOf(items.get(position)
					.getTotalSellCount()));
		} else {
			// 差几人成团，未知销量按0计
			int sellCount = items.get(position).getTotalSellCount() == null ? 0
					: items.get(position).getTotalSellCount().intValue();
			String str = ctx.getResources().getString(R.string.cha)
					+ (items.get(position).getLowerLimit() - sellCount)
					+ ctx.getResources().getString(R.string.people);

			holder.mTextV_buy_noboby.setVisibility(View.VISIBLE);
			holder.mTextV_buy_noboby.setText(str);
			holder.mLinearL_buy_num.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置item显示折扣数据
	 * @param position
	 * @param holder
	 */
	private void setDiscount(final Context ctx, final int position,
			final ViewHolder holder) {
		// Reuses the buy-nobody label for the text from Utils.getDiscountText and hides the sales
		// count row; getDiscount() must not be null, because intValue is called on it.
		holder.mTextV_buy_noboby.setVisibility(View.VISIBLE);
		holder.mLinearL_buy_num.setVisibility(View.GONE);
		holder.mTextV_buy_noboby.setText(Utils.getDiscountText(ctx,
				items.get(position).getDiscount().intValue()));
	}

	/**
	 * 显示距离
	 * @param holder
	 * @param dis
	 */
	private void setDistance(ViewHolder holder, Double dis) {
		holder.mLinearL_buy_num.setVisibility(View.GONE);
		holder.mTextV_buy_noboby.setVisibility(View.VISIBLE);
		// Up to 100 metres the raw value is shown, so 85.0 gives "85.0 m"; above that it is
		// divided by 1000 and formatted, so 1534.0 gives "1.5 km" and 340.0 gives "0.3 km".
		if(dis != null) {
			if (dis <= 100.00) {
				holder.mTextV_buy_noboby.setText(dis+ " m");
			} else {				
				holder.mTextV_buy_noboby.setText(dcmFmt.format(dis / 1000) + " km");
			}
		} 
	}

	
	/**
	 * Holds a row's views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private ImageView mImagV_deal;
		private TextView mTextV_title;
		private TextView mTextV_original_price;
		private TextView mTextV_icon;
		private TextView mTextV_price;
		private TextView mTextV_buy_noboby;
		private TextView mTextV_buy_num;
		private TextView mTextV_distance;
		private LinearLayout mLinearL_buy_num;
	}


}
