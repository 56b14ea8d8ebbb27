/*
 * Shows recently viewed deals in reverse order, each row with an image, name, struck-through
 * original price, current price and either a sales count or how many buyers are still needed. Each
 * public accessor maps list position p to index size - 1 - p of deals, so the last DetailBean in
 * the list appears at the top. The constructor configures the ImageLoader from getInstance() with
 * memory and disk caching as default display options before any row is bound.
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
import com.raltelio.bean.DetailBean;
import com.raltelio.imgloader.DisplayImageOptions;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.imgloader.ImageLoaderConfiguration;
import com.raltelio.util.Utils;

import java.util.ArrayList;

public class RecentViewedAdapter extends BaseAdapter {
	private Context ctx;
	private ArrayList<DetailBean> deals;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoaderConfiguration configuration;

	public RecentViewedAdapter(Context ctx,  ArrayList<DetailBean> deals) {
		this.ctx = ctx;
		this.deals = deals;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
		.build();
		configuration = new ImageLoaderConfiguration.Builder(ctx).defaultDisplayImageOptions(options).build();
		imageLoader.init(configuration);
	}
	@Override
	public int getCount() {
		return deals.size();
	}

	@Override
	public Object getItem(int position) {
		// Reverses the order: with 5 deals, position 0 returns deals.get(4) and position 4 returns
		// deals.get(0).
		return deals.get(getCount() - 1 - position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the reversed index into deals, matching getItem.
		return getCount() - 1 - position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// From here on position indexes deals directly, and every later lookup, including the one
		// in setBuyNum, uses this reversed value.
		position = getCount() -1 - position;
		if (null != convertView) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.recented_view_item, null);
			holder.mImagV_deal = (ImageView) convertView.findViewById(R.id.ImageV_deal);
			holder.mTextV_title = (TextView) convertView.findViewById(R.id.TextV_title);
			holder.mTextV_original_price = (TextView) convertView.findViewById(R.id.TextV_original_price);
			holder.mTextV_icon = (TextView) convertView.findViewById(R.id.icon2);
			holder.mTextV_price = (TextView) convertView.findViewById(R.id.TextV_price);
			holder.mTextV_buy_noboby = (TextView) convertView.findViewById(R.id.TextV_buy_noboby);
			holder.mTextV_buy_num = (TextView) convertView.findViewById(R.id.TextV_buy_num);
			holder.mLinearL_buy_num = (LinearLayout) convertView.findViewById(R.id.LinearL_buy_num);
			convertView.setTag(holder);
		}
		
		//设置view的宽高
		ViewGroup.LayoutParams  params = holder.mImagV_deal.getLayoutParams();
		// Width is 9/20 of the first value from Utils.getDisplayMetrics and height is 3/5 of that
		// width, in integer math: 1080 gives 486 by 291. The cast requires the context to be an
		// Activity.
		int[] displayMetrics = Utils.getDisplayMetrics((Activity) ctx);
		params.width = displayMetrics[0] * 9 / 20;
		params.height = params.width * 3 / 5;
		
		//加载团购图片
		holder.mImagV_deal.setImageResource(R.drawable.deal_bg_small);
		// Loading starts after the placeholder above is set, so a recycled row shows that
		// placeholder instead of the previous deal's picture until the new image arrives.
		imageLoader.displayImage(ctx, deals.get(position).getResult().getImg() +"290", holder.mImagV_deal);
		//团购名称
		holder.mTextV_title.setText(deals.get(position).getResult().getGrouponNameTip());
		//原价
		holder.mTextV_original_price.setText(Utils.getMoneyText(deals.get(position).getResult().getOriginalPrice()));
		//现价
		holder.mTextV_price.setText(Utils.getMoneyText(deals.get(position).getResult().getPresentPrice()));
		//人数/差几人成团
		setBuyNum(position, holder);
		//设置删除线
		holder.mTextV_icon.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置删除线
		holder.mTextV_icon.getPaint().setAntiAlias(true);//去锯齿
		holder.mTextV_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置删除线
		holder.mTextV_original_price.getPaint().setAntiAlias(true);//去锯齿
		return convertView;
	}

	/**
	 * Shows the sales count when at least one unit has sold and sales have reached
	 * getLowerLimit(); otherwise it shows R.string.cha, the shortfall, then R.string.people. A
	 * limit of 10 with 3 sold gives a shortfall of 7, and a limit of 0 with 0 sold fails the first
	 * test and shows a shortfall of 0.
	 */
	private void setBuyNum(int position, ViewHolder holder) {
		// 购买人数
		if ((deals.get(position).getResult().getTotalSellCount() > 0)
				&& (deals.get(position).getResult().getTotalSellCount() >= deals
						.get(position).getResult().getLowerLimit())) {
			holder.mTextV_buy_noboby.setVisibility(View.GONE);
			holder.mLinearL_buy_num.setVisibility(View.VISIBLE);
			holder.mTextV_buy_num.setText(String.valueOf(deals.get(position)
					.getResult().getTotalSellCount()));
		} else {
			// 差几人成团
			String str = ctx.getResources().getString(R.string.cha)
					+ (deals.get(position).getResult().getLowerLimit() - deals
							.get(position).getResult().getTotalSellCount())
					+ ctx.getResources().getString(R.string.people);

			holder.mTextV_buy_noboby.setVisibility(View.VISIBLE);
			holder.mTextV_buy_noboby.setText(str);
			holder.mLinearL_buy_num.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Caches a row's views so getView skips findViewById when it reuses a tagged row.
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
