/*
 * Shows a paged, filterable list of group-buy deals for the current city inside a parent
 * ActivityMain. One Handler drives everything: MSG_GET_BASIC_DATA starts a chain (areas, then
 * categories, then the first page of deals), while MSG_INIT_EXISTS_DATA loads hot hotel cities and
 * builds the sort options. Three drop-down popups (category, area or hotel city, and sort) write
 * the shared filter fields (category, areaId, hotelId, sortKey, sort) and call reloadDeals, which
 * resets paging and asks for page 1. getDeals sends the HTTP request, and its listener turns the
 * reply into MSG_RETURN_DEALS or an error message. The handler then fills the list, moves the
 * paging counters and picks which of the loading, empty, error or list layouts is visible, while
 * isLoading blocks popups, refresh and load-more until a reply arrives.
 */
package com.raltelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.R;
import com.raltelio.adapter.CategoryAdapter;
import com.raltelio.adapter.DealViewListAdapter;
import com.raltelio.adapter.HotelAdapter;
import com.raltelio.adapter.SortAdapter;
import com.raltelio.basic.BasicDataUtils;
import com.raltelio.bean.AreasParseBean;
import com.raltelio.bean.BannersParseBean;
import com.raltelio.bean.CategoryBean;
import com.raltelio.bean.CityBean;
import com.raltelio.bean.DealBean;
import com.raltelio.bean.HotelHotCitiesBean;
import com.raltelio.data.Config;
import com.raltelio.data.Global;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.JsonUtils;
import com.raltelio.util.Utils;
import com.raltelio.view.MyListView;
import com.raltelio.view.MySideIndexView;
import com.raltelio.view.MySideIndexView.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The showBanner and hideBanner overrides near the end hook into ActivityBased. Every other method
 * here is private to this screen or called through the parent ActivityMain.
 */
public class Activity_TodayGroup extends ActivityBased {

	private static final String TAG = "Activity_TodayGroup";
	
	/**
	 * These message codes share the handler's switch with the R.string ids that BasicDataUtils
	 * replies arrive under, so they must stay distinct from those resource ids.
	 */
	private static final int MSG_GET_BASIC_DATA = 0;
	private static final int MSG_INIT_EXISTS_DATA = 1;
	private static final int MSG_LOAD_NEW_DEALS = 2;
	private static final int MSG_UPDATE_DEALS = 3;	//刷新团购
	/**
	 * MSG_RETURN_DEALS carries the parsed deal list in obj, and the request type
	 * (MSG_LOAD_NEW_DEALS or MSG_UPDATE_DEALS) in arg1.
	 */
	private static final int MSG_RETURN_DEALS = 4;
	private static final int MSG_NETWORK_EX = 5;
	private static final int MSG_SERVICE_EX = 6;
	/**
	 * Carries the server's retMsg text in obj so the handler can show it as a toast.
	 */
	private static final int ERROR_CODE_HINT = 7;

	/**
	 * Sent as classId by getDeals. Because "0" is not empty, a class filter is always posted, even
	 * before the user picks a category.
	 */
	private String category = "0";
	/**
	 * An empty sortKey, sort or hotelId makes getDeals leave that parameter out of the request.
	 */
	private String sortKey = "";
	private String sort = "";
	private String hotelId = "";
	
	/**
	 * Each mode keeps its own label, so switching between hotel and non-hotel categories restores
	 * the last area name or hotel city name on the area button.
	 */
	private String areaName = "";
	private String hotelName = "";
	
	/**
	 * Compared in onResume with Config's current city to detect a city switch made on another
	 * screen.
	 */
	private String cityName;
	private String cityId;
	/**
	 * Starts equal to cityId in MSG_GET_BASIC_DATA, so the first area filter covers the whole city
	 * until an area is chosen.
	 */
	private String areaId;
	private TextView area_name;
	private TextView sort_name;
	private TextView group_name;
	
	private MyListView deal_view_list;
	/**
	 * dealBeans and listDealsMap are kept in step. listDealsMap is the adapter's backing list, so
	 * it is only cleared and refilled in place; assigning a new list would leave the adapter
	 * showing the old one.
	 */
	private ArrayList<DealBean> dealBeans;
	private DealViewListAdapter dealViewListAdapter;
	private ArrayList<HashMap<String,Object>> listDealsMap;
	
	private RelativeLayout page_loading;
	private RelativeLayout group_deal_layout;
	private RelativeLayout no_groups_layout;
	private RelativeLayout screen_layout;
	private RelativeLayout deal_mode_small_img;
	
	private LinearLayout anim_point_layout;
	private LinearLayout ex_layout;
	private TextView ex_text;

    private RelativeLayout bannerGroupLayout;

    private ImageButton sliding_menu;
	private ImageButton menu_more;
	private ImageButton menu_search;
	
	private PopupWindow categoryGroupPop;
	private PopupWindow categoryAreaPop;
	private PopupWindow categorySortPop;
	private PopupWindow categoryHotelPop;
	private PopupWindow morePop;
	
	private ImageView pop_outside_bg;
	
	private RelativeLayout category_group;
	private RelativeLayout category_area;
	private RelativeLayout category_sort;
	
	private ImageView group_triangle;
	private ImageView area_triangle;
	private ImageView sort_triangle;
	
	private Animation listAnim;
	private Animation pagerAnim;
	
	private int screenWidth, screenHeight;

	private ArrayList<CategoryBean> categoryBeans;
	private ArrayList<HashMap<String,Object>> categoryMaps;
	private ArrayList<HashMap<String,Object>> subCategoryMaps;
	/**
	 * Committed parent index. clcCglvPosition is the parent last clicked in the open popup (whose
	 * children are showing), and curCglvsPosition is the committed child, with -1 meaning none.
	 */
	private int curCglvPosition = 0;//当前团购列表选中项
	private int clcCglvPosition = -1;//记录选中的团购父列表
	private int curCglvsPosition = -1;//记录选中的团购子列表
	
	private ListView cgListView;
	private ListView cgListViewSub;
	private CategoryAdapter cglvAdapter;
	private CategoryAdapter cglvsAdapter;
	
	private AreasParseBean areasBean;
	private ArrayList<AreasParseBean.AreaParseBean> areaBeans;
	private ArrayList<HashMap<String,Object>> areaMaps;
	private ArrayList<HashMap<String,Object>> subAreaMaps;
	/**
	 * Same three-index scheme as the category popup: committed parent, parent clicked in the
	 * popup, and committed child, where -1 means none.
	 */
	private int curAreaPosition = 0;//当前区域列表选中项
	private int clcAreaPosition = -1;//记录选中的区域父列表
	private int curAreaSubPosition = -1;//记录选中的区域子列表

	private ListView areaListView;
	private ListView areaListViewSub;
	private CategoryAdapter areaAdapter;
	private CategoryAdapter areaSubAdapter;
	
	private ListView sortListView;
	private SortAdapter sortAdapter;
	private ArrayList<HashMap<String,Object>> sortMaps;
	/**
	 * Index into sortMaps of the selected sort. It is also used to mark isSelect when getSortMaps
	 * rebuilds the list.
	 */
	private int curSortPosition = 0;
	
	private HotelHotCitiesBean hotelHotCitiesBean;
	private ArrayList<CityBean> hotelHotCities;
	private ArrayList<HashMap<String,Object>> hotelHotCitiyMaps;
	private ListView hotelListView;
	private HotelAdapter hotelAdapter;
	/**
	 * Index into hotelHotCitiyMaps. Index 0 is the "all cities" entry inserted at the front, so 0
	 * is the default.
	 */
	private int curHotelPosition = 0;
	
	private MySideIndexView letterListView;
	/**
	 * Maps a lower-case initial (or "#") to the first list index of that initial. The side index
	 * bar uses it to jump the hotel city list.
	 */
	private HashMap<String, Integer> alphaIndexer;
	
	private ImageView toTopImgBtn;
	
	/**
	 * The keys line up position by position with the values array, which is rebuilt before each
	 * "TDeal" analytics event.
	 */
	private String[] keys;
	private String[] values;

	/**
	 * Count of pages loaded so far. A load-more asks for page pageIndex+1, and a refresh asks for
	 * pageIndex*pageSize items in one page.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	private int pageSelected = 0;
	/**
	 * Set true before a request is posted and false when any reply or error is handled. While
	 * true, the popups, pull-to-refresh and load-more do nothing.
	 */
	private boolean isLoading = false;
	private boolean isHotel = false;
	
	/**
	 * Set by showBanner and cleared by hideBanner. The "more" menu uses it to decide whether its
	 * deal_mode item can re-show the banner.
	 */
	private boolean hasBanner = false;
	
	private String bannerId = "";
	
