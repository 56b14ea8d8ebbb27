/*
 * Fills list rows for old orders with image, title, unit price, count and total price, and opens
 * the order detail screen when the image or title is tapped. getView reuses rows through a
 * ViewHolder, re-registers the shared listener and re-tags the image and title with the current
 * bean on every bind. The listener reads that tag to build the detail intent with the order id,
 * type and title.
 */
package com.raltelio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.activity.Activity_Order_Detail;
import com.raltelio.activity.Activity_Order_StateOrType_List;
import com.raltelio.bean.MyGroup_Old_Orders_Bean;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.util.Utils;

import java.util.ArrayList;

public class OrderTypeListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MyGroup_Old_Orders_Bean> listData;
	private String TAG = "OrderTypeListViewAdapter";
	private ImageLoader imageLoader;
	
	public OrderTypeListViewAdapter(Context c, ImageLoader imageLoader, ArrayList<MyGroup_Old_Orders_Bean> list) {
		context = c;
		listData = list;
		this.imageLoader = imageLoader;
	}
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGroup_Old_Orders_Bean oldTemp = listData.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.mygroup_past_listview_item, null);
			viewHolder.mImageV_deal = (ImageView) convertView.findViewById(R.id.ImageV_deal);
			viewHolder.mTextV_title = (TextView) convertView.findViewById(R.id.TextV_title);
			viewHolder.mTextV_price = (TextView) convertView.findViewById(R.id.TextV_price);
			viewHolder.mTextV_amount = (TextView) convertView.findViewById(R.id.TextV_amount);
			viewHolder.mTextV_total_price = (TextView) convertView.findViewById(R.id.TextV_total_price);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Listeners are set on every bind here, unlike the refunded-orders adapter, which sets
		// them once at inflation.
		viewHolder.mImageV_deal.setClickable(true);
		viewHolder.mImageV_deal.setOnClickListener(clickListener);
		viewHolder.mTextV_title.setClickable(true);
		viewHolder.mTextV_title.setOnClickListener(clickListener);

		viewHolder.mImageV_deal.setTag(oldTemp);
		viewHolder.mTextV_title.setTag(oldTemp);

		viewHolder.mImageV_deal.setImageResource(R.drawable.deal_bg_small);

		// 以"/"结尾的图片地址需要补上尺寸
		if (oldTemp.getImg() != null) {
			if (oldTemp.getImg().endsWith("/")) {
				imageLoader.displayImage(context, oldTemp.getImg() + "290", viewHolder.mImageV_deal);
			} else {
				imageLoader.displayImage(context,  oldTemp.getImg(), viewHolder.mImageV_deal);
			}
		} else if (oldTemp.getImg53() != null) {
			if (oldTemp.getImg53().endsWith("/")) {
				imageLoader.displayImage(context, oldTemp.getImg53() + "290", viewHolder.mImageV_deal);
			} else {
				imageLoader.displayImage(context,  oldTemp.getImg53(), viewHolder.mImageV_deal);
			}
		}
		
		viewHolder.mTextV_amount.setText(oldTemp.getCount());
		// Prices arrive as strings and are parsed before formatting; a non-numeric value throws
		// NumberFormatException and breaks the bind.
		viewHolder.mTextV_price.setText(Utils.getMoneyText(Integer.parseInt(oldTemp.getUnitPrice())));
		viewHolder.mTextV_title.setText(oldTemp.getGrouponNameTip());
		viewHolder.mTextV_total_price.setText(Utils.getMoneyText(Integer.parseInt(oldTemp.getTotalPrice())));

		return convertView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyGroup_Old_Orders_Bean oldBean = (MyGroup_Old_Orders_Bean) v.getTag();
			switch (v.getId()) {
			case R.id.TextV_title:
			case R.id.ImageV_deal: // 点击图片和title跳到订单详情
				toOrderDetail(context, oldBean);
				break;
			default:
				break;
			}
		}
	};

	private void toOrderDetail(Context ctx, MyGroup_Old_Orders_Bean oldBean) {
		Intent intent = new Intent(ctx, Activity_Order_Detail.class);
		intent.putExtra("orderId", oldBean.getOrderId());
		// The order type is passed as a String, not an int.
		intent.putExtra("orderType", oldBean.getOrderType() + "");
		intent.putExtra("orderTitle", oldBean.getGrouponNameTip());
		// Navigation happens only when the context is the order list activity; otherwise the tap
		// does nothing.
		if(ctx instanceof Activity_Order_StateOrType_List){
			((Activity_Order_StateOrType_List) ctx).toOtherActivity(intent);
		}
	}

	class ViewHolder {
		TextView mTextV_title, mTextV_amount, mTextV_price, mTextV_total_price;
		ImageView mImageV_deal;
	}
}
