/*
 * Shows deals as list rows with an image, a title, the current price, a struck-through old price
 * and a third line chosen by "sortType": a discount text, a distance or a sales count. Rows are
 * recycled through a holder tag. Each bind attaches a new click listener that logs an analytics
 * event and opens the deal detail with the row's "grouponId". The image size follows the screen
 * width, and the context must be an Activity_GroupList.
 */
package com.raltelio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.activity.Activity_DealDetail;
import com.raltelio.activity.Activity_GroupList;
import com.raltelio.imgloader.DisplayImageOptions;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.imgloader.ImageLoaderConfiguration;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class GroupListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> items;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoaderConfiguration configuration;

	/**
	 * Sets up the shared ImageLoader with memory and disk caching and the small deal placeholder
	 * for pending or empty URLs.
	 */
	public GroupListAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
		this.items = items;

		imageLoader=ImageLoader.getInstance();
		options=new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.showStubImage(R.drawable.deal_bg_small)
		.showImageForEmptyUri(R.drawable.deal_bg_small)
		.build();
		configuration = new ImageLoaderConfiguration.Builder(context)
		.defaultDisplayImageOptions(options)
		.build();  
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
	public View getView(int position, View convertView, ViewGroup parent) {
		DealItem dealItem;
		if (convertView != null && convertView.getTag() instanceof DealItem) {
			dealItem = (DealItem) convertView.getTag();
		} else {
			dealItem = new DealItem();
			convertView = layoutInflater.inflate(R.layout.deal_list_item_small, null);
			dealItem.dealImage = (ImageView) convertView.findViewById(R.id.deal_image);
			
			//设置图片的宽高
			ViewGroup.LayoutParams parm=dealItem.dealImage.getLayoutParams();
			// The cast throws ClassCastException unless the context is an Activity_GroupList;
			// element 0 of the metrics is used as the width.
			int w=Utils.getDisplayMetrics((Activity_GroupList)context)[0];
			parm.width=w*2/5;
			// For a 1080-pixel screen the width is 1080*2/5 = 432 and the height is 432*3/5 = 259,
			// roughly a 5:3 box.
			parm.height=w*2/5*3/5;
			dealItem.dealTitle = (TextView) convertView.findViewById(R.id.deal_title);
			dealItem.dealPrice = (TextView) convertView.findViewById(R.id.deal_price);
			dealItem.dealOldPrice = (TextView) convertView.findViewById(R.id.deal_old_price);
			dealItem.dealSales = (TextView) convertView.findViewById(R.id.deal_sales_num);
			convertView.setTag(dealItem);
		}

		if(items!=null && items.size()>0){
			// The placeholder is set first, so a recycled row does not show another deal's image
			// while the new one loads.
			dealItem.dealImage.setImageResource(R.drawable.deal_bg_small);
			// The literal "290" is appended to the "img" value to form the image address.
			imageLoader.displayImage(context,items.get(position).get("img")+"290", dealItem.dealImage);
			dealItem.dealTitle.setText(items.get(position).get("grouponNameTip")+"");
			
			String presentPrice= Utils.getMoneyText(Long.valueOf(items.get(position).get("presentPrice")+""));
			String originalPrice =Utils.getMoneyText(Long.valueOf(items.get(position).get("originalPrice")+""));
			
			dealItem.dealPrice.setText(presentPrice);
			dealItem.dealOldPrice.setText("￥"+originalPrice);
			dealItem.dealOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			// String.valueOf turns a missing value into "null", which matches neither resource
			// text, so the row falls to the sales branch.
			String sort_type = String.valueOf(items.get(position).get("sortType"));	
			// Matching is by substring against localized resource texts, so the sort type values
			// must contain those texts.
			if (sort_type.contains(context.getString(R.string.discount_name)))
			{
				String disc=Utils.getDiscountText(context,Integer.valueOf(items.get(position).get("discount")+""));
				dealItem.dealSales.setText(disc);
			}
			else if(sort_type.contains(context.getString(R.string.distance_name)))
			{
				// "dist" must parse as a double; a missing value becomes "null" and throws
				// NumberFormatException.
				setDistance(dealItem.dealSales,Double.valueOf(items.get(position).get("dist") + ""));
			}
			else
			{
				// With lowerLimit 10 and 4 sales, no_sales is formatted with the shortfall of 6;
				// once sales reach the limit, the count followed by the people text is shown.
				int salse=Integer.valueOf(items.get(position).get("totalSellCount") + "");
				int lowerLimit=Integer.valueOf(items.get(position).get("lowerLimit") + "");
				if(lowerLimit<=salse){
					dealItem.dealSales.setText(items.get(position).get("totalSellCount")+context.getString(R.string.people));
				}
				else{
					dealItem.dealSales.setText(context.getString( R.string.no_sales,(lowerLimit - salse)));
				}
			}
			// Applied on every bind, whichever branch ran, so the third line is always drawn
			// slanted.
			dealItem.dealSales.getPaint().setTextSkewX(-0.2f);
		}
		
		convertView.setClickable(true);
		// The listener is replaced on every bind, so it always uses the position from the latest
		// binding of this recycled view.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalyticUtil.onEvent(context, "TDeal_listview", "TDeal_listview");
				Intent intent =new Intent(context,Activity_DealDetail.class);
				intent.putExtra("grouponId",String.valueOf(items.get(position).get("grouponId")));
				context.startActivity(intent);
				((Activity_GroupList)context).overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			}
		});
		return convertView;
	}

	private class DealItem {
		private ImageView dealImage;
		private TextView dealTitle;
		private TextView dealPrice;
		private TextView dealOldPrice;
		private TextView dealSales;
	}
	/**
	 * Static and shared by all instances; the "0.0" pattern gives exactly one decimal.
	 */
	private static DecimalFormat dcmFmt =new DecimalFormat("0.0");
	/**
	 * Up to 100, the value is shown as metres with Double's own formatting, e.g. 85.0 gives "85.0
	 * m". Above 100 it is divided by 1000, e.g. 1500 gives "1.5 km".
	 */
	private void setDistance(TextView tv,Double dis)
	{
		if(dis!=null)
		{
			if(dis<=100)
			{
				tv.setText(dis+" m");
			}
			else
			{
				tv.setText(dcmFmt.format(dis/1000)+" km");
			}
		}
	}
}
