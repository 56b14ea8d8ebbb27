/*
 * Renders deal rows for a map marker. Each MapPointsGroupItemBean is looked up by groupon id in a
 * map of SearchDealBean, and a found deal supplies the thumbnail, a title with its first price
 * highlighted in green, and the present price, while the point's distance is shown on the first
 * row. The four-argument constructor takes its rows from the PointItemBean and sets up the shared
 * ImageLoader. The two-argument constructor sets neither the deal map nor the loader, so its rows
 * fall through to the blank-title branch. Clicks go to an optional listener, per row inside a
 * ListView or on the parent otherwise.
 */
package com.raltelio.mapgroup.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.bean.MapPointsGroupItemBean;
import com.raltelio.bean.PointItemBean;
import com.raltelio.bean.SearchDealBean;
import com.raltelio.imgloader.DisplayImageOptions;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.imgloader.ImageLoaderConfiguration;
import com.raltelio.mapgroup.modle.MyImageView;
import com.raltelio.util.Utils;
import com.tencent.mapapi.map.OverlayItem;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMapGroupMarkerListAdapter extends BaseAdapter {
	
	private List<MapPointsGroupItemBean> markerList;
	private ItemClickistener itemClicListener;
	private final String TAG = "MapMarkerListAdapter";
	private OverlayItem mMarker;
	private Context context ;
	/**
	 * Keyed by groupon id; while null, no row finds a deal.
	 */
	private Map<String,SearchDealBean> groupsM;
	/**
	 * Supplies both the row list and the single distance that all its rows share.
	 */
	private PointItemBean pointItems;
	private ImageLoader imageLoader ;
	private DisplayImageOptions options;
	private ImageLoaderConfiguration configuration;
	private int[] wh ;
	public void setItemClicListener(ItemClickistener itemClicListener){
		this.itemClicListener = itemClicListener;
	}
	
	public SearchMapGroupMarkerListAdapter(Context context, 
			OverlayItem marker,PointItemBean pointItems,
			Map<String,SearchDealBean> groupsM){
		this.pointItems = pointItems;
		this.markerList = pointItems.getGroupons();
		this.groupsM = groupsM;
		this.context = context;
		this.mMarker = marker;
		
		// The process-wide loader is initialised with this configuration on each construction; the
		// stub image and the empty-URI image are the same small deal background, cached in memory
		// and on disc.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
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

	public SearchMapGroupMarkerListAdapter(Context context, List<MapPointsGroupItemBean> mMarkerList){
		this.markerList = mMarkerList;
		this.context = context;
		// The cast means this constructor needs an Activity as its context, otherwise it throws
		// ClassCastException.
		wh = Utils.getDisplayMetrics((Activity)context);
	}
	
	@Override
	public int getCount() {
		return markerList!=null?markerList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return markerList!=null?markerList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		final MapPointsGroupItemBean item = markerList.get(position);
		
		SearchDealBean searchDealBean = null;
		if(groupsM!=null){
			// A row whose id has no entry gets null here and is drawn with an empty title.
			searchDealBean = groupsM.get(item.getGrouponId());
		}
		
		ViewHolder holder = null;
		if (convertView == null){
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.map_marker_item_layout, null);
			holder.iconImg = (ImageView) convertView.findViewById(R.id.badge);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.title);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.snippet);
			holder.distanceImg = (MyImageView) convertView.findViewById(R.id.distance_hint_layout);
			holder.distanceText = (TextView) convertView.findViewById(R.id.distance_hint_text);
			holder.top_view = convertView.findViewById(R.id.top_view);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The placeholder is set before loading so a recycled row does not keep the previous
		// deal's picture while the new one loads.
		holder.iconImg.setImageResource(R.drawable.deal_bg_small);
		
		if (searchDealBean!=null){
			// Position 0 shows the distance text and hides top_view; every later row hides both
			// distance views and shows top_view.
			if (position>0){
				holder.distanceImg.setVisibility(View.GONE);
				holder.distanceText.setVisibility(View.GONE);
				holder.top_view.setVisibility(View.VISIBLE);
			}else{
				holder.distanceImg.setVisibility(View.GONE);
				holder.distanceText.setVisibility(View.VISIBLE);
				holder.top_view.setVisibility(View.GONE);
			}
			// The request is the deal's image string with "290" appended.
			imageLoader.displayImage(context,searchDealBean.getImg() + "290",holder.iconImg);
			
			String dist = pointItems.getDist();
			// An empty or "0" distance hides both distance views on every row, position 0
			// included, and shows top_view; otherwise both views get the same formatted text and
			// keep the visibility chosen above.
			if(!TextUtils.isEmpty(dist)&&!dist.equalsIgnoreCase("0")){
				holder.distanceImg.setText(Utils.getDistanceText(dist));
				holder.distanceText.setText(Utils.getDistanceText(dist));
			}else{
				holder.distanceImg.setVisibility(View.GONE);
				holder.distanceText.setVisibility(View.GONE);
				holder.top_view.setVisibility(View.VISIBLE);
			}
			String title = searchDealBean.getGrouponName();
			SpannableString t = new SpannableString(title);
			// Matches the currency sign, digits, optional dots and more digits. For the title "Set
			// ￥99.5 dinner", the match starts at 4 with group "￥99.5" of length 5, so the span
			// covers 4 to 9.
			Pattern p = Pattern.compile("(￥\\d+[\\.]*\\d*)");
			Matcher m = p.matcher(title);
			// Only the first match is coloured; later prices stay plain.
			if (m.find()) {
				int start = m.start();
				String s = m.group(1);
				Log.d(TAG,"matcher.start()"+m.start()+", matcher.group(0) = "+m.group(1));
				t.setSpan(new ForegroundColorSpan(Color.GREEN),start, start+s.length(),0);
			}
			holder.titleTextView.setText(t);
			
			// intValue drops any fraction before formatting, so 19.9 is passed as 19.
			holder.contentTextView.setText("￥"+Utils.getMoneyText(searchDealBean.getPresentPrice().intValue()));
		}else{
			holder.titleTextView.setText("");
		}
		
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
		}else{
			// Outside a ListView the listener goes on the parent, and each bind replaces it, so a
			// tap reports the position and item of the last row rendered.
			parent.setOnClickListener(new View.OnClickListener() {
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
	
	public interface ItemClickistener {
		public void onItemClick(View v, int position, Object dataBean);
	}
	
	/**
	 * Caches the row's child views in its tag; top_view is shown or hidden against the distance
	 * views above.
	 */
	class ViewHolder{
		ImageView iconImg ;
		TextView titleTextView , contentTextView;
		TextView  distanceText ; // 距离提示文字
		MyImageView distanceImg; // 距离提示图
		View top_view;
	}

}
