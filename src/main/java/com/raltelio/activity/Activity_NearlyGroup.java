/*
 * Shows group-buy deals near the device in a pull-to-refresh list, with popups that filter by
 * category, distance and sort order. On create, a stored "longitude|latitude" string starts a
 * search at once while a network location fix is requested. The listener stores the new
 * coordinates, a worker thread geocodes them to a city, the city list maps that name to a city id,
 * and GET_LOCATION_SUCCESS reloads areas and categories, and reloads deals if the position moved.
 * Every network and location callback reports back through the one Handler, so view and field
 * updates happen in handleMessage. The page, isOver, isFirst and totalCount fields decide whether
 * a reply replaces the list, extends it, or swaps in the empty or error panel.
 */
package com.raltelio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.search.geocoder.Geocoder;
import com.raltelio.R;
import com.raltelio.adapter.MyArrayAdapter;
import com.raltelio.adapter.SearchResultAdapter;
import com.raltelio.basic.BasicDataUtils;
import com.raltelio.bean.AreasParseBean;
import com.raltelio.bean.CategoryBean;
import com.raltelio.bean.CityListBean;
import com.raltelio.bean.SearchDealBean;
import com.raltelio.data.Config;
import com.raltelio.data.Global;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.DialogUtil;
import com.raltelio.util.JsonUtils;
import com.raltelio.util.Utils;
import com.raltelio.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_NearlyGroup extends ActivityBased implements View.OnClickListener{
	private ListView lv;
	/**
	 * page is the next page number that load-more will request. pageSize is both the request size
	 * and the threshold below which a returned page counts as the last one.
	 */
	private int page = 1, pageSize = 10;
	/**
	 * classId and sortKey start empty and sort starts null, so the first search sends an empty
	 * classId and leaves out sortKey and sort until a popup choice sets them.
	 */
	private String cityId,classId = "",sort,sortKey = "";
	private Context ctx;

	/**
	 * True while the shown result is the first page of a fresh search. An empty or failed reply
	 * then replaces the whole list area with the no-result or error panel instead of showing a
	 * toast.
	 */
	private boolean isFirst = true;
	/**
	 * Set by getDeals and cleared by each result or error message. While it is true, the three
	 * filter popups refuse to open.
	 */
	private boolean isLoading;
	/**
	 * Set once a load-more page comes back shorter than pageSize. After that, further load-more
	 * gestures only show a toast and reset the list.
	 */
	private boolean isOver = false;
	/**
	 * Becomes true only after onCreate searched from a stored location. From then on, a location
	 * success keeps the current list visible, and a location failure silently calls getLocation
	 * again instead of opening the dialog.
	 */
	private boolean isBack = false;

	/**
	 * The adapter is built over this exact list, and the code only mutates it in place before
	 * notifying, so reassigning the field would detach it from the adapter.
	 */
	private ArrayList<SearchDealBean> allDeals = new ArrayList<SearchDealBean>() {};
	private ArrayList<SearchDealBean> deals;
	private ArrayList<AreasParseBean.AreaParseBean> areaBeans;
	private ArrayList<CategoryBean> categroies = new ArrayList<CategoryBean>();

	private AreasParseBean areasBean;
	private SearchResultAdapter adapter;

	private ImageButton mImageB_menu;
	private ImageView mImageV_bg,mImageV_toTop,mImageV_no_result;
	private LinearLayout mLinearL_class,mLinearL_distance,mLinearL_sort,mLoadV,mLinearL_reload,mLinearL_result;
	private TextView mTextV_distance,mTextV_error;
	private MyListView mListV;
	private AlertDialog getLocationDialog;
	private RelativeLayout screen_layout;


	
	private int distance;
	private boolean locationChanged;
	/**
	 * location holds [longitude, latitude] split from the stored string; getDeals sends index 0 as
	 * "lo" and index 1 as "la". categrioies_arr keeps names in the same order as categroies, so
	 * one popup position indexes both.
	 */
	private String[] location, categrioies_arr;
	private String[] analytic_Keys = new String[]{"ChannelId","PlatformId","CityId","CateId"};
	/**
	 * Filled by position to match analytic_Keys: channel and platform in onCreate, then city and
	 * category just before each "NDeal" event.
	 */
	private String[] analytic_Values = new String[4];//添加统计信息
	/**
	 * Count reported by the server for the current search. Once allDeals reaches it, pull-to-load
	 * is turned off.
	 */
	private int totalCount;
	/**
	 * Message codes for the handler. R.string ids and -120000 are also used as what values in the
	 * same switch, so new codes must not equal any of them.
	 */
	private static final int LOAD_MORE_DEALS = 1,UPDATE_DEALS = 2, NETWORK_ERROR = 3, SERVER_ERROR = 4, RUTURN_DEALS = 5, GET_LOCATION_SUCCESS = 6,
			GET_LOCATION_FAIL = 7, GET_BASE_DATA = 8, GET_LIST = 9,NEARLY_DEAL = 11,TIME_OUT = 12,GET_LOCATION = 13;
	
	/**
	 * Runs on the thread that created the activity. It serialises search replies, list gestures,
	 * location outcomes and the base-data chain (cities, then area, then categories).
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RUTURN_DEALS:
				isLoading = false;	
				Bundle b = (Bundle) msg.obj;
				int type = b.getInt("getType");
				deals = (ArrayList<SearchDealBean>) b.getSerializable("list");
				// On a first page, an empty reply shows the no-result panel and returns before
				// allDeals or the list state is touched.
				if(isFirst){
					if(deals == null || deals.size() == 0){
						showNoResult(mLinearL_class, mLinearL_sort);
						return;
					}
				}
				showResult(mLinearL_class, mLinearL_sort);
				// Example with pageSize 10: page 1 returns 10 deals, so page becomes 2 and isOver
				// stays false; a later page of 4 sets isOver and leaves page unchanged. Either way
				// the deals are appended.
				if(type == LOAD_MORE_DEALS){
					if(deals.size() < pageSize){
						isOver = true;
					}else{
						if(deals != null && deals.size() != 0){
							isOver = false;
							page++;
						}else{
							isOver = true;
						}
					}
					allDeals.addAll(deals);
				}else if(type == UPDATE_DEALS){
					Utils.showToast(ctx,R.string.is_new_deal);
					if(deals == null || deals.size() == 0){
						listViewReset();
						return;
					}
					page = 2;
					// removeAll on itself empties the list in place, keeping the adapter's
					// reference valid.
					allDeals.removeAll(allDeals);
					allDeals.addAll(deals);
				}
				// Example: count 23, pages of 10, 10 and 3 bring allDeals to 23, so the loading
				// footer is disabled. If the sizes differ, it stays on.
				if(totalCount == allDeals.size()){
					mListV.setPullLoadEnable(false);
					mListV.setFooterDividersEnabled(false);
				}else{
					mListV.setPullLoadEnable(true);
					mListV.setFooterDividersEnabled(true);
				}
				listViewReset();
				adapter.mNotifyDataSetChanged(sortKey);
				break;
			case NETWORK_ERROR:
				isLoading = false;
				if(isFirst){
					showError(NETWORK_ERROR,mLinearL_class,mLinearL_sort,"");
				}else{
					Utils.showToast(ctx,R.string.connect_network_ex);
					listViewReset();
				}
				break;
			case SERVER_ERROR:
				isLoading = false;
				if(isFirst){
					showError(SERVER_ERROR,mLinearL_class,mLinearL_sort,"");
				}else{
					Utils.showToast(ctx,R.string.connect_service_ex);	
					listViewReset();
				}	
				break;
				
			// A load-more gesture reuses cached replies and asks for the current page. An
			// exhausted list only toasts and stops the spinner.
			case LOAD_MORE_DEALS:
				isFirst = false;
				if(isOver){
					Utils.showToast(ctx,R.string.no_more_deal);
					listViewReset();
					return;
				}
				getDeals(cityId, classId, sortKey, sort, location, distance, page, pageSize, true, LOAD_MORE_DEALS);
				break;
			// A pull-down refresh clears isOver and always requests page 1 without the cache.
			case UPDATE_DEALS:
				isFirst = false;
				isOver = false;
				getDeals(cityId, classId, sortKey, sort, location, distance, 1, pageSize, false, UPDATE_DEALS);
				break;
			// A reply with retCode -120000 carries the server's text in msg.obj. It fills the
			// error panel on a first page, or a toast otherwise.
			case -120000:
				isLoading = false;
				if(isFirst){
					showError(-120000,mLinearL_class,mLinearL_sort,(String) msg.obj);
				}else{
					Utils.showToast(ctx,(String) msg.obj);
					listViewReset();
				}
				break;
			// Sent by the base_cities case after cityId is set. It reloads area and category data
			// for that city and stops location updates. Only when the coordinates differ from the
			// stored ones are deals fetched again with the new position and logged.
			case GET_LOCATION_SUCCESS:
				getCategory();
				disableLocation();
				if(!isBack){
					DialogUtil.progressDialogDismiss();
					showLoading(mLinearL_class,mLinearL_sort);
				}
				if(locationChanged){
					page = 1;
					location = Config.getLotAndLat(ctx).split("\\|");
					getDeals(cityId, classId, sortKey, sort, location, distance, page, pageSize, false, UPDATE_DEALS);
					page = 1;
					
					analytic_Values[2] = cityId;
					analytic_Values[3] = "0";
					AnalyticUtil.onEvents(ctx, "NDeal", analytic_Keys, analytic_Values);
				}
				break;
			case GET_LOCATION_FAIL:
				// Before any stored-location search, a failure asks the user through the dialog.
				// Afterwards it quietly requests another fix.
				if(!isBack){
					DialogUtil.progressDialogDismiss();
					showDialogGetLocation(isBack);
				}else{
					getLocation();
				}
				break;
				
			// Posted after a fix. The reverse geocode runs on a worker thread because
			// getFromLocation blocks. Any exception, including get(0) on an empty result, is
			// reported as GET_LOCATION_FAIL.
			case GET_BASE_DATA:
				DialogUtil.progressDialogDismiss();
				mLinearL_class.setClickable(true);
				mLinearL_distance.setClickable(true);
				new Thread(){
					public void run() {
						super.run();
						Geocoder gc = new Geocoder(ctx);
						Address address = null;
						try {
							List<Address> addresses = gc.getFromLocation(geoLat, geoLng, 1);
							address = addresses.get(0);
							String city = Utils.resolveCityName(ctx, address.getLocality());
							Config.setLocationCity(ctx, city);
							sendEmptyMessage(GET_LIST);
						} catch (Exception e) {
							sendEmptyMessage(GET_LOCATION_FAIL);
						}	
					}
				}.start();
				break;
				
			
			// City names match if they are equal ignoring case or if either one starts with the
			// other. For example, a locality "Abc City" matches a list entry "Abc". The first
			// match wins and breaks the loop. With no match, GET_LOCATION_SUCCESS is never sent.
			case R.string.base_cities:
				CityListBean cityListBean = (CityListBean) msg.obj;
				String city = Config.getLocationCity(ctx);
				for (int i = 0; i < cityListBean.cities.size(); i++) {
					String mName = cityListBean.cities.get(i).getCityCnName();
					long id = cityListBean.cities.get(i).getActualCityId();
					if(city.equalsIgnoreCase(mName) || city.startsWith(mName) || mName.startsWith(city)){
						Config.setLocationCity(ctx, mName);
						Config.setLocationCityId(ctx, id);
						cityId = String.valueOf(id);
						handler.sendEmptyMessage(GET_LOCATION_SUCCESS);
						break;
					} 
				}
				break;
				
			case R.string.base_area:
				// The area reply is stored first and categories are requested only afterwards,
				// because the categories case reads areasBean.cate.
				areasBean = (AreasParseBean) msg.obj;
				BasicDataUtils.getBasicDataUtils(ctx).getBasicData(R.string.base_categories, handler, null);
		
				break;
				
			case R.string.base_categories:
				HashMap<String,CategoryBean> categoryMap = (HashMap<String, CategoryBean>) msg.obj;
				ArrayList<String> temp = new ArrayList<String>();
				categroies.removeAll(categroies);
				// Builds the category beans and their names in the order of areasBean.cate. It
				// looks each id up in the map by its string form, so popup positions follow that
				// order.
				for (int i = 0; i < areasBean.cate.length; i++) {
					categroies.add(categoryMap.get(areasBean.cate[i]+""));
					temp.add(categoryMap.get(areasBean.cate[i]+"")
							.name);
				}
				categrioies_arr = temp.toArray(new String[]{});
				break;
				
			case GET_LIST:
				BasicDataUtils.getBasicDataUtils(ctx).getBasicData(R.string.base_cities, handler, null);
				break;
			// Fires 10 seconds after GET_LOCATION unless onLocationChanged removes it first. It
			// then stops location updates and asks the user again.
			case TIME_OUT:
				disableLocation();
				DialogUtil.progressDialogDismiss();
				showDialogGetLocation(isBack);
				break;
			case GET_LOCATION:
				handler.sendEmptyMessageDelayed(TIME_OUT, 10000);
				break;
			default:
				break;
			}
		}
	};
	private LocationManagerProxy mAMapLocManager;
	private Double geoLat;
	private Double geoLng;
	/**
	 * Only the AMapLocation overload acts; the other callbacks are left empty. A null fix is
	 * reported as a failure.
	 */
	AMapLocationListener aMapLocationListener = new AMapLocationListener(){
		@Override
		public void onLocationChanged(AMapLocation location) {
			if(location != null){
				handler.removeMessages(TIME_OUT);
				disableLocation();
				geoLng = location.getLongitude();
				geoLat = location.getLatitude();
				String l = String.valueOf(geoLng) + "|" + String.valueOf(geoLat);
				// Compares the new "lng|lat" text with the stored text. Only a difference sets
				// locationChanged and saves the new value, which later triggers a fresh search.
				if (l.equals(Config.getLotAndLat(ctx))) {
					locationChanged = false;
				} else {
					locationChanged = true;
					Config.setLotAndLat(ctx,String.valueOf(geoLng) + "|" + String.valueOf(geoLat));
				}
				// Sent whether or not the position moved, so the city is resolved and area data
				// reloads on every fix.
				handler.sendEmptyMessage(GET_BASE_DATA);
			}else{
				handler.sendEmptyMessage(GET_LOCATION_FAIL);
			}
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Turns list gestures into handler messages, so refresh and load-more pass through the same
	 * state checks as other loads.
	 */
	private MyListView.IMyListViewListener mListVlistener = new MyListView.IMyListViewListener(){
		@Override
		public void onRefresh() {
			handler.sendEmptyMessage(UPDATE_DEALS);
		}

		@Override
		public void onLoadMore() {
			handler.sendEmptyMessage(LOAD_MORE_DEALS);
		}

		@Override
		public void onScrollChanged(float x, float y, float oldx, float oldy) {
		}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearly_group);
		init();
		analytic_Values[0] = getString(R.string.app_channel);
		analytic_Values[1] = getString(R.string.app_platform_id);
		// The 5000 default matches the "5km" label set next.
		distance = 5000;
		mTextV_distance.setText("5km");
		String temp = Config.getLotAndLat(ctx);
		// With no stored position, nothing loads here, and onResume opens the location dialog
		// instead.
		if(temp != null && !"".equals(temp)){
			cityId = String.valueOf(Config.getLocationCityId(ctx));
			getCategory();
			location = temp.split("\\|");
			showLoading(mLinearL_class,mLinearL_sort);
			// The first search uses the LOAD_MORE_DEALS type with page 1, so its rows are appended
			// and page advances like any later page.
			getDeals(cityId, classId, sortKey, sort, location, distance, page, pageSize, false, LOAD_MORE_DEALS);
			// The fix is requested after the search starts, so the stored position shows results
			// first and a moved position refreshes them later.
			getLocation();
			isBack = true;
			analytic_Values[2] = cityId;
			analytic_Values[3] = "0";
			AnalyticUtil.onEvents(ctx, "NDeal", analytic_Keys, analytic_Values);
		}
	}
	
	private void init() {
		// ctx must be assigned before the adapter and listeners that use it.
		ctx = this;
		mImageV_bg = (ImageView) findViewById(R.id.imageV_bg00);
		mImageB_menu = (ImageButton) findViewById(R.id.ImageB_menu);
		mImageV_toTop = (ImageView) findViewById(R.id.ImageV_toUp);
		mLinearL_class = (LinearLayout) findViewById(R.id.LinearL_class);
		mLinearL_distance = (LinearLayout) findViewById(R.id.LinearL_distance);
		mTextV_distance = (TextView) findViewById(R.id.TextV_distance);
		mLinearL_sort = (LinearLayout) findViewById(R.id.LinearL_sort);
		mLoadV = (LinearLayout) findViewById(R.id.loadV);
		mLinearL_reload = (LinearLayout) findViewById(R.id.LinearL_reload);
		mLinearL_reload.setClickable(true);
		mTextV_error = (TextView) findViewById(R.id.TextV_error);
		mImageV_no_result = (ImageView) findViewById(R.id.ImageV_no_result);
		mListV = (MyListView) findViewById(R.id.ListV_result);
		mLinearL_result = (LinearLayout) findViewById(R.id.LinearL_result);
		screen_layout = (RelativeLayout) findViewById(R.id.screen_layout);
		screen_layout.setOnClickListener(this);
		screen_layout.setVisibility(View.GONE);
		mImageB_menu.setOnClickListener(this);
		mLinearL_reload.setOnClickListener(this);
		mLinearL_class.setOnClickListener(this);
		mLinearL_sort.setOnClickListener(this);
		mLinearL_distance.setOnClickListener(this);
		mImageV_toTop.setOnClickListener(this);
		mListV.setMyListViewListener(mListVlistener);
		mListV.setPullLoadEnable(true);
		adapter = new SearchResultAdapter(ctx, allDeals, sortKey,NEARLY_DEAL);
		mListV.setAdapter(adapter);
		mListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AnalyticUtil.onEvent(ctx, "NDeal_listview", "NDeal_listview");
				Intent intent2DealInfo = new Intent(ctx,Activity_DealDetail.class);
				// The clicked list position is one higher than the matching allDeals index.
				intent2DealInfo.putExtra("grouponId",allDeals.get(position - 1 ).getGrouponId());
				((ActivityMain) getParent()).toOtherActivity(intent2DealInfo);
			}
		});
		mListV.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked when the scroll state changes. The back-to-top button shows once the
				// first visible position is 2 or more.
				if(mListV.getFirstVisiblePosition() >= 2){
					mImageV_toTop.setVisibility(View.VISIBLE);
				}else{
					mImageV_toTop.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}});
	}
	
	@Override
	protected void onResume() {
		// Hides the overlay unless the parent's sliding menu is open. The cast is guarded because
		// the parent may be absent or of another type.
		Activity parent = getParent();
		if(parent != null && parent instanceof ActivityMain){
			boolean isOpenMenu = ((ActivityMain)parent).isOpenMenu();
			if(!isOpenMenu){
				screen_layout.setVisibility(View.GONE);
			}
		}
		String temp = Config.getLotAndLat(ctx);
		if(temp == null || "".equals(temp)){
			showDialogGetLocation(isBack);
		}
		
		super.onResume();
	}
	
	/**
	 * The dialog is built once and then re-shown. Refresh shows a progress dialog, arms the
	 * 10-second TIME_OUT through GET_LOCATION, and requests a fix. Cancel shows the no-result
	 * panel and disables the three filters.
	 */
	private void showDialogGetLocation(boolean isBack){
		if(getLocationDialog == null){
			getLocationDialog = new AlertDialog.Builder(ctx)
			.setTitle(ctx.getString(R.string.get_location_fail))
			.setMessage(R.string.refresh_get_location)
			.setPositiveButton(ctx.getString(R.string.refresh), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					DialogUtil.progressDialogShow(Activity_NearlyGroup.this, ctx.getResources().getString(R.string.getting_location_info));
					handler.sendEmptyMessage(GET_LOCATION);
					getLocation();
				}
			})
			.setNegativeButton(ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					showNoResult(mLinearL_class, mLinearL_sort);
					mLinearL_class.setClickable(false);
					mLinearL_distance.setClickable(false);
					mLinearL_sort.setClickable(false);
				}
			}).setCancelable(false).show();
		}else{
			getLocationDialog.show();
		}
	}
	/**
	 * Requests area data for the current cityId. The reply arrives as an R.string.base_area
	 * message and chains into the category load.
	 */
	private void getCategory(){
		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put("cityId",cityId);
		BasicDataUtils.getBasicDataUtils(ctx).getBasicData(R.string.base_area, handler, datas);
	}
	/**
	 * Uses only the "lbs" network provider, with 1000 ms and 10 m minimums. If that provider is
	 * off, nothing is requested, and only an armed TIME_OUT will report failure.
	 */
	private void getLocation(){
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		//初始化定位，只采用网络定位
		if(mAMapLocManager.isProviderEnabled("lbs")){
			mAMapLocManager.requestLocationUpdates("lbs", 1000, 10, aMapLocationListener); 
		}
	}
	/**
	 * Each step has its own try, so a call when the manager is already null, or a failing step,
	 * does not stop the rest. Clearing the field makes the next getLocation fetch a fresh
	 * instance.
	 */
	private void disableLocation() {
		try {
			mAMapLocManager.removeUpdates(aMapLocationListener);
		} catch (Exception e) {
		}
		try {
			mAMapLocManager.destory();
		} catch (Exception e) {

		}
		mAMapLocManager = null;
	}
	/**
	 * showLoading, showNoResult, showResult and showError each pick one of four panels by setting
	 * the load view, reload panel, no-result image and result list visibilities.
	 */
	private void showLoading(LinearLayout clas ,LinearLayout sort) {
		mImageV_toTop.setVisibility(View.INVISIBLE);
		clas.setClickable(false);
		sort.setClickable(false);
		mLoadV.setVisibility(View.VISIBLE);
		mLinearL_reload.setVisibility(View.INVISIBLE);
		mImageV_no_result.setVisibility(View.INVISIBLE);
		mLinearL_result.setVisibility(View.INVISIBLE);
	}
	private void showNoResult(LinearLayout clas,LinearLayout sort) {
		clas.setClickable(true);
		sort.setClickable(true);
		mLoadV.setVisibility(View.INVISIBLE);
		mLinearL_reload.setVisibility(View.INVISIBLE);
		mImageV_no_result.setVisibility(View.VISIBLE);
		mLinearL_result.setVisibility(View.INVISIBLE);
		mImageV_toTop.setVisibility(View.INVISIBLE);
	}
	private void showResult(LinearLayout clas,LinearLayout sort) {
		clas.setClickable(true);
		sort.setClickable(true);
		mLoadV.setVisibility(View.INVISIBLE);
		mLinearL_reload.setVisibility(View.INVISIBLE);
		mImageV_no_result.setVisibility(View.INVISIBLE);
		mLinearL_result.setVisibility(View.VISIBLE);
	}
	/**
	 * For -120000, the server text is shown and the reload layout's second child is hidden. Other
	 * codes pick the network or service message.
	 */
	private void showError(int code,LinearLayout clas,LinearLayout sort,String retMsg) {
		mImageV_toTop.setVisibility(View.INVISIBLE);
		clas.setClickable(true);
		sort.setClickable(true);
		mLoadV.setVisibility(View.INVISIBLE);
		mLinearL_reload.setVisibility(View.VISIBLE);
		mImageV_no_result.setVisibility(View.INVISIBLE);
		mLinearL_result.setVisibility(View.INVISIBLE);
		if (code == NETWORK_ERROR)
			mTextV_error.setText(R.string.connect_network_ex);
		else if(code == -120000){
			mTextV_error.setText(retMsg);
			mTextV_error.setClickable(false);
			mLinearL_reload.getChildAt(1).setVisibility(View.INVISIBLE);
		}else
			mTextV_error.setText(R.string.connect_service_ex);
	}
	/**
	 * Stops both spinners. The label shows the time stored by the previous reset, or a zero
	 * placeholder on the first run, and then the current time is saved for the next one.
	 */
	private void listViewReset() {
		mListV.stopRefresh();
		mListV.stopLoadMore();
		String time = Config.getStringPreferences(ctx, "nearly_fresh_time");
		mListV.setRefreshTime("".equalsIgnoreCase(time)?"0000-00-00 00:00":time);
		Config.setPreferences(ctx, "nearly_fresh_time", Utils.getDate());
	}
	/**
	 * Expects child 0 of the header layout to be the arrow image and child 1 the label. The popup
	 * lists categories, sort names or distances according to the layout id, and the background
	 * image stays visible until dismissal.
	 */
	private void showPopupWin(LinearLayout l,final ImageView iv_bg) {
		iv_bg.setVisibility(View.VISIBLE);
		final int lID = l.getId();
		final ImageView iv_triangle= (ImageView) l.getChildAt(0);
		final TextView tv = (TextView) l.getChildAt(1);
		final String str = tv.getText().toString().trim();
		View content = View.inflate(ctx,R.layout.popup_linearlayout, null);
		lv = (ListView) content.findViewById(R.id.lv);
		MyArrayAdapter adapter;
		if(lID == R.id.LinearL_class){
			adapter = new MyArrayAdapter(ctx, categrioies_arr, str);
		}else if(lID == R.id.LinearL_sort){
			adapter = new MyArrayAdapter(ctx, Global.sortName, str);
		}else{
			adapter = new MyArrayAdapter(ctx, Global.sortDistance, str);
		}
		lv.setAdapter(adapter);
		iv_triangle.setBackgroundResource(R.drawable.triangle_up);
		// The width is a third of the first display metric, for example 720 gives 240. The last
		// argument makes the popup focusable.
		final PopupWindow popUpWin = new PopupWindow(content,Utils.getDisplayMetrics(this)[0]/3, LinearLayout.LayoutParams.WRAP_CONTENT,true);
		// A transparent background, so the popup shows no frame of its own.
		popUpWin.setBackgroundDrawable(new ColorDrawable(0));
		popUpWin.setAnimationStyle(R.style.popupWindowAnim);
		popUpWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				iv_bg.setVisibility(View.GONE);
				iv_triangle.setBackgroundResource(R.drawable.triangle);
			}});
		popUpWin.showAsDropDown(l);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popUpWin.dismiss();
				if(lID == R.id.LinearL_class){
					// The chosen value is stored before the same-label check, so picking the
					// current label keeps the value and returns without a new search.
					classId = categroies.get(position).id;
					if (str.equals(categrioies_arr[position]))
						return;
					tv.setText(categrioies_arr[position]);
					// Each fixed category label sends its own analytics event; other labels send
					// none.
					if("精选".equals(categrioies_arr[position]))
						AnalyticUtil.onEvent(ctx, "NDeal_wellchosen", "NDeal_wellchosen");
					else if("美食".equals(categrioies_arr[position]))
						AnalyticUtil.onEvent(ctx, "NDeal_food", "NDeal_food");
					else if("电影".equals(categrioies_arr[position]))
						AnalyticUtil.onEvent(ctx, "NDeal_movie", "NDeal_movie");
					else if("娱乐".equals(categrioies_arr[position]))
						AnalyticUtil.onEvent(ctx, "NDeal_fun", "NDeal_fun");
					else if("生活".equals(categrioies_arr[position]))
						AnalyticUtil.onEvent(ctx, "NDeal_living", "NDeal_living");
					else if("旅游".equals(categrioies_arr[position]))
						AnalyticUtil.onEvent(ctx, "NDeal_travel", "NDeal_travel");
					else if("酒店".equals(categrioies_arr[position]))
						AnalyticUtil.onEvent(ctx, "NDeal_hotel", "NDeal_hotel");
					else if("商品".equals(categrioies_arr[position]))
						AnalyticUtil.onEvent(ctx, "NDeal_goods", "NDeal_goods");
					
					analytic_Values[2] = cityId;
					analytic_Values[3] = classId;
					AnalyticUtil.onEvents(ctx, "NDeal", analytic_Keys, analytic_Values);
				} else if (lID == R.id.LinearL_sort) {
					sortKey = Global.sortKeyId[position];
					if (str.equals(Global.sortName[position]))
						return;
					tv.setText(Global.sortName[position]);
					sort = Global.sortOrder[position];
				}else{
					distance = Global.sortDisNum[position];
					if (str.equals(Global.sortDistance[position]))
						return;
					tv.setText(Global.sortDistance[position]);
				}
					// Any changed filter restarts from page 1 on an emptied list. Replies come
					// back as the LOAD_MORE_DEALS type, so they are appended.
					isFirst = true;
					page = 1;
					allDeals.removeAll(allDeals);
					showLoading(mLinearL_class, mLinearL_sort);
					getDeals(cityId, classId, sortKey, sort, location, distance, page, pageSize, false, LOAD_MORE_DEALS);
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates.
		disableLocation();
	}

	/**
	 * Posts the search with the given filters. sortKey and sort are sent only when non-empty, and
	 * location needs at least two elements. The reply comes back on the handler, tagged with
	 * getType.
	 */
	private void getDeals(String cityId,String classId,String sortKey ,String sort ,String[] location, int distance, int page,int pageSize,boolean useCache,final int getType) {
		isLoading = true;
		StringBuffer url = new StringBuffer();
		url.append("http://mapi.shop.example/groupon/");
		url.append("search");
		HttpHandler http = new DataHttpHandler(ctx, 3, 0, false, useCache, (short)1);
		http.addPostParamete("clientId", ctx.getString(R.string.app_platform_id));
		http.addPostParamete("clientVer", ctx.getString(R.string.app_version_name));
		http.addPostParamete("version", ctx.getString(R.string.mapi_version));
		http.addPostParamete("cityId", cityId);
		http.addPostParamete("classId", classId);
		if(sortKey != null && !"".equals(sortKey)){
			http.addPostParamete("sortKey", sortKey);
		}
		if(sort != null && !"".equals(sort)){
			http.addPostParamete("sort", sort);
		}
		http.addPostParamete("lo", location[0]);
		http.addPostParamete("la", location[1]);
		http.addPostParamete("dist", String.valueOf(distance));
		http.addPostParamete("page", String.valueOf(page));
		http.addPostParamete("pageSize", String.valueOf(pageSize));
		http.setRequestUrl(url.toString());
		http.setHttpHandlerListener(new HttpHandlerStateListener() {
			public void setHttpResponseState(HttpHandler http, int state) {
			}
		});
		
		http.setHttpListener(new HttpConnectionListener() {
			public void downloadEnd(HttpHandler http, Object content) {
				// A null body means a server error if the network is up, and a network error if it
				// is not.
				if (content == null) {
					if (Utils.checkNetwork(ctx))
						handler.sendEmptyMessage(SERVER_ERROR);
					else
						handler.sendEmptyMessage(NETWORK_ERROR);
				} else {
					try {
						JSONObject jObj = new JSONObject(content.toString());
						Bundle bundle = new Bundle();
						ArrayList<SearchDealBean> temp = new ArrayList<SearchDealBean>();
						// For retCode "0", the list and the count come from retData, and
						// totalCount is overwritten by every such reply. A missing retData is
						// reported as NETWORK_ERROR. Unknown codes and JSON parse failures become
						// SERVER_ERROR.
						if ("0".equals(jObj.optString("retCode"))) {
							if (jObj.has("retData")) {
								temp =  (ArrayList<SearchDealBean>) JsonUtils.parseSearchDealList(jObj.optString("retData"));
								JSONObject jObj0 = new JSONObject(jObj.optString("retData"));
								totalCount = jObj0.getInt("count");
								bundle.putSerializable("list", temp);
								bundle.putInt("getType", getType);
								Message msg = handler.obtainMessage(RUTURN_DEALS,bundle);
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(NETWORK_ERROR);
							}
						} else if("-120000".equals(jObj.optString("retCode"))){
							 Message msg = handler.obtainMessage();
							 msg.what = -120000;
							 msg.obj = jObj.getString("retMsg");
							 handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(SERVER_ERROR);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				}
			}
		});
		http.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.screen_layout:
			((ActivityMain) getParent()).clickSlidingMenu();
			screen_layout.setVisibility(View.GONE);
			break;
		case R.id.ImageB_menu:
			((ActivityMain) getParent()).clickSlidingMenu();
			
			// The menu button toggles the overlay together with the menu.
			if(screen_layout.getVisibility() == View.GONE){
				screen_layout.setVisibility(View.VISIBLE);
			}else{
				screen_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.LinearL_class:
			// Filter popups open only while no search is in flight.
			if(!isLoading){
				AnalyticUtil.onEvent(ctx, "NDeal_classification", "NDeal_classification");
				showPopupWin(mLinearL_class, mImageV_bg);
			}
			break;
		case R.id.LinearL_distance:
			if(!isLoading){
				AnalyticUtil.onEvent(ctx, "NDeal_AScope", "NDeal_AScope");
				showPopupWin(mLinearL_distance, mImageV_bg);
			}
			break;
		case R.id.LinearL_sort:
			if(!isLoading){
				AnalyticUtil.onEvent(ctx, "NDeal_area", "NDeal_area");
				showPopupWin(mLinearL_sort, mImageV_bg);
			}
			break;
		case R.id.LinearL_reload:
			// Retries the current page with the current filters.
			showLoading(mLinearL_class, mLinearL_sort);
			getDeals(cityId, classId, sortKey, sort, location, distance, page, pageSize, false, LOAD_MORE_DEALS);
			break;
		case R.id.ImageV_toUp:
			// From far down, the list first jumps to row 5 so the smooth scroll is short. For
			// example, from row 40 it jumps to 5 and then glides to 0.
			if(mListV.getFirstVisiblePosition() > 5){
				mListV.setSelection(5);
			}
			mListV.smoothScrollToPosition(0);
			break;

		default:
			break;
		}
	}
}
