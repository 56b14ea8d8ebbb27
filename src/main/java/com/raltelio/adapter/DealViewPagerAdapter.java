/*
 * Fills a ViewPager with large deal cards built from maps of deal fields, each showing an image, a
 * title, prices, a discount and a sales line. instantiateItem reuses the container's child at
 * position % 3 when one exists, otherwise it inflates and appends a new view, and then it rebinds
 * the view. destroyItem leaves views in place. A click on the image or the buy button logs an
 * analytics event and opens the detail for the position stored in that view's tag. The context
 * must be an Activity_GroupMain.
 */
package com.raltelio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.activity.Activity_DealDetail;
import com.raltelio.activity.Activity_GroupMain;
import com.raltelio.imgloader.DisplayImageOptions;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.imgloader.ImageLoaderConfiguration;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class DealViewPagerAdapter extends PagerAdapter{

	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> items;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoaderConfiguration configuration;
	private int srcWidth;

	/**
	 * Sets up the shared ImageLoader with cached display options and a placeholder for pending or
	 * empty URLs, then records the screen width, from which the card image height is derived.
	 */
	public DealViewPagerAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
		this.items = items;

		imageLoader =ImageLoader.getInstance();
		options=new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.showStubImage(R.drawable.deal_bg_big)
		.showImageForEmptyUri(R.drawable.deal_bg_big)
		.build();
		configuration = new ImageLoaderConfiguration.Builder(context)
		.defaultDisplayImageOptions(options)
		.build();  
		imageLoader.init(configuration);
		
		// Throws ClassCastException unless the context is an Activity_GroupMain; element 0 of the
		// returned metrics is used as the width.
		srcWidth=Utils.getDisplayMetrics((Activity_GroupMain)this.context)[0];
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself, so identity is the match test.
		return arg0==arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object){
		
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// getChildAt returns null for an index that has no child, so early pages inflate new views
		// and later positions reuse an existing child at that index.
		View view =  container.getChildAt(position%3);
		DealItem dealItem;
		if(view==null)
		{
			view = layoutInflater.inflate(R.layout.deal_list_item_big, null);
			dealItem=new DealItem();
			//设置图片的高
			dealItem.dealImage = (ImageView)view.findViewById(R.id.deal_image);
			ViewGroup.LayoutParams parm=dealItem.dealImage.getLayoutParams();
			// Integer math runs left to right: a 1080-pixel-wide screen gives 1080*4/5 = 864, then
			// 864*3/5 = 518.
			parm.height= srcWidth*4/5*3/5;
			
			dealItem.buy_btn=(Button)view.findViewById(R.id.buy_btn);
			dealItem.dealTitle = (TextView)view.findViewById(R.id.deal_title);
			dealItem.dealPrice = (TextView)view.findViewById(R.id.deal_price);
			dealItem.dealOldPrice = (TextView)view.findViewById(R.id.deal_old_price);
			dealItem.deal_discount= (TextView)view.findViewById(R.id.deal_discount);
			dealItem.dealSales = (TextView)view.findViewById(R.id.deal_sales_num);
			
			dealItem.dealImage.setOnClickListener(clickListener);
			dealItem.buy_btn.setOnClickListener(clickListener);

			view.setTag(dealItem);
			container.addView(view);
		} 
		else 
			dealItem = (DealItem) view.getTag(); 
			
		// Both tags hold the page position, which clickListener uses to look up the deal.
		dealItem.dealImage.setTag(position);
		dealItem.buy_btn.setTag(position);

		if(items!=null && items.size()>0){
			// The placeholder is set first, so a reused page does not show the previous deal's
			// image while the new one loads.
			dealItem.dealImage.setImageResource(R.drawable.deal_bg_big);
			// The literal "660" is appended to the "img" value to form the image address.
			imageLoader.displayImage(context,items.get(position).get("img")+"660", dealItem.dealImage);
			dealItem.dealTitle.setText(items.get(position).get("grouponNameTip")+"");
			String presentPrice= Utils.getMoneyText(Long.valueOf(items.get(position).get("presentPrice")+""));
			String originalPrice= Utils.getMoneyText(Long.valueOf(items.get(position).get("originalPrice")+""));
			dealItem.dealPrice.setText("￥"+presentPrice);
			dealItem.dealOldPrice.setText("￥"+originalPrice);
			// setFlags replaces all paint flags, so anti-aliasing is passed again together with
			// the strike-through flag.
			dealItem.dealOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			dealItem.deal_discount.setText(items.get(position).get("discount")+"%");
			int salse=Integer.valueOf(items.get(position).get("totalSellCount") + "");
			int lowerLimit=Integer.valueOf(items.get(position).get("lowerLimit") + "");
			// With lowerLimit 10 and 4 sales, the else branch shows no_sales formatted with 6 and
			// the build_group label.
			if(lowerLimit<=salse){
				dealItem.dealSales.setText(items.get(position).get("totalSellCount")+"");
				((TextView)view.findViewById(R.id.deal_sales_name)).setText(R.string.goumai);
			}
			else{
				dealItem.dealSales.setText(context.getString( R.string.no_sales,(lowerLimit - salse)));
				((TextView)view.findViewById(R.id.deal_sales_name)).setText(R.string.build_group);
			}
		}
		return view;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Makes the pager treat every page as changed after notifyDataSetChanged, so pages are
		// instantiated and rebound again.
		return POSITION_NONE;
	}

	private class DealItem {
		private Button buy_btn;
		private ImageView dealImage;
		private TextView dealTitle;
		private TextView dealPrice;
		private TextView dealOldPrice;
		private TextView deal_discount;
		private TextView dealSales;
	}
	
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buy_btn:
				AnalyticUtil.onEvent(context, "TDeal_view", "TDeal_view");
				break;
			case R.id.deal_image:
				AnalyticUtil.onEvent(context, "TDeal_pic", "TDeal_pic");
				break;
			}
			// The tag is the Integer position set in instantiateItem; it indexes items to fetch
			// the "grouponId" extra.
			int deal_position=Integer.valueOf(String.valueOf(v.getTag()));
			Intent intent =new Intent(context,Activity_DealDetail.class);
			intent.putExtra("grouponId",String.valueOf(items.get(deal_position).get("grouponId")));
			((Activity_GroupMain) context).toOtherActivity(intent);
		}
	};
}
