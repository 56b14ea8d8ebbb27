/*
 * Shows a city's group-buying deals as a paged list. Requests to the search endpoint run through
 * an HttpHandler, and their callback reports back only by posting messages to the handler. The
 * handler, on the activity's own thread, updates the deal lists, the adapter and which of the
 * loading, empty, error or list layouts is visible. Pull-to-refresh and load-more requests are
 * gated by isLoading, which each result or error message clears. The banner panel opens and closes
 * with flings and scrolling, and menu and navigation actions go through the parent, which must be
 * an ActivityMain.
 */
package com.raltelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.R;
import com.raltelio.adapter.GroupMainAdapter;
import com.raltelio.banner.BannersViewPagerView;
import com.raltelio.bean.BannersParseBean;
import com.raltelio.bean.DealBean;
import com.raltelio.data.Config;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.JsonUtils;
import com.raltelio.util.Utils;
import com.raltelio.view.MyListView;
import com.raltelio.view.MyPanel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_GroupMain extends ActivityBased{

	/**
	 * Message codes for the handler: 1 and 2 start a request, 3 delivers parsed deals, 4 and 5
	 * report network or server failure, and 6 shows a server hint message.
	 */
	private final static int MSG_LOAD_NEW_DEALS = 1;
	
	private final static int MSG_UPDATE_DEALS = 2;
	
	private final static int MSG_RETURN_DEALS = 3;
	
	private final static int MSG_NETWORK_EX = 4;
	
	private final static int MSG_SERVICE_EX = 5;
	
	private final static int ERROR_CODE_HINT =6;
	
	//显示当前城市的名称
	private TextView city_name;
	
	/**
	 * Request filters sent with every search; empty strings are left out of the request, while the
	 * default category "0" is still sent as classId.
	 */
	private String category = "0";
	private String sortKey = "";
	private String sort = "";
	/**
	 * Counts the pages appended so far; only a non-empty load-more result raises it, and a city
	 * change resets it to 0.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	
	private RelativeLayout page_loading;
	private RelativeLayout no_groups_layout;
	
	//侧滑效果中的遮盖层
	private RelativeLayout screen_layout;
	//异常布局
	private LinearLayout ex_layout;
	//异常布局上的文本
	private TextView ex_text;
	//列表view
	private MyListView deal_view_list;
	
	//显示列表用的数据集合
	private ArrayList<DealBean> dealBeans;
	/**
	 * Holds the adapter's rows; every appended batch adds its deals plus one empty map before and
	 * one after, so it grows by temp.size()+2 per batch.
	 */
	private ArrayList<HashMap<String, Object>> listDealsMap;

	private String cityName;
	
	private GroupMainAdapter groupMainAdapter;

	//首页幻灯片view
	private BannersViewPagerView bannersView;

	private MyPanel myPanel;

	/**
	 * The default Handler binds to the looper of the thread that builds the activity, so every
	 * view change below runs there even though the HTTP callback only posts messages.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case Activity_GroupMain.MSG_LOAD_NEW_DEALS:
				// Load-more asks for the next page with caching allowed; with pageIndex 2 and
				// pageSize 10 it requests page 3 with 10 rows, and the reply comes back tagged
				// type 1.
				getDeals(Activity_GroupMain.this,1, true, 
						Config.getCurrentCityId(Activity_GroupMain.this)+"", 
						Config.getCurrentCityId(Activity_GroupMain.this)+"",
						category,
						sort,
						sortKey, 
						pageIndex+1, 
						pageSize);
				
			break;
			case Activity_GroupMain.MSG_UPDATE_DEALS:
				
				// Refresh re-fetches everything shown so far as one uncached page: with pageIndex
				// 3 and pageSize 10 it requests page 1 with 30 rows, and the reply is tagged type
				// 2 so it replaces the list.
				getDeals(Activity_GroupMain.this,2, false, 
						Config.getCurrentCityId(Activity_GroupMain.this)+"",
						Config.getCurrentCityId(Activity_GroupMain.this)+"",
						category,
						sort,
						sortKey, 1, 
						pageIndex*pageSize);
			break;
			case Activity_GroupMain.ERROR_CODE_HINT:
				if(msg.obj!=null){
					// The server's message arrives in msg.obj; isLoading is left alone because the
					// same reply still goes on to send a result or error message.
					Toast.makeText(Activity_GroupMain.this, msg.obj.toString(), 1000).show();
				}
				hideToTopImg();
			break;
			case Activity_GroupMain.MSG_RETURN_DEALS:
				// Checked before the new deals are added, so it tells whether this is the first
				// data the list shows.
				boolean init_data = false;
				if(dealBeans.size()==0) init_data = true;
				
				ArrayList<DealBean> temp = (ArrayList<DealBean>) msg.obj;
				if(temp!=null&&temp.size()>0){
					// Type 1 appends and moves to the next page; type 2 first clears both lists,
					// because the refresh reply already holds every page.
					if(1==msg.arg1){
						pageIndex++;
					}else if(2==msg.arg1){
						listDealsMap.removeAll(listDealsMap);
						dealBeans.removeAll(dealBeans);
						hideToTopImg();
					}
					dealBeans.addAll(temp);
					listDealsMap.addAll(getDealMaps(temp));
					groupMainAdapter.notifyDataSetChanged();
					if(init_data){ 
						deal_view_list.setSelection(0);
					}
				}else{
					// An empty reply with nothing shown yet switches to the no-deals layout and
					// leaves the case early, skipping the list reset below; an empty reply after
					// earlier pages turns off load-more instead.
					if(init_data){
						page_loading.setVisibility(View.GONE);
						ex_layout.setVisibility(View.GONE);
						myPanel.setVisibility(View.GONE);
						no_groups_layout.setVisibility(View.VISIBLE);
						isLoading = false;
						break;
					}else{
						//已经加载了所有内容！
						deal_view_list.setPullLoadEnable(false);
						Utils.showToast(Activity_GroupMain.this,R.string.no_more_deal);
					}
					
				}
				// Both the non-empty path and the empty load-more path end here, stopping the
				// list's refresh and load-more indicators and showing the list panel.
				listViewReset();
				page_loading.setVisibility(View.GONE);
				no_groups_layout.setVisibility(View.GONE);
				ex_layout.setVisibility(View.GONE);
				myPanel.setVisibility(View.VISIBLE);
				isLoading = false;
			break;
			case Activity_GroupMain.MSG_NETWORK_EX:
				//数据为空的加载异常处理
				if(dealBeans.size()==0){
					// With nothing loaded yet, the error layout replaces the list and its tap
					// triggers a retry; otherwise the list is kept, its indicators stop and only a
					// toast is shown.
					page_loading.setVisibility(View.GONE);
					myPanel.setVisibility(View.GONE);
					no_groups_layout.setVisibility(View.GONE);
					ex_text.setText(R.string.connect_network_ex);
					ex_layout.setVisibility(View.VISIBLE);
				}else{
					listViewReset();

					Utils.showToast(Activity_GroupMain.this,R.string.connect_network_ex);
				}

				isLoading = false;
				hideToTopImg();
				break;
			case	Activity_GroupMain.MSG_SERVICE_EX:
				if(dealBeans.size()==0){
					page_loading.setVisibility(View.GONE);
					myPanel.setVisibility(View.GONE);
					no_groups_layout.setVisibility(View.GONE);
					ex_text.setText(R.string.connect_service_ex);
					ex_layout.setVisibility(View.VISIBLE);
				}else{
					listViewReset();

					Utils.showToast(Activity_GroupMain.this,R.string.connect_service_ex);
				}

				isLoading = false;
				break;
			}
		}
	};
	
	/**
	 * Set by the list listener, the city change and the error-layout retry before a request, and
	 * cleared by each result or error message, so only one request runs at a time.
	 */
	private boolean isLoading = false;
	MyListView.IMyListViewListener myListViewListener = new MyListView.IMyListViewListener() {

	    @Override
	    public void onRefresh() {
	    	
	    	// Pull-to-refresh is ignored while a request is running, which keeps a refresh from
	    	// racing a load-more and corrupting pageIndex.
	    	if(!isLoading){
	    		isLoading = true;
	    		handler.sendEmptyMessage(MSG_UPDATE_DEALS);
	    	}
	    }

	    @Override
	    public void onLoadMore() {
	    	if(!isLoading){
	    		isLoading = true;
	    		handler.sendEmptyMessage(MSG_LOAD_NEW_DEALS);
	    	}
	    	
	    }

		@Override
		public void onScrollChanged(float l, float t, float oldl, float oldt) {
			// A negative change in t closes the banner panel, but only when it is visible, a
			// banner is shown and it is open.
			if (t - oldt < 0) {
				if (myPanel.getVisibility() == View.VISIBLE && hasBanner && myPanel.isOpen()) {
					myPanel.setOpen(false, true);
				}
			}
		}
	};
	
	private ImageView toTopImgBtn;
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The back-to-top button appears once the first visible row is past position 1, which
			// covers the empty header row and the first deal.
			if(firstVisibleItem > 1) {
				showToTopImg();
			} else {
				hideToTopImg();
			}
		}
	};
	
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_main);
		cityName=Config.getCurrentCity(this);
		city_name = (TextView) findViewById(R.id.city_name);
		city_name.setText(cityName);

		findViewById(R.id.sliding_menu).setOnClickListener(clickListener);
		findViewById(R.id.city_layout).setOnClickListener(clickListener);
		findViewById(R.id.search_layout).setOnClickListener(clickListener);
		//view初始化
		page_loading = (RelativeLayout) findViewById(R.id.page_loading);
		no_groups_layout = (RelativeLayout) findViewById(R.id.no_groups_layout);
		screen_layout = (RelativeLayout) findViewById(R.id.screen_layout);
		ex_layout = (LinearLayout) findViewById(R.id.ex_layout);
		screen_layout.setOnClickListener(clickListener);
		ex_layout.setOnClickListener(clickListener);
		ex_text = (TextView) findViewById(R.id.ex_text);

		bannersView = (BannersViewPagerView) findViewById(R.id.list_banner_view);

		dealBeans = new ArrayList<DealBean>();
		listDealsMap = new ArrayList<HashMap<String,Object>>();
		deal_view_list = (MyListView) findViewById(R.id.deal_view_list);
		// Load-more stays off here; the empty-end path turns it off again once the server has no
		// more deals.
		deal_view_list.setPullLoadEnable(false);
		
		deal_view_list.setMyListViewListener(myListViewListener);
		deal_view_list.setOnScrollListener(onScrollListener);
		
		groupMainAdapter = new GroupMainAdapter(this,listDealsMap);
		deal_view_list.setAdapter(groupMainAdapter);
		
		myPanel = (MyPanel) findViewById(R.id.slidingDrawer);
		
		// The first load starts as soon as the views are wired up; the page_loading layout stays
		// visible until a result or error message hides it.
		handler.sendEmptyMessage(MSG_LOAD_NEW_DEALS);
		
	}
	 
	 @Override
		protected void onNewIntent(Intent intent) {
		}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The dimming overlay is hidden on return unless the parent still reports its menu as
		// open.
		Activity parentActivity = getParent();
		if (parentActivity != null) {
			if (parentActivity instanceof ActivityMain) {
				boolean isOpenMenu = ((ActivityMain) parentActivity).isOpenMenu();
				if (!isOpenMenu) {
					screen_layout.setVisibility(View.GONE);
				}
			}
		}
		
		// A different current city discards all loaded deals and filters and starts a fresh load;
		// isLoading is set here directly because no list listener is involved.
		if(!cityName.equalsIgnoreCase(Config.getCurrentCity(this))){
			cityName = Config.getCurrentCity(this);
			city_name.setText(cityName);
			no_groups_layout.setVisibility(View.GONE);
			ex_layout.setVisibility(View.GONE);
			myPanel.setVisibility(View.GONE);
			page_loading.setVisibility(View.VISIBLE);
			
			deal_view_list.setSelection(0); //listView滚动到顶部
			dealBeans.removeAll(dealBeans);
			listDealsMap.removeAll(listDealsMap);
			category = "0";
			sortKey = "";
			sort = "";
			pageIndex = 0;
			pageSize = 10;
			isLoading = true;
			//异步加载
			handler.sendEmptyMessage(MSG_LOAD_NEW_DEALS);
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Records that the tutorial has run whenever this screen is destroyed.
		Config.setTutorialHasLaunched(this, true);
	}
	
	/**
	 * 数据加载成功后，执行扫尾工作
	 */
	private void listViewReset(){
		deal_view_list.stopRefresh();
		deal_view_list.stopLoadMore();
		// The label shows the previously stored refresh time, or a zero placeholder when none is
		// stored, and only then stores the current date, so the next reset shows this one.
		String time = Config.getStringPreferences(Activity_GroupMain.this, "refreshTime");
		deal_view_list.setRefreshTime(("".equalsIgnoreCase(time) ? "0000-00-00 00:00" : time));
		deal_view_list.clearAnimation();
		Config.setPreferences(this, "refreshTime", Utils.getDate());
	}
	
	/**
	 * 将团购的单子信息添加到listview中
	 * @param beans
	 * @return
	 */
	private ArrayList<HashMap<String,Object>> getDealMaps(ArrayList<DealBean> beans){
		ArrayList<HashMap<String,Object>> arrayList = new ArrayList<HashMap<String,Object>>();
		
		// Copies each bean's fields into a map under the keys handed to GroupMainAdapter, keeping
		// the order of beans.
		for(int i=0;i<beans.size();i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("grouponId", beans.get(i).getGrouponId());
			map.put("grouponNameTip", beans.get(i).getGrouponNameTip());
			map.put("originalPrice", beans.get(i).getOriginalPrice());
			map.put("presentPrice", beans.get(i).getPresentPrice());
			map.put("discount", beans.get(i).getDiscount());
			map.put("totalSellCount", beans.get(i).getTotalSellCount());
			map.put("lowerLimit", beans.get(i).getLowerLimit());
			map.put("isSoldOut", beans.get(i).getIsSoldOut());
			map.put("dist", beans.get(i).getDist());
			map.put("img21", beans.get(i).getImg21());
			map.put("img32", beans.get(i).getImg32());
			map.put("img53", beans.get(i).getImg53());
			map.put("img", beans.get(i).getImg());

			arrayList.add(map);
		}

		//在列表首尾各添加一个空元素
		arrayList.add(new HashMap<String, Object>());
		// The empty head is inserted at index 0 after the tail is appended, so the result is
		// always beans.size()+2 long, even for an empty input.
		arrayList.add(0, new HashMap<String, Object>());
		
		return arrayList;
	}
	
	/**
	 * Builds and runs one POST search request; the reply reaches the UI only through the handler,
	 * with type copied into arg1 so MSG_RETURN_DEALS knows whether to append or replace.
	 */
	public void getDeals(final Context context,final int type,boolean useCache,String cityId,
			String areaId, String category, String sort, String sortKey, int pageIndex,int pageSize){
		StringBuffer url = new StringBuffer();
		url.append("http://mapi.deals.example/groupon/");
		url.append("search");

		HttpHandler http = new DataHttpHandler(context,
				3,
				0,
				true, useCache,(short) 1);
		
		http.addPostParamete("clientId", context.getString(R.string.app_platform_id));
		http.addPostParamete("clientVer", context.getString(R.string.app_version_name));
		http.addPostParamete("version", context.getString(R.string.mapi_version));
		
		// Null or empty filters are left out of the request entirely rather than sent blank.
		if(cityId!=null&&!"".equalsIgnoreCase(cityId))
			http.addPostParamete("cityId", cityId);
		if(areaId!=null&&!"".equalsIgnoreCase(areaId))
			http.addPostParamete("areaId", areaId);
		if(category!=null&&!"".equalsIgnoreCase(category))
			http.addPostParamete("classId", category);
		if(sortKey!=null&&!"".equalsIgnoreCase(sortKey))
			http.addPostParamete("sortKey", sortKey);
		if(sort!=null&&!"".equalsIgnoreCase(sort))
			http.addPostParamete("sort", sort);

		// Paging values are always sent, even when pageSize works out to 0 during a refresh with
		// pageIndex 0.
		http.addPostParamete("page", pageIndex+"");
		http.addPostParamete("pageSize", pageSize+"");

		http.setRequestUrl(url.toString());
		/**
		 * 网络请求
		 */
		
		http.setHttpHandlerListener(new HttpHandlerStateListener() {
			
			@Override
			public void setHttpResponseState(HttpHandler http, int state) {
			}
		});
		/**
		 * 网络数据返回
		 */
		http.setHttpListener(new HttpConnectionListener() {
			
			@Override
			public void downloadEnd(HttpHandler http, Object data) {
				// A missing body counts as a server failure when a network is available, and as a
				// network failure otherwise.
				if(data==null){
					if(Utils.checkNetwork(context))
						handler.sendEmptyMessage(MSG_SERVICE_EX);
					else
						handler.sendEmptyMessage(MSG_NETWORK_EX);
				}else
					try {
						JSONObject jObj = new JSONObject(data.toString());
						// The server time, when present, is stored through Config.setCurTime
						// before the reply is checked any further.
						if(jObj.has("time")){
							Long curSrvTime = jObj.getLong("time");
							Config.setCurTime(Activity_GroupMain.this, curSrvTime);
						}

	        			// Only retCode "-120000" triggers the hint toast, and the reply is still
	        			// parsed afterwards.
	        			if(jObj.has("retCode") && "-120000".equals(jObj.getString("retCode"))){
							Message msg = new Message();
							msg.what = ERROR_CODE_HINT;
							msg.obj = jObj.getString("retMsg");
							
							handler.sendMessage(msg);	
						}
	        			ArrayList<DealBean> deals = new ArrayList<DealBean>();
						// Deals are read from retData.list; a reply without retData is reported as
						// a network failure and leaves the list unchanged.
						if(jObj.has("retData")){
							JSONArray mjObj = jObj.getJSONObject("retData").getJSONArray("list");
							deals = (ArrayList<DealBean>) JsonUtils.parseDealList(mjObj.toString());
							Message msg = handler.obtainMessage(MSG_RETURN_DEALS,deals);
							msg.arg1 = type;
							msg.sendToTarget();
						}else{
							handler.sendEmptyMessage(MSG_NETWORK_EX);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed reply is routed the same way as a missing body, by checking
						// the network state.
						if(Utils.checkNetwork(context))
							handler.sendEmptyMessage(MSG_SERVICE_EX);
						else
							handler.sendEmptyMessage(MSG_NETWORK_EX);
					}
			}
		});
		http.execute();
	}

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sliding_menu: {
					AnalyticUtil.onEvent(Activity_GroupMain.this, "LeftNavigation",
							"LeftNavigation");
                    ((ActivityMain) getParent()).clickSlidingMenu();
                    // The overlay mirrors the parent's menu: it is shown while the menu is open
                    // and hidden when it closes, and a tap on it closes the menu.
                    if (View.GONE == screen_layout.getVisibility()) {
                        screen_layout.setVisibility(View.VISIBLE);
                    } else {
                        screen_layout.setVisibility(View.GONE);
                    }
                    break;
                }
                case R.id.search_layout: {
					//全局搜索
					AnalyticUtil.onEvent(Activity_GroupMain.this, "TDeal_search",
							"TDeal_search");
                    toOtherActivity(new Intent(Activity_GroupMain.this,
                            Activity_Search.class));
                    break;
                }
                case R.id.screen_layout: {
                    ((ActivityMain) getParent()).clickSlidingMenu();
                    screen_layout.setVisibility(View.GONE);
                    break;
                }
                case R.id.ex_layout: {
                    // Retrying from the error layout is ignored while a request is running, and it
                    // puts the full-screen loading layout back before reloading.
                    if (!isLoading) {
                        myPanel.setVisibility(View.GONE);
                        no_groups_layout.setVisibility(View.GONE);
                        ex_layout.setVisibility(View.GONE);
                        page_loading.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(MSG_LOAD_NEW_DEALS);
                    }
                    break;
                }
                case R.id.city_layout: {

					AnalyticUtil.onEvent(Activity_GroupMain.this, "MDeal_city",
							"MDeal_city");

                    toOtherActivity(new Intent(Activity_GroupMain.this,
                            Activity_SwitchCity.class));
                    break;
                }
            }
        }
    };

	/**
	 * Navigation goes through the parent, so this activity must be hosted inside ActivityMain.
	 */
	public void toOtherActivity(Intent intent) {
        ((ActivityMain) getParent()).toOtherActivity(intent);
	}

	/**
	 * True while a banner is showing; the panel gestures and scroll closing act only when it is
	 * set.
	 */
	private boolean hasBanner = false;
	/**
	 * 显示幻灯片
	 */
	public void showBanner(BannersParseBean.BannerBean banner) {
		// Only the first call after a hide shows the banner view and opens the panel; later calls
		// change nothing.
		if(!hasBanner){
			hasBanner = true;
			bannersView.setVisibility(View.VISIBLE);

			myPanel.setOpen(true, true);
		}
	}

	/**
	 * 隐藏幻灯片
	 */
	public void hideBanner() {
		// Clears the flag, so the next showBanner opens the panel again.
		super.hideBanner();
		hasBanner = false;
		myPanel.setOpen(false, true);
		bannersView.setVisibility(View.GONE);
	}

	public void touchOnFlingUp() {
		super.touchOnFlingUp();
		if(myPanel.getVisibility()==View.VISIBLE && hasBanner){
			myPanel.setOpen(false, true);
		}
	}

	public void touchOnFlingDown() {
		super.touchOnFlingDown();
		// A downward fling opens the panel only when the list is at or near the top, at first
		// visible position 0 or 1.
		if(myPanel.getVisibility()==View.VISIBLE && hasBanner && deal_view_list.getFirstVisiblePosition()<=1)
			//处于顶部
			myPanel.setOpen(true, true);
	}


	/**
     * 显示置顶图标
     */
    private void showToTopImg() {
    	// The button is built once, on first need, and pinned to the bottom-right corner of
    	// container_layout with 5-pixel right and bottom margins; later calls only show it again.
    	if(toTopImgBtn == null) {
    		RelativeLayout layout = (RelativeLayout)findViewById(R.id.container_layout);
    		toTopImgBtn = new ImageView(Activity_GroupMain.this);
        	toTopImgBtn.setImageResource(R.drawable.to_top_icon);
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        	params.setMargins(0, 0, 5, 5);
            layout.addView(toTopImgBtn, params);
            
            toTopImgBtn.setOnClickListener(new View.OnClickListener() {
        		
    			@Override
    			public void onClick(View v) {
					AnalyticUtil.onEvent(Activity_GroupMain.this, "Back_top", "Back_top");
    				// The list first jumps to position 2 so that the smooth scroll to position 0
    				// covers only a couple of rows; any exception from either call is ignored.
    				try {
    					deal_view_list.setSelection(2);
    				} catch (Exception e) { }
    				try {
    					deal_view_list.smoothScrollToPosition(0);
    				} catch (Exception e) { }
    			}
    		});
    	}else {
    		toTopImgBtn.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * 隐藏置顶图标
     */
    private void hideToTopImg() {
    	// Does nothing before the button has been built on first scroll.
    	if(toTopImgBtn != null)
    		toTopImgBtn.setVisibility(View.GONE);
    }
}