	private boolean touchToOpengMenu = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_group);
		
		// Utils.getDisplayMetrics returns {width, height}, the order this code assumes everywhere
		// it indexes [0] and [1].
		int[] wh = Utils.getDisplayMetrics(this);
		screenWidth = wh[0];
		screenHeight = wh[1];
		
		cityName = Config.getCurrentCity(Activity_TodayGroup.this);
		
		// These lists must exist before the queued messages run, because the handler cases clear
		// and refill them in place rather than replacing them.
		hotelHotCities = new ArrayList<CityBean>();
		areaBeans = new ArrayList<AreasParseBean.AreaParseBean>();
		areaMaps = new ArrayList<HashMap<String,Object>>();
		subAreaMaps = new ArrayList<HashMap<String,Object>>();
		categoryBeans = new ArrayList<CategoryBean>();
		categoryMaps = new ArrayList<HashMap<String,Object>>();
		subCategoryMaps = new ArrayList<HashMap<String,Object>>();

		page_loading = (RelativeLayout)findViewById(R.id.page_loading);
		group_deal_layout = (RelativeLayout)findViewById(R.id.group_deal_layout);
		no_groups_layout = (RelativeLayout)findViewById(R.id.no_groups_layout);
		screen_layout = (RelativeLayout)findViewById(R.id.screen_layout);

		ex_layout = (LinearLayout)findViewById(R.id.ex_layout);
		anim_point_layout = (LinearLayout)findViewById(R.id.banner_anim_point);

        bannerGroupLayout = (RelativeLayout)findViewById(R.id.list_banner_layout);
		
		// screen_layout is an overlay shown while the parent's sliding menu is open; tapping it
		// closes the menu.
		screen_layout.setOnClickListener(clickListener);
		
		//**********加载事件***********
		ex_layout.setOnClickListener(clickListener);
		
		group_name = (TextView)findViewById(R.id.group_name);
		group_name.setText(R.string.choiceness);
		area_name = (TextView)findViewById(R.id.area_name);
		areaName = getString(R.string.all_area);
		hotelName = getString(R.string.all_city);
		area_name.setText(areaName);
		sort_name = (TextView)findViewById(R.id.sort_name);
		sort_name.setText(R.string.default_sort);
		ex_text = (TextView)findViewById(R.id.ex_text);
		
		group_triangle = (ImageView)findViewById(R.id.group_triangle);
		area_triangle = (ImageView)findViewById(R.id.area_triangle);
		sort_triangle = (ImageView)findViewById(R.id.sort_triangle);
		
		pop_outside_bg = (ImageView)findViewById(R.id.pop_outside_bg);
		
		sliding_menu = (ImageButton)findViewById(R.id.sliding_menu);
		menu_more = (ImageButton)findViewById(R.id.menu_more);
		menu_search = (ImageButton)findViewById(R.id.menu_search);

		sliding_menu.setOnClickListener(clickListener);
		menu_more.setOnClickListener(clickListener);
		menu_search.setOnClickListener(clickListener);
		
		category_group = (RelativeLayout)findViewById(R.id.category_group);
		category_area = (RelativeLayout)findViewById(R.id.category_area);
		category_sort = (RelativeLayout)findViewById(R.id.category_sort);
		//********顶栏触发事件********//
		category_group.setOnClickListener(clickListener);
		category_area.setOnClickListener(clickListener);
		category_sort.setOnClickListener(clickListener);
		
		deal_mode_small_img = (RelativeLayout)findViewById(R.id.deal_mode_small_img);
		
		//********列表信息********
		dealBeans = new ArrayList<DealBean>();
		listDealsMap = new ArrayList<HashMap<String,Object>>();
		deal_view_list = (MyListView)findViewById(R.id.deal_view_list);
		// Load-more starts enabled and is switched off in MSG_RETURN_DEALS once a page comes back
		// shorter than 10 items.
		deal_view_list.setPullLoadEnable(true);
		deal_view_list.setMyListViewListener(myListViewListener);
		// The adapter keeps a reference to listDealsMap, so every later change to the deal list
		// goes through that same list followed by notifyDataSetChanged.
		dealViewListAdapter = new DealViewListAdapter(this, listDealsMap);
		deal_view_list.setAdapter(dealViewListAdapter);
		
		findViewById(R.id.list_banner_close_btn).setOnClickListener(clickListener);
		
		// The order here must match the values arrays built in the handler and in reloadDeals.
		keys = new String[]{"ChannelId","PlatformId","CityId","CateId","AdvertId"};
		
		// Both messages run after onCreate returns, in this order. The first starts the area,
		// category and deal chain; the second fetches hotel cities and builds sortMaps.
		handler.sendEmptyMessage(MSG_GET_BASIC_DATA);
		handler.sendEmptyMessage(MSG_INIT_EXISTS_DATA);

        // A first visible item above 1 shows the back-to-top button, and anything else hides it.
        // The button is created lazily on its first show.
        deal_view_list.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem > 1){
                    showToTopImg();
                }else{
                    hideToTopImg();
                }
            }
        });
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This screen is hosted by ActivityMain. The overlay is hidden if the parent's sliding
		// menu is no longer open, for example when it was closed from another screen.
		Activity parent = getParent();
		if(parent != null && parent instanceof ActivityMain){
			boolean isOpenMenu = ((ActivityMain)parent).isOpenMenu();
			if(!isOpenMenu){
				screen_layout.setVisibility(View.GONE);
			}
		}
		// When the current city changed while the screen was away, every filter, label, selection
		// index and paging counter is reset to its onCreate value. Then only MSG_GET_BASIC_DATA is
		// reposted, so the hotel cities and sortMaps built earlier are kept.
		if(!cityName.equalsIgnoreCase(Config.getCurrentCity(Activity_TodayGroup.this))){
			cityName = Config.getCurrentCity(Activity_TodayGroup.this);
			no_groups_layout.setVisibility(View.GONE);
			ex_layout.setVisibility(View.GONE);
			category_area.setVisibility(View.VISIBLE);
			group_deal_layout.setVisibility(View.GONE);
			page_loading.setVisibility(View.VISIBLE);
			areaName = getString(R.string.all_area);
			hotelName = getString(R.string.all_city);
			group_name.setText(R.string.choiceness);
			area_name.setText(areaName);
			area_name.setVisibility(View.VISIBLE);
			sort_name.setText(R.string.default_sort);
			deal_view_list.setSelection(0);
			dealBeans.removeAll(dealBeans);
			listDealsMap.removeAll(listDealsMap);
			
			category = "0";
			sortKey = "";
			sort = "";
			hotelId = "";
			
			pageIndex = 0;
			pageSize = 10;
			pageSelected = 0;
			isHotel = false;
			// isLoading is set here so the popups stay locked until the restarted chain's deal
			// reply or error clears it.
			isLoading = true;
			
			curSortPosition = 0;
			curHotelPosition = 0;
			curCglvPosition = 0;
			clcCglvPosition = -1;
			curCglvsPosition = -1;
			curAreaPosition = 0;
			clcAreaPosition = -1;
			curAreaSubPosition = -1;
			
			handler.sendEmptyMessage(MSG_GET_BASIC_DATA);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created with the default constructor during field initialisation on the main thread, so
	 * every message, including network replies that getDeals posts, is handled on the UI thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case MSG_GET_BASIC_DATA:
				// The current city id is read again each time, so a restart after a city switch
				// picks up the new id. areaId is reset to it to clear any area filter.
				cityId = Config.getCurrentCityId(Activity_TodayGroup.this)+"";
				areaId = cityId;
				HashMap<String,String> datas = new HashMap<String, String>();
				datas.put("cityId", cityId);
				// The reply arrives as a message whose what is R.string.base_area, handled by the
				// case below.
				BasicDataUtils.getBasicDataUtils(Activity_TodayGroup.this).getBasicData(R.string.base_area, handler, datas);	//获取区域信息
				
				values = new String[]{getString(R.string.app_channel),getString(R.string.app_platform_id),cityId,""+category,""+bannerId};
				AnalyticUtil.onEvents(Activity_TodayGroup.this,"TDeal", keys, values);

				break;

			// A null result leaves areaBeans empty, and the area button then returns without
			// opening its popup.
			case R.string.base_area:
				areasBean = (AreasParseBean)msg.obj;
				areaBeans.removeAll(areaBeans);
				areaMaps.removeAll(areaMaps);
				if(areasBean != null){
					areaBeans.addAll(areasBean.areas.values());
					areaMaps.addAll(getAreaMaps(areaBeans));
				}
				// Categories are requested only after areas arrive, because the category list
				// below is built from the ids in areasBean.cate.
				BasicDataUtils.getBasicDataUtils(Activity_TodayGroup.this).getBasicData(R.string.base_categories, handler, null);//获取分类信息
				break;
			
			// The category list follows the order of areasBean.cate, and each id is looked up in
			// the returned id-to-bean map. With no area data the list stays empty, so the category
			// popup cannot open.
			case R.string.base_categories:
				HashMap<String,CategoryBean> map = (HashMap<String,CategoryBean>)msg.obj;
				categoryBeans.removeAll(categoryBeans);
				if(areasBean != null){
					for (int i = 0; i < areasBean.cate.length; i++) {
						categoryBeans.add(map.get(areasBean.cate[i]+""));
					}
				}
				categoryMaps.removeAll(categoryMaps);
				categoryMaps.addAll(getCategoryMaps(categoryBeans,false));
				
				// This is the end of the startup chain. The first page is requested with the
				// default filters, as page pageIndex+1, which is 1.
				sendEmptyMessage(MSG_LOAD_NEW_DEALS);
				break;
				
			// The "#"-prefixed "all cities" entry is inserted at index 0. initAlpha indexes it
			// under "#", and the hotel click handler strips the "#" from the label.
			case R.string.base_hotel_hot_cities:
				if(msg.obj != null){
					hotelHotCitiesBean = (HotelHotCitiesBean)msg.obj;
					hotelHotCities.removeAll(hotelHotCities);
					hotelHotCities.addAll(hotelHotCitiesBean.cities);
					hotelHotCities.add(0,new CityBean("#"+getString(R.string.all_city),null));
					// Built from hotelHotCities with curHotelPosition marking the selected city.
					// The map list is what HotelAdapter shows.
					hotelHotCitiyMaps = new ArrayList<HashMap<String,Object>>(getHotelCityMaps());
					initAlpha(hotelHotCities);
				}
				break;
			
			case MSG_INIT_EXISTS_DATA:
				BasicDataUtils.getBasicDataUtils(Activity_TodayGroup.this).getBasicData(R.string.base_hotel_hot_cities, handler, null);
				// Whether location-based sort options are included depends on Config.getLotAndLat
				// at this moment. A later category change can rebuild the list once a location
				// exists.
				sortMaps = new ArrayList<HashMap<String,Object>>(getSortMaps());
				
				break;
			
			case MSG_LOAD_NEW_DEALS:
				// This call asks for the next page with the cache allowed. For example, after two
				// pages of 10, pageIndex is 2, so it requests page 3 with size 10.
				getDeals(Activity_TodayGroup.this, MSG_LOAD_NEW_DEALS, true,Config.getCurrentCityId(Activity_TodayGroup.this)+"", areaId,category,
						sort,sortKey,pageIndex+1,pageSize);
				break;
			
			case MSG_UPDATE_DEALS:
				// This call re-fetches everything already shown as a single page, bypassing the
				// cache. For example, pageIndex 3 asks for page 1 with size 30, so pageIndex stays
				// correct after the list is replaced.
				getDeals(Activity_TodayGroup.this, MSG_UPDATE_DEALS, false,Config.getCurrentCityId(Activity_TodayGroup.this)+"", areaId,category,
						sort,sortKey,1,pageIndex*pageSize);
				break;
				
			case MSG_RETURN_DEALS:
				// init_data is decided before any item is added. It is true for the first page
				// after startup, reloadDeals or onResume reset the list.
				boolean init_data = false;
				if(dealBeans.size() == 0){
					init_data = true;
				}
				ArrayList<DealBean> temp = (ArrayList<DealBean>)msg.obj;
				if(temp != null && temp.size() > 0){
					// Only a non-empty load-more advances pageIndex. A refresh clears both lists
					// and replaces them with the full re-fetched set.
					if(MSG_LOAD_NEW_DEALS == msg.arg1){
						pageIndex ++;
					}else if(MSG_UPDATE_DEALS == msg.arg1){
						listDealsMap.removeAll(listDealsMap);
						dealBeans.removeAll(dealBeans);
						hideToTopImg();
					}
					dealBeans.addAll(temp);
					listDealsMap.addAll(getDealMaps(temp));
					dealViewListAdapter.notifyDataSetChanged();
					
					if(init_data){
						deal_view_list.setSelection(0);
					}
					
					// A page shorter than 10, the default pageSize, is treated as the last one and
					// disables load-more. A full page enables it again.
					if(temp.size() < 10){
						deal_view_list.setPullLoadEnable(false);
					}else{
						deal_view_list.setPullLoadEnable(true);
					}
				}else{
					// An empty first page shows the no-deals layout and returns early, skipping
					// listViewReset. An empty later page only disables load-more and shows a
					// toast.
					if(init_data){
						page_loading.setVisibility(View.GONE);
						ex_layout.setVisibility(View.GONE);
						group_deal_layout.setVisibility(View.GONE);
						no_groups_layout.setVisibility(View.VISIBLE);
						
						isLoading = false;
						return;
					}else{
						deal_view_list.setPullLoadEnable(false);
						Utils.showToast(Activity_TodayGroup.this, R.string.no_more_deal);
					}
				}
				
				// Stops the pull-to-refresh and load-more indicators that MyListView started
				// before the request.
				listViewReset();
				
				page_loading.setVisibility(View.GONE);
				no_groups_layout.setVisibility(View.GONE);
				ex_layout.setVisibility(View.GONE);
				group_deal_layout.setVisibility(View.VISIBLE);
				
				isLoading = false;
				break;
				
			// With nothing shown yet, the error layout appears, and tapping it retries through
			// ex_layout's click. With deals already listed, they stay and only a toast appears.
			case MSG_NETWORK_EX:
				if(dealBeans.size() == 0){
					page_loading.setVisibility(View.GONE);
					group_deal_layout.setVisibility(View.GONE);
					no_groups_layout.setVisibility(View.GONE);
					ex_text.setText(R.string.connect_network_ex);
					ex_layout.setVisibility(View.VISIBLE);
				}else{
					listViewReset();
					Utils.showToast(Activity_TodayGroup.this, R.string.connect_network_ex);
				}
				isLoading = false;
				hideToTopImg();
				break;
			case MSG_SERVICE_EX:
				if(dealBeans.size() == 0){
					page_loading.setVisibility(View.GONE);
					group_deal_layout.setVisibility(View.GONE);
					no_groups_layout.setVisibility(View.GONE);
					ex_text.setText(R.string.connect_service_ex);
					ex_layout.setVisibility(View.VISIBLE);
				}else{
					listViewReset();
					Utils.showToast(Activity_TodayGroup.this, R.string.connect_service_ex);
				}
				isLoading = false;
				break;
				
			// Only shows the server's message. The same reply is still parsed by getDeals'
			// listener, which posts the deals or an error separately.
			case ERROR_CODE_HINT:
				if(msg.obj != null){
					Toast.makeText(Activity_TodayGroup.this, msg.obj.toString(), 1000).show();
				}
				hideToTopImg();
			}
		}
	};

	/**
	 * The label shows the time stored by the previous completed load, and then the current time is
	 * stored for the next one. An empty preference falls back to a fixed placeholder.
	 */
	private void listViewReset(){
		deal_view_list.stopRefresh();
		deal_view_list.stopLoadMore();
		String time = Config.getStringPreferences(Activity_TodayGroup.this, "refreshTime");
		deal_view_list.setRefreshTime("".equalsIgnoreCase(time)?"0000-00-00 00:00":time);
		Config.setPreferences(Activity_TodayGroup.this, "refreshTime", Utils.getDate());
	}

	/**
	 * Both callbacks set isLoading before posting, so a second gesture before the reply is
	 * ignored.
	 */
	MyListView.IMyListViewListener myListViewListener = new MyListView.IMyListViewListener(){

		@Override
		public void onRefresh() {
			if(!isLoading){
                isLoading = true;
                // A refresh re-fetches every loaded item at once through MSG_UPDATE_DEALS instead
                // of only page 1.
                handler.sendEmptyMessage(MSG_UPDATE_DEALS);	//实际为初始化数据
            }
		}

		@Override
		public void onLoadMore() {
			if(!isLoading){
                isLoading = true;
                handler.sendEmptyMessage(MSG_LOAD_NEW_DEALS);
            }
		}
	};

	/**
	 * Copies each bean into a map under the keys DealViewListAdapter reads. sortType captures the
	 * sort label current at conversion time.
	 */
	private ArrayList<HashMap<String,Object>> getDealMaps(ArrayList<DealBean> beans){
		ArrayList<HashMap<String,Object>> arrayList = new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < beans.size(); i++) {
			HashMap<String,Object> map = new HashMap<String, Object>();
			
			map.put("grouponId", beans.get(i).getGrouponId());
			map.put("grouponNameTip", beans.get(i).getGrouponNameTip());
			map.put("originalPrice", beans.get(i).getOriginalPrice());
			map.put("presentPrice", beans.get(i).getPresentPrice());
			map.put("discount", beans.get(i).getDiscount());
			map.put("totalSellCount", beans.get(i).getTotalSellCount());
			map.put("lowerLimit",beans.get(i).getLowerLimit());
			map.put("isSoldOut", beans.get(i).getIsSoldOut());
			map.put("dist", beans.get(i).getDist());
			map.put("img21", beans.get(i).getImg21());
			map.put("img32", beans.get(i).getImg32());
			map.put("img53", beans.get(i).getImg53());
			map.put("img", beans.get(i).getImg());
			map.put("sortType", sort_name.getText());
			
			arrayList.add(map);
		}
		return arrayList;
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The retry only works while no request is pending, and it reposts MSG_LOAD_NEW_DEALS
			// with the current filters and page counter.
			case R.id.ex_layout://重新加载
                if(!isLoading){
                    group_deal_layout.setVisibility(View.GONE);
                    no_groups_layout.setVisibility(View.GONE);
                    ex_layout.setVisibility(View.GONE);
                    page_loading.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(MSG_LOAD_NEW_DEALS);
                }
				break;
				
			case R.id.screen_layout:
				((ActivityMain)getParent()).clickSlidingMenu();
				screen_layout.setVisibility(View.GONE);
				break;
				
			case R.id.sliding_menu:
                // The overlay is toggled in step with the parent's sliding menu, so it covers this
                // screen only while the menu is open.
                AnalyticUtil.onEvent(Activity_TodayGroup.this,"LeftNavigation","LeftNavigation");
				((ActivityMain)getParent()).clickSlidingMenu();
				if(View.GONE == screen_layout.getVisibility()){
					screen_layout.setVisibility(View.VISIBLE);
				}else{
					screen_layout.setVisibility(View.GONE);
				}
				break;
				
			case R.id.menu_more:
                AnalyticUtil.onEvent(Activity_TodayGroup.this,"TDeal_more","TDeal_more");
				showMorePopView();
				break;
				
			case R.id.menu_search:
                AnalyticUtil.onEvent(Activity_TodayGroup.this,"TDeal_search","TDeal_search");
				// Navigation goes through the parent ActivityMain rather than a direct
				// startActivity.
				toOtherActivity(new Intent(Activity_TodayGroup.this, Activity_Search.class));
				break;

            case R.id.list_banner_close_btn:
                // Hiding the banner plays a dot animation toward the "more" button, where the
                // banner can be reopened.
                if (null != bannerGroupLayout && bannerGroupLayout.getVisibility() == View.VISIBLE) {
                    bannerGroupLayout.setVisibility(View.GONE);
                    showBannerPointAnim();
                }
                break;

			case R.id.category_group:
				// Opens only when no request is pending and categories have loaded. The triangle
				// flips up here, and the popup's dismiss listener flips it back and hides
				// pop_outside_bg.
				if(!isLoading){
                    if(categoryBeans.size() > 0){
                        showCategoryGroupPop();
                        AnalyticUtil.onEvent(Activity_TodayGroup.this,"TDeal_classification","TDeal_classification");
                        pop_outside_bg.setVisibility(View.VISIBLE);
                        group_triangle.setBackgroundResource(R.drawable.triangle_up);

                    }
                }
				break;
				
			case R.id.category_area:
				if(!isLoading){
                    // In hotel mode the button opens the hotel-city index popup, and otherwise the
                    // area popup. With no data it returns before logging analytics or showing the
                    // dim background.
                    if(isHotel){
                        if(hotelHotCities.size() > 0){
                            showCategoryHotelPop();

                        }else {
                            return;
                        }
                    }else {
                        if(areaBeans.size() > 0){
                            showCategoryAreaPop();
                        }else {
                            return;
                        }
                    }
                    AnalyticUtil.onEvent(Activity_TodayGroup.this,"TDeal_area","TDeal_area");
                    pop_outside_bg.setVisibility(View.VISIBLE);
                    area_triangle.setBackgroundResource(R.drawable.triangle_up);
                }
				break;
			case R.id.category_sort:
				if(!isLoading){
                    showCategorySortPop();
                    AnalyticUtil.onEvent(Activity_TodayGroup.this,"TDeal_sort","TDeal_sort");
                    pop_outside_bg.setVisibility(View.VISIBLE);
                    sort_triangle.setBackgroundResource(R.drawable.triangle_up);
                }
				break;	
			default:
				break;
			}
		}
	};
	
	View.OnClickListener moreClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The popup is dismissed before the action runs. The try block covers any failure
			// while dismissing.
			try{
				morePop.dismiss();
			}catch(Exception e){}
			
			switch (v.getId()) {
			case R.id.deal_mode:
                AnalyticUtil.onEvent(Activity_TodayGroup.this,"More_activities","More_activities");
                // This item re-shows a banner that was closed. With no banner at all it only shows
                // a hint.
                if(hasBanner){
                    if(null != bannerGroupLayout && bannerGroupLayout.getVisibility() == View.GONE){
                        bannerGroupLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    Toast.makeText(Activity_TodayGroup.this, R.string.no_cheap_hint, Toast.LENGTH_SHORT).show();
                }
				break;
			case R.id.more_refresh:
                AnalyticUtil.onEvent(Activity_TodayGroup.this,"TDeal_more_city","TDeal_more_city");
				// Picking another city there changes Config's current city, which onResume detects
				// to reset and reload this screen.
				toOtherActivity(new Intent(Activity_TodayGroup.this, Activity_SwitchCity.class));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * A new popup is inflated on every open. The deal_mode item and its divider are hidden while
	 * the banner is already visible, because it would have nothing to do.
	 */
	private void showMorePopView(){
		View more_layout = getLayoutInflater().inflate(R.layout.pop_more_layout, null);
		ImageView view = (ImageView)more_layout.findViewById(R.id.mode_icon);
		TextView view1 = (TextView)more_layout.findViewById(R.id.mode_title);

        if(null != bannerGroupLayout && bannerGroupLayout.getVisibility() == View.VISIBLE){
            more_layout.findViewById(R.id.mid_line_1).setVisibility(View.GONE);
            more_layout.findViewById(R.id.deal_mode).setVisibility(View.GONE);
        }
		
		more_layout.findViewById(R.id.deal_mode).setOnClickListener(moreClickListener);
		more_layout.findViewById(R.id.more_refresh).setOnClickListener(moreClickListener);
		
		Drawable drawable = getResources().getDrawable(R.drawable.pop_view_bg);
		
		morePop = new PopupWindow(Activity_TodayGroup.this);
		morePop.setWidth(LayoutParams.WRAP_CONTENT);
		morePop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable combined with focusable and outside-touchable lets a tap outside
		// dismiss the popup.
		morePop.setBackgroundDrawable(drawable);
		morePop.setContentView(more_layout);
		morePop.setAnimationStyle(R.style.MorePopAnimation);
		morePop.setFocusable(true);
		morePop.setOutsideTouchable(true);
		morePop.showAsDropDown(menu_more);
	}
	
	/**
	 * Uses the no-location arrays when no coordinates are stored. The three arrays are indexed
	 * together, so they must have equal length, and the entry at curSortPosition gets isSelect
	 * true.
	 */
	private ArrayList<HashMap<String,Object>> getSortMaps(){
		ArrayList<HashMap<String,Object>> arrayList = new ArrayList<HashMap<String,Object>>();
		String[] sortName = Global.sortName;
		String[] sortKeyId = Global.sortKeyId;
		String[] sortOrder = Global.sortOrder;
		if("".equalsIgnoreCase(Config.getLotAndLat(Activity_TodayGroup.this))){//没有经纬度信息
			sortName = Global.sortName_noLoc;
			sortKeyId = Global.sortKeyId_noLoc;
			sortOrder = Global.sortOrder_noLoc;
		}
		for (int i = 0; i < sortName.length; i++) {
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("sortName", sortName[i]);
			map.put("sortKeyId", sortKeyId[i]);
			map.put("sortOrder", sortOrder[i]);
			map.put("isSelect", curSortPosition == i);
			arrayList.add(map);
		}
		return arrayList;
	}

	/**
	 * A null actual city id becomes "", so choosing the "all cities" entry leaves hotelId empty
	 * and getDeals then sends no customClass.
	 */
	private ArrayList<HashMap<String,Object>> getHotelCityMaps(){
		ArrayList<HashMap<String,Object>> arrayList = new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < hotelHotCities.size(); i++) {
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("cn_name", hotelHotCities.get(i).getCityCnName());
			map.put("city_id", hotelHotCities.get(i).getActualCityId() != null ? (hotelHotCities.get(i).getActualCityId()+""):"");
			map.put("isSelect", curHotelPosition == i);
			arrayList.add(map);
		}
		return arrayList;
	}
	
	/**
	 * Records the first index of each run of equal initials in list order. For example, initials
	 * #, b, b, c give {#:0, b:1, c:3}. The list must be grouped by initial, because a later run of
	 * the same initial overwrites the earlier index.
	 */
	private void initAlpha(ArrayList<CityBean> list) {
		alphaIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < list.size(); i++)
		{
			String currentStr = Utils.getAlpha(this, list.get(i).getCityCnName());
			String previewStr = (i - 1) >= 0 ? Utils.getAlpha(this, list.get(i-1).getCityCnName()) : "";
			if (!previewStr.equals(currentStr))
			{
				if (list.get(i).getCityCnName().startsWith("#"))
				{
					alphaIndexer.put("#", i);
				}
				else {
					String name = Utils.getAlpha(this, list.get(i).getCityCnName());
					alphaIndexer.put(name, i);
				}
			}

		}
	}
	
	OnTouchingLetterChangedListener letterChangedListener = new OnTouchingLetterChangedListener() {
		
		@Override
		public void onTouchingLetterChanged(String s) {
			// The touched letter is lower-cased to match the keys stored by initAlpha. Letters
			// with no city are ignored.
			if (alphaIndexer.get(s.toLowerCase()) != null)
			{
				int position = alphaIndexer.get(s.toLowerCase());
				hotelListView.setSelection(position);
			}
		}
	};
	
	/**
	 * Views, adapter and popup are created fresh on each open and reuse hotelHotCitiyMaps, so
	 * selection flags carry over. The list is restored to the selected city.
	 */
	private void showCategoryHotelPop(){
		View CategoryHotel = getLayoutInflater().inflate(R.layout.pop_category_hotel, null);
		letterListView = (MySideIndexView)CategoryHotel.findViewById(R.id.hotel_LetterListView);
		letterListView.setOnTouchingLetterChangedListener(letterChangedListener);
		hotelListView = (ListView)CategoryHotel.findViewById(R.id.hotel_list_view);
		LayoutParams layoutParams = hotelListView.getLayoutParams();
		// The list is given the full screen width from Utils.getDisplayMetrics.
		layoutParams.width = Utils.getDisplayMetrics(this)[0];
		hotelAdapter = new HotelAdapter(this, hotelHotCitiyMaps);
		hotelListView.setAdapter(hotelAdapter);
		hotelListView.setOnItemClickListener(hotelItemClickListener);
		hotelListView.setSelection(curHotelPosition);
		
		Drawable drawable = getResources().getDrawable(R.drawable.pop_category_bg);
		
		categoryHotelPop = new PopupWindow(Activity_TodayGroup.this);
		categoryHotelPop.setWidth(LayoutParams.MATCH_PARENT);
		categoryHotelPop.setHeight(LayoutParams.MATCH_PARENT);
		categoryHotelPop.setBackgroundDrawable(drawable);
		categoryHotelPop.setContentView(CategoryHotel);
		categoryHotelPop.setAnimationStyle(R.style.MorePopAnimation);
		categoryHotelPop.setFocusable(true);
		categoryHotelPop.setOutsideTouchable(true);
		RelativeLayout v = (RelativeLayout)findViewById(R.id.category_area);
		categoryHotelPop.showAsDropDown(v);
		
		categoryHotelPop.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {
				area_triangle.setBackgroundResource(R.drawable.triangle);
				pop_outside_bg.setVisibility(View.GONE);
			}
		});
	}
	
	private void showCategorySortPop(){
		View CategorySort = getLayoutInflater().inflate(R.layout.pop_category, null);
		sortListView = (ListView)CategorySort.findViewById(R.id.category_list);
		LayoutParams layoutParams = sortListView.getLayoutParams();
		// The sort list takes a third of the screen width, for example 360 px on a 1080 px wide
		// screen.
		layoutParams.width = Utils.getDisplayMetrics(this)[0] / 3;
		sortAdapter = new SortAdapter(this, sortMaps);
		sortListView.setAdapter(sortAdapter);
		sortListView.setOnItemClickListener(sortItemClickListener);
		sortListView.setSelection(curSortPosition);
		
		Drawable drawable = getResources().getDrawable(R.drawable.pop_category_bg);
		
		categorySortPop = new PopupWindow(Activity_TodayGroup.this);
		categorySortPop.setWidth(LayoutParams.WRAP_CONTENT);
		categorySortPop.setHeight(LayoutParams.WRAP_CONTENT);
		categorySortPop.setBackgroundDrawable(drawable);
		categorySortPop.setContentView(CategorySort);
		categorySortPop.setAnimationStyle(R.style.MorePopAnimation);
		categorySortPop.setFocusable(true);
		categorySortPop.setOutsideTouchable(true);
		LinearLayout v = (LinearLayout)findViewById(R.id.sort_layout);
		categorySortPop.showAsDropDown(v);
		
		categorySortPop.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {
				sort_triangle.setBackgroundResource(R.drawable.triangle);
				pop_outside_bg.setVisibility(View.GONE);
			}
		});
	}
	
	OnItemClickListener hotelItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The old entry's flag is cleared before the new one is set, so exactly one entry
			// stays marked even when the same row is tapped again.
			hotelHotCitiyMaps.get(curHotelPosition).put("isSelect", false);
			hotelHotCitiyMaps.get(position).put("isSelect", true);
			curHotelPosition = position;
			hotelId = String.valueOf(hotelHotCitiyMaps.get(position).get("city_id"));
			
			// Deals reload only when the label changes. hotelId is updated either way, and the
			// next request uses it.
			String nextName = String.valueOf(hotelHotCitiyMaps.get(position).get("cn_name")).replaceAll("#", "");
			if(!nextName.equalsIgnoreCase(area_name.getText().toString())){
				area_name.setText(nextName);
				hotelName = nextName;
				
				reloadDeals();
			}
			
			try{
				categoryHotelPop.dismiss();
			}catch(Exception e){}
		}
	};
	
	OnItemClickListener sortItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			sortMaps.get(curSortPosition).put("isSelect", false);
			sortMaps.get(position).put("isSelect", true);
			curSortPosition = position;
			// The sort key and order are stored before the label check, so they update even when
			// the visible name stays the same.
			sortKey = String.valueOf(sortMaps.get(position).get("sortKeyId"));
			sort = String.valueOf(sortMaps.get(position).get("sortOrder"));
			
			String nextName = String.valueOf(sortMaps.get(position).get("sortName"));
			
			// Analytics fire on every pick, including re-picking the current sort.
			setSortAnalytic(sortKey, sort, nextName);
			
			if(!nextName.equalsIgnoreCase(sort_name.getText().toString())){
				sort_name.setText(nextName);
				
				reloadDeals();
			}
			
			try{
				categorySortPop.dismiss();
			}catch(Exception e){}
		}
	};
	
	OnItemClickListener cglvItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// This highlight only shows which parent was tapped. The committed isSelect flag and
			// curCglvPosition change only when a leaf is chosen.
			cglvAdapter.setSelectPosition(position);
			cglvAdapter.notifyDataSetChanged();
			
			clcCglvPosition = position;
			
			// A parent with children only opens its sub list and leaves the popup open. A parent
			// with no children is committed as the filter right away.
			if(Integer.valueOf(String.valueOf(categoryMaps.get(position).get("subNum"))) > 0){//1级分类
				subCategoryMaps.removeAll(subCategoryMaps);
				subCategoryMaps.addAll(getCategoryMaps(categoryBeans.get(position).category,true));
				cglvsAdapter.notifyDataSetChanged();
				
				cgListViewSub.setVisibility(View.VISIBLE);
			}else{
				categoryMaps.get(curCglvPosition).put("isSelect", false);
				categoryMaps.get(position).put("isSelect", true);
				curCglvPosition = position;
				
				category = String.valueOf(categoryMaps.get(position).get("id"));
				String nextName = String.valueOf(categoryMaps.get(position).get("name"));
				
				// The mode is decided by comparing the category id with ids kept in string
				// resources.
				isHotel = getString(R.string.hotel_id).equalsIgnoreCase(category);
				
				if(isHotel){
					area_name.setText(hotelName);
				}else{
					area_name.setText(areaName);
				}
				
				// For these two categories the area button is hidden, and getDeals then sends
				// neither areaId nor customClass.
				if(getString(R.string.travel_id).equalsIgnoreCase(category) || getString(R.string.product_id).equalsIgnoreCase(category)){
					category_area.setVisibility(View.GONE);
				}else{
					category_area.setVisibility(View.VISIBLE);
				}
				
				if(!nextName.equalsIgnoreCase(group_name.getText().toString())){
					if(getString(R.string.product_id).equalsIgnoreCase(category) || getString(R.string.travel_id).equalsIgnoreCase(category)){
						// When sortMaps has 9 entries, the last one (index 8) is dropped for these
						// categories. If it was selected, the selection falls back to entry 0,
						// along with its key, order and label.
						if(9 == sortMaps.size()){
							sortMaps.remove(8);
							if(8 == curSortPosition){
								curSortPosition = 0;
								sortMaps.get(curSortPosition).put("isSelect", true);
								sortKey = String.valueOf(sortMaps.get(curSortPosition).get("sortKeyId"));
								sort = String.valueOf(sortMaps.get(curSortPosition).get("sortOrder"));
								sort_name.setText(String.valueOf(sortMaps.get(curSortPosition).get("sortName")));
							}
						}
					}else{
						// For other categories the full list is rebuilt when coordinates exist and
						// an entry was dropped. curSortPosition is kept, so the same index stays
						// marked.
						if(!"".equalsIgnoreCase(Config.getLotAndLat(Activity_TodayGroup.this)) && sortMaps.size() < 9){
							sortMaps = new ArrayList<HashMap<String,Object>>(getSortMaps());
						}
					}
					group_name.setText(nextName);

					reloadDeals();
				}
				
				try{
					categoryGroupPop.dismiss();
				}catch(Exception e){}
			}
		}
	};
	
	OnItemClickListener cglvsItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Choosing a child commits the parent that was clicked, replacing the previously
			// committed parent.
			categoryMaps.get(curCglvPosition).put("isSelect", false);
			categoryMaps.get(clcCglvPosition).put("isSelect", true);
			curCglvPosition = clcCglvPosition;
			
			// The earlier child index may belong to another parent's shorter list, so it is
			// cleared only when it is still in range.
			if(-1 != curCglvsPosition && curCglvsPosition < subCategoryMaps.size()){
				subCategoryMaps.get(curCglvsPosition).put("isSelect", false);
			}
			subCategoryMaps.get(position).put("isSelect", true);
			curCglvsPosition = position;
			
			category = String.valueOf(subCategoryMaps.get(position).get("id"));
			String pId = String.valueOf(categoryMaps.get(clcCglvPosition).get("id"));
			String pName = String.valueOf(categoryMaps.get(clcCglvPosition).get("name"));
			String name = String.valueOf(subCategoryMaps.get(position).get("name"));
			
			// Hotel and area-visibility checks use the parent's id, while the request's classId
			// uses the child's id.
			isHotel = getString(R.string.hotel_id).equalsIgnoreCase(pId);
			
			if(isHotel){
				area_name.setText(hotelName);
			}else{
				area_name.setText(areaName);
			}
			
			if(getString(R.string.travel_id).equalsIgnoreCase(pId) || getString(R.string.product_id).equalsIgnoreCase(pId)){
				category_area.setVisibility(View.GONE);
			}else{
				category_area.setVisibility(View.VISIBLE);
			}
			
			// The "all" child shows the parent's name on the category button instead of its own.
			if(getString(R.string.class_all).equalsIgnoreCase(name)){//选中所有分类
				name = pName;
			}
			
			if(!name.equalsIgnoreCase(group_name.getText().toString())){
				if(getString(R.string.product_id).equalsIgnoreCase(pId) || getString(R.string.travel_id).equalsIgnoreCase(pId)){
					if(9 == sortMaps.size()){
						sortMaps.remove(8);
						if(8 == curSortPosition){
							curSortPosition = 0;
							sortMaps.get(curSortPosition).put("isSelect", true);
							sortKey = String.valueOf(sortMaps.get(curSortPosition).get("sortKeyId"));
							sort = String.valueOf(sortMaps.get(curSortPosition).get("sortOrder"));
							sort_name.setText(String.valueOf(sortMaps.get(curSortPosition).get("sortName")));
						}
						
					}
				}else{
					if(sortMaps.size() < 9 && !"".equalsIgnoreCase(Config.getLotAndLat(Activity_TodayGroup.this))){
						sortMaps = new ArrayList<HashMap<String,Object>>(getSortMaps());
					}
				}
				group_name.setText(name);
				
				reloadDeals();
			}
			
			try{
				categoryGroupPop.dismiss();
			}catch(Exception e){}
		}
	};
	
	/**
	 * Maps each known key and order pair to its own analytics event. A key not listed logs the
	 * default event, while a listed key with a different order logs nothing.
	 */
	public void setSortAnalytic(String sortKey,String sortorder,String sortName){
        if("100002".equalsIgnoreCase(sortKey)){
            if("desc".equalsIgnoreCase(sortorder)){
                AnalyticUtil.onEvent(Activity_TodayGroup.this,"TDeal_sort_High","TDeal_sort_High");

            }else if("asc".equalsIgnoreCase(sortorder)){
                AnalyticUtil.onEvent(Activity_TodayGroup.this,"TDeal_sort_Low","TDeal_sort_Low");
            }
        }else if("100004".equalsIgnoreCase(sortKey)){
            if("asc".equalsIgnoreCase(sortorder)){
                AnalyticUtil.onEvent(Activity_TodayGroup.this,"TDeal_sort_Near","TDeal_sort_Near");
            }
        }else if("100001".equalsIgnoreCase(sortKey)){
            if("desc".equalsIgnoreCase(sortorder)){
                AnalyticUtil.onEvent(Activity_TodayGroup.this,"TDeal_sort_Buy","TDeal_sort_Buy");
            }
        }else if("100003".equalsIgnoreCase(sortKey)){
            if("asc".equalsIgnoreCase(sortorder)){
                AnalyticUtil.onEvent(Activity_TodayGroup.this,"TDeal_sort_sale","TDeal_sort_sale");
            }
        }else if("90000".equalsIgnoreCase(sortKey)){
            if("desc".equalsIgnoreCase(sortorder)){
                AnalyticUtil.onEvent(Activity_TodayGroup.this,"TDeal_sort_new","TDeal_sort_new");
            }
        }else{
            AnalyticUtil.onEvent(Activity_TodayGroup.this,"TDeal_sort_default","TDeal_sort_default");
        }
	}

	/**
	 * Top-level entries get subNum equal to their child count, with the first entry selected.
	 * Children always get subNum 0, so they never expand, and a child is marked only when the
	 * committed parent is the one clicked and its index equals curCglvsPosition.
	 */
	private ArrayList<HashMap<String,Object>> getCategoryMaps(ArrayList<CategoryBean> mBeans,boolean isSub){
		ArrayList<CategoryBean> beans = new ArrayList<CategoryBean>(mBeans);
		ArrayList<HashMap<String,Object>> arrayList = new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < beans.size(); i++) {
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("id", beans.get(i).id);
			map.put("name", beans.get(i).name);
			map.put("type", beans.get(i).type);
			map.put("sort", beans.get(i).sort);
			map.put("parentId", beans.get(i).parentId);
			map.put("count", beans.get(i).count);
			map.put("subNum", isSub ? 0 : beans.get(i).category.size());
			boolean isSelect;
			if(!isSub){
				isSelect = (0 == i);
			}else{
				isSelect = (curCglvPosition == clcCglvPosition) ? (curCglvsPosition == i) : false;
			}
			map.put("isSelect", isSelect);
			arrayList.add(map);
		}
		return arrayList;
	}
	
	/**
	 * The first area is marked selected by default. This matches curAreaPosition 0 after startup
	 * or a reset.
	 */
	private ArrayList<HashMap<String,Object>> getAreaMaps(ArrayList<AreasParseBean.AreaParseBean> beans){
		ArrayList<HashMap<String,Object>> arrayList = new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < beans.size(); i++) {
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("id", beans.get(i).id);
			map.put("name", beans.get(i).name);
			map.put("subNum", beans.get(i).businesses.size());
			map.put("isSelect", (0 == i));
			arrayList.add(map);
		}
		return arrayList;
	}
	
	/**
	 * The business collection is copied to a list so it can be indexed. Child order follows the
	 * collection's iteration order, and curAreaSubPosition refers to that order.
	 */
	private ArrayList<HashMap<String,Object>> getAreaSubMaps(Collection<AreasParseBean.BusinessParse> beans){
		ArrayList<AreasParseBean.BusinessParse> temp = new ArrayList<AreasParseBean.BusinessParse>(beans);
		ArrayList<HashMap<String,Object>> arrayList = new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < temp.size(); i++) {
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("id", temp.get(i).id);
			map.put("name", temp.get(i).name);
			map.put("subNum", 0);
			boolean isSelect;
			isSelect = (curAreaPosition == clcAreaPosition) ? (curAreaSubPosition == i) : false;
			map.put("isSelect", isSelect);
			arrayList.add(map);
		}
		return arrayList;
	}
	
	/**
	 * The parent list gets half the screen width minus 15 px. When the committed parent has
	 * children, its sub list is rebuilt only if another parent was clicked last, so reopening
	 * after browsing parent 3 without choosing restores parent 1's children.
	 */
	private void showCategoryGroupPop(){
		View CategoryGroup = getLayoutInflater().inflate(R.layout.pop_category, null);
		cgListView = (ListView)CategoryGroup.findViewById(R.id.category_list);
		LayoutParams layoutParams = cgListView.getLayoutParams();
		layoutParams.width = Utils.getDisplayMetrics(this)[0] / 2 - 15;
		cglvAdapter = new CategoryAdapter(this, categoryMaps);
		cgListView.setAdapter(cglvAdapter);
		cgListView.setOnItemClickListener(cglvItemClickListener);
		cgListView.setSelection(curCglvPosition);
		
		cgListViewSub = (ListView)CategoryGroup.findViewById(R.id.category_list_sub);
		cglvsAdapter = new CategoryAdapter(this, subCategoryMaps);
		cgListViewSub.setAdapter(cglvsAdapter);
		cgListViewSub.setOnItemClickListener(cglvsItemClickListener);
		if(categoryMaps.size() > 0){
			boolean isSelect = Boolean.valueOf(String.valueOf(categoryMaps.get(curCglvPosition).get("isSelect")));
			if(isSelect){
				if(Integer.valueOf(String.valueOf(categoryMaps.get(curCglvPosition).get("subNum"))) > 0){
					if(curCglvPosition != clcCglvPosition){
						clcCglvPosition = curCglvPosition;
						subCategoryMaps.removeAll(subCategoryMaps);
						subCategoryMaps.addAll(getCategoryMaps(categoryBeans.get(curCglvPosition).category,true));
						cglvsAdapter.notifyDataSetChanged();
					}
					cgListViewSub.setVisibility(View.VISIBLE);
					cgListViewSub.setSelection(curCglvsPosition);
				}
			}
		}
		
		Drawable drawable = getResources().getDrawable(R.drawable.pop_category_bg);
		
		categoryGroupPop = new PopupWindow(Activity_TodayGroup.this);
		categoryGroupPop.setWidth(LayoutParams.WRAP_CONTENT);
		// The popup height is two thirds of the screen height, for example 1280 px on a 1920 px
		// screen.
		categoryGroupPop.setHeight(Utils.getDisplayMetrics(this)[1]*2/3);
		categoryGroupPop.setBackgroundDrawable(drawable);
		categoryGroupPop.setContentView(CategoryGroup);
		categoryGroupPop.setAnimationStyle(R.style.MorePopAnimation);
		categoryGroupPop.setFocusable(true);
		categoryGroupPop.setOutsideTouchable(true);
		LinearLayout v = (LinearLayout)findViewById(R.id.category);
		categoryGroupPop.showAsDropDown(v);
		
		categoryGroupPop.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {
				group_triangle.setBackgroundResource(R.drawable.triangle);
				pop_outside_bg.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * The area popup mirrors the category popup, with the same widths, height and rule for
	 * restoring the sub list. It is filled from areaMaps, subAreaMaps and the businesses of the
	 * committed area.
	 */
	private void showCategoryAreaPop(){
		View CategoryArea = getLayoutInflater().inflate(R.layout.pop_category, null);
		areaListView = (ListView)CategoryArea.findViewById(R.id.category_list);
		LayoutParams layoutParams = areaListView.getLayoutParams();
		layoutParams.width = Utils.getDisplayMetrics(this)[0] / 2 - 15;
		areaAdapter = new CategoryAdapter(this, areaMaps);
		areaListView.setAdapter(areaAdapter);
		areaListView.setOnItemClickListener(areaItemClickListener);
		areaListView.setSelection(curAreaPosition);
		
		areaListViewSub = (ListView)CategoryArea.findViewById(R.id.category_list_sub);
		areaSubAdapter = new CategoryAdapter(this, subAreaMaps);
		areaListViewSub.setAdapter(areaSubAdapter);
		areaListViewSub.setOnItemClickListener(areaSubItemClickListener);
		if(areaMaps.size() > 0){
			boolean isSelect = Boolean.valueOf(String.valueOf(areaMaps.get(curAreaPosition).get("isSelect")));
			if(isSelect){
				if(Integer.valueOf(String.valueOf(areaMaps.get(curAreaPosition).get("subNum"))) > 0){
					if(curAreaPosition != clcAreaPosition){
						clcAreaPosition = curAreaPosition;
						subAreaMaps.removeAll(subAreaMaps);
						subAreaMaps.addAll(getAreaSubMaps(areaBeans.get(curAreaPosition).businesses.values()));
						areaSubAdapter.notifyDataSetChanged();
					}
					areaListViewSub.setVisibility(View.VISIBLE);
					areaListViewSub.setSelection(curAreaSubPosition);
				}
			}
		}
		
		Drawable drawable = getResources().getDrawable(R.drawable.pop_category_bg);
		
		categoryAreaPop = new PopupWindow(Activity_TodayGroup.this);
		categoryAreaPop.setWidth(LayoutParams.WRAP_CONTENT);
		categoryAreaPop.setHeight(Utils.getDisplayMetrics(this)[1]*2/3);
		categoryAreaPop.setBackgroundDrawable(drawable);
		categoryAreaPop.setContentView(CategoryArea);
		categoryAreaPop.setAnimationStyle(R.style.MorePopAnimation);
		categoryAreaPop.setFocusable(true);
		categoryAreaPop.setOutsideTouchable(true);
		LinearLayout v = (LinearLayout)findViewById(R.id.category);
		categoryAreaPop.showAsDropDown(v);
		
		categoryAreaPop.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {
				area_triangle.setBackgroundResource(R.drawable.triangle);
				pop_outside_bg.setVisibility(View.GONE);
			}
		});
	}

	OnItemClickListener areaItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			areaAdapter.setSelectPosition(position);
			areaAdapter.notifyDataSetChanged();

			clcAreaPosition = position;

			// An area with businesses only opens its sub list. An area with none becomes areaId
			// immediately and reloads deals if its label differs.
			if(Integer.valueOf(String.valueOf(areaMaps.get(position).get("subNum"))) > 0){//区域二级
				subAreaMaps.removeAll(subAreaMaps);
				subAreaMaps.addAll(getAreaSubMaps(areaBeans.get(position).businesses.values()));
				areaSubAdapter.notifyDataSetChanged();
				
				areaListViewSub.setVisibility(View.VISIBLE);
			}else{
				areaMaps.get(curAreaPosition).put("isSelect", false);
				areaMaps.get(position).put("isSelect", true);
				curAreaPosition = position;
				
				areaId = String.valueOf(areaMaps.get(position).get("id"));
				String nextName = String.valueOf(areaMaps.get(position).get("name"));
				if(!nextName.equalsIgnoreCase(area_name.getText().toString())){
					area_name.setText(nextName);
					areaName = nextName;
					
					reloadDeals();
				}

                try{
                    categoryAreaPop.dismiss();
                }catch(Exception e){}
			}

		}
	};
	
	OnItemClickListener areaSubItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Choosing a business commits the area that was clicked as the selected parent, then
			// marks the business. The earlier child index is cleared only when it is still in
			// range.
			areaMaps.get(curAreaPosition).put("isSelect", false);
			areaMaps.get(clcAreaPosition).put("isSelect", true);
			curAreaPosition = clcAreaPosition;
			
			if(-1 != curAreaSubPosition && curAreaSubPosition < subAreaMaps.size()){
				subAreaMaps.get(curAreaSubPosition).put("isSelect", false);
			}
			subAreaMaps.get(position).put("isSelect", true);
			curAreaSubPosition = position;
			
			areaId = String.valueOf(subAreaMaps.get(position).get("id"));
			
			String name = String.valueOf(subAreaMaps.get(position).get("name"));
			// The "all" business shows the area's name. areaId still takes the chosen entry's own
			// id.
			if(getString(R.string.class_all).equalsIgnoreCase(name)){//选中所有子区域
				name = String.valueOf(areaMaps.get(clcAreaPosition).get("name"));
			}
			if(!name.equalsIgnoreCase(area_name.getText().toString())){
				area_name.setText(name);
				areaName = name;
				
				reloadDeals();
			}
			
			try{
				categoryAreaPop.dismiss();
			}catch(Exception e){}
		}
	};
	
	/**
	 * Clearing dealBeans before posting makes MSG_RETURN_DEALS treat the reply as a first page.
	 * The list then starts at the top, or the no-deals layout shows for an empty result.
	 */
	private void reloadDeals(){
		hideToTopImg();
		
		//********加载事件********
		no_groups_layout.setVisibility(View.GONE);
		ex_layout.setVisibility(View.GONE);
		group_deal_layout.setVisibility(View.GONE);
		page_loading.setVisibility(View.VISIBLE);
		
		deal_view_list.setSelection(0);
		dealBeans.removeAll(dealBeans);
		listDealsMap.removeAll(listDealsMap);
		// Paging restarts from zero, so the posted MSG_LOAD_NEW_DEALS asks for page 1.
		pageIndex = 0;
		pageSize = 10;
		pageSelected = 0;
		isLoading = true;
		handler.sendEmptyMessage(MSG_LOAD_NEW_DEALS);

		values = new String[]{getString(R.string.app_channel),getString(R.string.app_platform_id),cityId,""+category,""+bannerId};
		AnalyticUtil.onEvents(Activity_TodayGroup.this,"TDeal", keys, values);
	}

	/**
	 * The parameters category, areaId, sort and sortKey shadow fields of the same names. The
	 * area-button visibility, isHotel and hotelId are still read from fields, so they must be
	 * current before calling.
	 */
	public void getDeals(final Context context,final int type,boolean useCache,String cityId,String areaId,String category,
			String sort,String sortKey,int pageIndex,int pageSize){
		StringBuffer url = new StringBuffer();
		url.append("http://mapi.deals.example/groupon/").append("search");
		HttpHandler http = new DataHttpHandler(context, 3, 0, true, useCache, (short)1);
		http.addPostParamete("clientId", context.getString(R.string.app_platform_id));
		http.addPostParamete("clientVer", context.getString(R.string.app_version_name));
		http.addPostParamete("version", context.getString(R.string.mapi_version));
		if(cityId != null && !"".equalsIgnoreCase(cityId))
			http.addPostParamete("cityId", cityId);
		// Area filters are sent only while the area button is visible. Hotel mode sends hotelId as
		// customClass, and other modes send areaId.
		if(category_area.getVisibility() == View.VISIBLE){
			if(isHotel){
				if(hotelId != null && !"".equalsIgnoreCase(hotelId))
					http.addPostParamete("customClass", hotelId);
			}else{
				if(areaId != null && !"".equalsIgnoreCase(areaId))
					http.addPostParamete("areaId", areaId);
			}	
		}
		if(category != null && !"".equalsIgnoreCase(category))
			http.addPostParamete("classId", category);
		if(sortKey != null && !"".equalsIgnoreCase(sortKey))
			http.addPostParamete("sortKey", sortKey);
		if(sort != null && !"".equalsIgnoreCase(sort))
			http.addPostParamete("sort", sort);
		http.addPostParamete("page", pageIndex+"");
		http.addPostParamete("pageSize", pageSize+"");
		// The distance sort adds coordinates only when a request location exists and the area
		// button is visible. The stored string is split on "|", and its first part is sent as lo,
		// its second as la.
		if("100004".equalsIgnoreCase(sortKey) && !"".equalsIgnoreCase(Config.getRequestLotAndLat(context)) && category_area.getVisibility() == View.VISIBLE){//距离
			String[] location = Config.getRequestLotAndLat(context).split("\\|");
			http.addPostParamete("lo", location[0]);
			http.addPostParamete("la", location[1]);
			http.addPostParamete("dist", "100000");
		}

		http.setRequestUrl(url.toString());
		http.setHttpHandlerListener(new HttpHandlerStateListener() {

			@Override
			public void setHttpResponseState(HttpHandler http, int responseState) {

			}
		});
		http.setHttpListener(new HttpConnectionListener() {

			@Override
			public void downloadEnd(HttpHandler http, Object object) {

				// With no response body, Utils.checkNetwork tells a service error apart from a
				// network error.
				if(object == null){
					if(Utils.checkNetwork(context)){
						handler.sendEmptyMessage(MSG_SERVICE_EX);
					}else{
						handler.sendEmptyMessage(MSG_NETWORK_EX);
					}
				}else{
					try {
						JSONObject jObj = new JSONObject(object.toString());
						// The server time is stored whenever the reply includes it, before any
						// error handling.
						if(jObj.has("time")){
							Long curSrvTime = jObj.getLong("time");
							Config.setCurTime(Activity_TodayGroup.this,curSrvTime);
						}

						// This code only queues a toast. Parsing continues, so deals in the same
						// reply are still shown.
						if(jObj.has("retCode") && "-120000".equals(jObj.getString("retCode"))){
							Message msg = new Message();
							msg.what = ERROR_CODE_HINT;
							msg.obj = jObj.getString("retMsg");
							handler.sendMessage(msg);
						}

						ArrayList<DealBean> deals = new ArrayList<DealBean>();
						if(jObj.has("retData")){
                            JSONArray mjObj =jObj.getJSONObject("retData").getJSONArray("list");
                            deals = (ArrayList<DealBean>) JsonUtils.parseDealList(mjObj.toString());
                            // arg1 carries the request type so MSG_RETURN_DEALS can tell a
                            // load-more from a refresh. A reply without retData is reported as a
                            // network error.
                            Message msg = handler.obtainMessage(MSG_RETURN_DEALS,deals);
                            msg.arg1 = type;
                            msg.sendToTarget();
                        }else{
                            handler.sendEmptyMessage(MSG_NETWORK_EX);
                        }
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed reply is classed by connectivity in the same way as an empty
						// one.
						if(Utils.checkNetwork(context)){
							handler.sendEmptyMessage(MSG_SERVICE_EX);
						}else{
							handler.sendEmptyMessage(MSG_NETWORK_EX);
						}
					}
				}
			}
		});
		http.execute();
	}
	
	/**
	 * This requires the parent activity to be ActivityMain, because the cast is unconditional.
	 */
	public void toOtherActivity(Intent intent) {
        ((ActivityMain)getParent()).toOtherActivity(intent);
	}

    @Override
    public void showBanner(BannersParseBean.BannerBean bannerBean) {
        // The id is kept for the "TDeal" analytics values. The layout is shown only on the first
        // banner after none, because later calls just update the id.
        bannerId = bannerBean.id;

        if(!hasBanner){
            hasBanner = true;
            findViewById(R.id.list_banner_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideBanner() {
        super.hideBanner();

        // Clearing hasBanner makes the "more" menu's deal_mode item show a hint instead of the
        // banner.
        hasBanner = false;
        findViewById(R.id.list_banner_layout).setVisibility(View.GONE);
    }

    /**
     * Plays the hide animation and hides the banner layout only once it ends, then runs the dot
     * animation.
     */
    private void hideBannerAnim(){
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.hide_banner_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bannerGroupLayout.setVisibility(View.GONE);
                showBannerPointAnim();
            }
        });

        bannerGroupLayout.startAnimation(animation);
    }

    private void showBannerPointAnim(){
        // The dot moves right and up from its own position. For example, a 1080 px screen with a
        // 140x100 more button gives w = 540 - 280/7 = 500 and h = -50 - 4 = -54.
        int w = (int) ((Utils.getDisplayMetrics(this)[0] / 2) -  ((menu_more.getWidth() * 2)/7));
        int h = -(menu_more.getHeight() / 2) -4;
        anim_point_layout.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(
                0, w,
                0, h
        );
        // It moves over one second, slowing down through the decelerate interpolator, and is
        // hidden when it ends.
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                anim_point_layout.setVisibility(View.GONE);
            }
        });
        set.addAnimation(animation);

        set.setInterpolator(new DecelerateInterpolator());

        anim_point_layout.startAnimation(set);
    }

    private void showToTopImg(){

        // The button is built only once, pinned to the container's bottom-right with margins of
        // twice content_margin_outside. Later calls only make it visible.
        if(toTopImgBtn == null){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.container_layout);

            toTopImgBtn = new ImageView(Activity_TodayGroup.this);
            toTopImgBtn.setImageResource(R.drawable.to_top_icon);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            // Passing -1, the value of RelativeLayout.TRUE, turns the alignment rule on.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
            int outside = (int)getResources().getDimension(R.dimen.content_margin_outside);

            params.setMargins(0,0,outside*2,outside*2);

            layout.addView(toTopImgBtn,params);

            toTopImgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticUtil.onEvent(Activity_TodayGroup.this,"Back_top","Back_top");
                    try{
                        // The list first jumps near the top and then scrolls smoothly the rest of
                        // the way to position 0. Each step has its own try block, so a failure in
                        // one does not skip the other.
                        deal_view_list.setSelection(0+2);
                    }catch (Exception e){}
                    try{
                        deal_view_list.smoothScrollToPosition(0);
                    }catch (Exception e){}

                }
            });
        }else{
            toTopImgBtn.setVisibility(View.VISIBLE);
        }
    }

    private void hideToTopImg(){
        // Before the first show the button does not exist yet, so there is nothing to hide.
        if(null != toTopImgBtn){
            toTopImgBtn.setVisibility(View.GONE);
        }
    }
}
