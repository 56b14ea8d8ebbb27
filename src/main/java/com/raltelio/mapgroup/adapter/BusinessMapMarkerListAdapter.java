/*
 * Feeds a list of BusinessMapBean items into list rows, each showing its shop's name and address,
 * and passes row clicks to an optional listener. getCount and getItem tolerate a null list, but
 * getView reads the list directly, so it relies on the adapter view only asking for positions
 * below getCount. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.raltelio.mapgroup.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.bean.BusinessMapBean;
import com.raltelio.bean.ShopBean;
import com.tencent.mapapi.map.OverlayItem;

import java.util.List;

/**
 * 商户的 marker 列表信息
 *
 */
public class BusinessMapMarkerListAdapter extends BaseAdapter {
	
	/**
	 * Backing rows; may be null, in which case getCount reports 0 and no row is drawn.
	 */
	private List<BusinessMapBean> markerList;
	/**
	 * Optional; while null, row clicks do nothing.
	 */
	private ItemClickistener itemClicListener;
	private final String TAG = "MapMarkerListAdapter";
	private OverlayItem mMarker;
	private Context context ;
	
	public void setItemClicListener(ItemClickistener itemClicListener){
		this.itemClicListener = itemClicListener;
	}

	public BusinessMapMarkerListAdapter(Context context, List<BusinessMapBean> mMarkerList){
		this.markerList = mMarkerList;
		this.context = context;
	}
	
	/**
	 * Same as the two-argument constructor but also keeps the given OverlayItem.
	 */
	public BusinessMapMarkerListAdapter(Context context, List<BusinessMapBean> mMarkerList,OverlayItem marker){
		this.markerList = mMarkerList;
		this.context = context;
		this.mMarker = marker;
	}
	
	@Override
	public int getCount() {
		return markerList!=null?markerList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// With a non-null list, a position outside its range throws from List.get rather than
		// returning null.
		return markerList!=null?markerList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids follow list order, not the data.
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		final BusinessMapBean item = markerList.get(position);
		final ShopBean shopBean = item.getShopBean();
		
		ViewHolder viewHolder = null;
		
		// Inflates only when no recycled view is offered; the holder keeps both TextViews in the
		// view's tag so reused rows skip findViewById.
		if (convertView == null){
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.map_business_item_layout, null);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.snippet);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		if (shopBean!=null){
			SpannableString title = new SpannableString(shopBean.getName());
			viewHolder.titleTextView.setText(title);
			viewHolder.contentTextView.setText(shopBean.getAddr());
		}else{
			viewHolder.titleTextView.setText("");
		}
		
		String contentText = "";
		if(contentText!=null){
			SpannableString spannable = new SpannableString(contentText);
		}
		
		// The listener is set again on every bind, so a recycled view reports the current position
		// and item rather than the ones it was first built for.
		if (parent instanceof ListView) {
	        // 专为 listivew 控制的一些操作
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(itemClicListener!=null){
						itemClicListener.onItemClick(v,position,item);
					}
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * The clicked row view, its position and its BusinessMapBean (typed as Object) are passed
	 * back.
	 */
	public interface ItemClickistener {
		public void onItemClick(View v, int position, Object dataBean);
	}
	
	class ViewHolder{
		TextView titleTextView , contentTextView;
	}

}
