/*
 * Fills voucher list rows, reusing inflated rows through a ViewHolder kept in each row's tag.
 * dataType picks the mode: for the user voucher list the selection mark is hidden and the
 * background shows the expired, expiring, used or normal state; in any other mode the plain
 * background is used and the mark shows when isSelected is true. Both modes then fill in the
 * discount, name, usage and start and end times.
 */
package com.raltelio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.bean.VoucherBean;
import com.raltelio.util.Utils;

import java.util.ArrayList;

public class VoucherListAdapter extends BaseAdapter{
	private ArrayList<VoucherBean> vouchers;
	private Context ctx;
	private ViewHolder holder;
	/**
	 * Compared against a string resource id, not against text.
	 */
	private int dataType;
	private VoucherBean temp;
	public VoucherListAdapter(Context ctx,ArrayList<VoucherBean> vouchers,int dataType){
		this.ctx=ctx;
		this.vouchers=vouchers;
		this.dataType=dataType;
	}
	@Override
	public int getCount() {
		return vouchers.size();
	}
	@Override
	public Object getItem(int position) {
		return vouchers.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A new row is inflated only when there is no recycled view; otherwise the holder comes
		// from its tag.
		if(v==null){
			v=View.inflate(ctx, R.layout.voucher_list_item, null);
			holder=new ViewHolder();
			v.setTag(holder);
			holder.mTextV_value=(TextView)v.findViewById(R.id.TextV_value);
			holder.mTextV_name=(TextView)v.findViewById(R.id.TextV_name);
			holder.mTextV_usage=(TextView)v.findViewById(R.id.TextV_usage);
			holder.mTextV_startTime=(TextView)v.findViewById(R.id.TextV_startTime);
			holder.mTextV_endTime=(TextView)v.findViewById(R.id.TextV_endTime);
			holder.mImageV_selected=(ImageView)v.findViewById(R.id.ImageV_selected);
		}else{
			holder =(ViewHolder) v.getTag();
		}
		temp=vouchers.get(position);
		if(dataType==R.string.user_voucher_list){
			holder.mImageV_selected.setVisibility(View.GONE);
			//背景色
			if(temp.isExpired==1&&temp.isUsed==0){
				v.setBackgroundResource(R.drawable.voucher_bg_expired);
			}else if(temp.isExpiring==1&&temp.isUsed==0){
				v.setBackgroundResource(R.drawable.voucher_bg_expiring);
			}else if(temp.isUsed==1){
				v.setBackgroundResource(R.drawable.voucher_bg_used);
			}else{
				v.setBackgroundResource(R.drawable.voucher_bg);
			}
		}else{
			v.setBackgroundResource(R.drawable.voucher_bg);
			if(temp.isSelected){
				holder.mImageV_selected.setVisibility(View.VISIBLE);
			}else{
				holder.mImageV_selected.setVisibility(View.GONE);
			}
		}
		// The discount is formatted by Utils.getMoneyText.
		holder.mTextV_value.setText(Utils.getMoneyText(temp.discount));
		holder.mTextV_name.setText(temp.name);
		holder.mTextV_usage.setText(temp.usage);
		Utils.setBoughtTime(holder.mTextV_startTime,temp.beginTime);
		Utils.setBoughtTime(holder.mTextV_endTime,temp.endTime);
		return v;
	}
	class ViewHolder{
		private TextView mTextV_value;
		private TextView mTextV_name;
		private TextView mTextV_usage;
		private TextView mTextV_startTime;
		private TextView mTextV_endTime;
		private ImageView mImageV_selected;
	}
	
}
