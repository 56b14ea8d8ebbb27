/*
 * Shows paged deal search results for one keyword in a waterfall list. Popups filter the results
 * by category, distance and sort order, and a header bar shows location state and the total count.
 * Two things must finish before the first fetch: the base area and category data, loaded through
 * the handler's base_area and base_categories cases in that order, and a location, read from
 * stored config or delivered to locSerCallBack. Every request goes through getDeals, whose
 * response callback posts a message back to the handler, which appends to or replaces allDeals and
 * switches between the loading, result, no-result and error views. The paging flags page, isFirst,
 * isOver and isLoading are shared by the handler, the list listener, the popups and the Enter-key
 * search.
 */
package com.raltelio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.adapter.CategoryAdapter;
import com.raltelio.adapter.CategoryAdapter2;
import com.raltelio.adapter.MyArrayAdapter;
import com.raltelio.adapter.SearchResultAdapter;
import com.raltelio.basic.BasicDataUtils;
import com.raltelio.bean.AreasParseBean;
import com.raltelio.bean.CategoryBean;
import com.raltelio.bean.MapPointsGroupItemBean;
import com.raltelio.bean.PointItemBean;
import com.raltelio.bean.SearchDealBean;
import com.raltelio.data.Config;
import com.raltelio.data.Global;
import com.raltelio.mapgroup.Activity_SearchResult_Map;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.JsonUtils;
import com.raltelio.util.Utils;
import com.raltelio.waterfallview.MyWaterfallView;
import com.raltelio.waterfallview.PLA_AbsListView;
import com.raltelio.waterfallview.PLA_AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Search_Result extends ActivityBased implements View.OnClickListener{
	private Context ctx;
	/**
	 * Current keyword: starts as the "search" intent extra and is replaced when a different
	 * non-empty text is submitted with Enter.
	 */
	private String key;
	private Button mBtn_back;
	private EditText mEditT_key;
	private TextView mTextV_error;
	private ImageView mImageV_bg,mImageV_no_result,mImageV_toUp;
	private MyWaterfallView mWaterfallView;
	private LinearLayout mLinearL_reload,mLoadV,mLinearL_class,mLinearL_distance,mLinearL_sort;
	private RelativeLayout mRelativeL_result;
	private SearchResultAdapter adapter;
	private ListView lv;
	/**
	 * Next page to request. It goes up by one after each full page is appended, is set to 2 after
	 * a refresh replaces the list, and is reset to 1 by a filter change or a new keyword.
	 */
	private int page = 1;
	/**
	 * RUTURN_DEALS treats a page with fewer than 10 deals as the last one, so the two values match
	 * only while this stays 10.
	 */
	private int pageSize = 10;
	/**
	 * True for the first load of a query or filter. Errors then replace the whole screen, and an
	 * empty response shows the no-result image instead of a toast.
	 */
	private boolean isFirst = true;
	/**
	 * Starts true so pull gestures and filter buttons are ignored until the first response
	 * arrives. getDeals sets it, and each response case of the handler clears it.
	 */
	private boolean isLoading = true;
	/**
	 * Once set, load-more only shows a toast; a refresh, filter change or new keyword clears it.
	 */
	private boolean isOver;
	private ArrayList<SearchDealBean> deals;
	/**
	 * Accumulated deals on screen; this list is given to the adapter in init and to the map
	 * screen.
	 */
	private ArrayList<SearchDealBean> allDeals = new ArrayList<SearchDealBean>();
	/**
	 * Message codes for the handler. LOAD_MORE_DEALS and UPDATE_DEALS are also passed to getDeals
	 * as getType and come back as type 1 (append) and type 2 (replace) in RUTURN_DEALS.
	 */
	private static final int LOAD_MORE_DEALS = 1;
	private static final int UPDATE_DEALS = 2;
	private static final int NETWORK_ERROR = 3;
	private static final int SERVER_ERROR = 4;
	private static final int RUTURN_DEALS = 5;
	/**
	 * Posted once base data is ready and once by the first location result; it fetches only when
	 * both flags are set, so whichever arrives second starts the search.
	 */
	private static final int FIRST_GET_DEALS = 12;
	private static final int SORT_UPDATE_DEALS = 11;
	/**
	 * Passed to the adapter's constructor and not used elsewhere here.
	 */
	private static final int SEARCH_DEAL = 10;
	private String cityId;
	/**
	 * The stored lot-and-lat string split on "|", sent as lo and la; null after a failed location,
	 * in which case both are left out of requests.
	 */
	private String[] location;
	/**
	 * Recent keywords from the intent, newest first; saveKey keeps at most 10.
	 */
	private ArrayList<String> histories;
	/**
	 * retTime is the "time" field of the last successful response; sort is the order value picked
	 * from the Global sort-order arrays.
	 */
	private String retTime,sort;
	/**
	 * Map points of the loaded deals: replaced when page 1 arrives and merged by setPoints for
	 * later pages.
	 */
	private Map<String,PointItemBean> pointsMap = new HashMap<String,PointItemBean>();
	private View mView_bar;
	/**
	 * The "count" field of the last response; shown in the header bar and compared with allDeals
	 * to turn load-more off.
	 */
	private int totalCount;
	private ArrayList<CategoryBean> categoryBeans = new ArrayList<CategoryBean>();
	/**
	 * One row per top-level category with keys id, name, type, sort, parentId, count, subNum and
	 * isSelect, as built by getCategoryMaps.
	 */
	private ArrayList<HashMap<String, Object>> categoryMaps = new ArrayList<HashMap<String,Object>>();
	/**
	 * Rows of the second-level list for the top-level category that was clicked last.
	 */
	private ArrayList<HashMap<String, Object>> subCategoryMaps = new ArrayList<HashMap<String,Object>>();
	//当前一级分类的焦点
	private int curCglvPosition = 0;
	/**
	 * Top-level row clicked last in the popup, or -1 before any click. It differs from
	 * curCglvPosition while a category's sub list is open but none of its entries has been picked.
	 */
	private int clcCglvPosition = -1;
	//当前二级分类的焦点
	private int curCglvsPosition = -1;
	private CategoryAdapter2 cglvAdapter;
	private CategoryAdapter cglvsAdapter;
	private ListView cgListView,cgListViewSub;
	/**
	 * A new popup is built each time the category bar is tapped; the item listeners dismiss the
	 * current one.
	 */
	private PopupWindow categoryGroupPop;
	private AreasParseBean areasBean;
	private ArrayList<AreasParseBean.AreaParseBean> areaBeans = new ArrayList<AreasParseBean.AreaParseBean>();
	private ArrayList<HashMap<String, Object>> areaMaps = new ArrayList<HashMap<String,Object>>();
	/**
	 * Empty means the sortKey parameter is left out of the request.
	 */
	private String sortKey = "";
	private String classId = "0";
	/**
	 * Both must be true before FIRST_GET_DEALS fetches anything.
	 */
	private boolean getLocOVER,getBaseDataOver;
	/**
	 * Chooses between the Global arrays with and without location for the sort and distance popups
	 * and their labels.
	 */
	private boolean getLocOK = true;
	/**
	 * Only the first location result may start the initial fetch; later results only update the
	 * bar and the location used by the next request.
	 */
	private boolean firstGetLoc = true;
	/**
	 * Created with no looper argument, so it runs on the thread that builds the activity; network
	 * callbacks post here and all view changes happen on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Area data arrives first; the category request is chained from here so categories can
			// be ordered and filtered by areasBean.cate.
			case R.string.base_area:
				//保存area和cate
				areasBean = (AreasParseBean) msg.obj;
				// removeAll with the list itself empties it, so repeated deliveries never
				// duplicate rows.
				areaBeans.removeAll(areaBeans);
				areaMaps.removeAll(areaMaps);
				if(null != areasBean){
					areaBeans.addAll(areasBean.areas.values());
					areaMaps.addAll(getAreaMaps(areaBeans));
				}
				BasicDataUtils.getBasicDataUtils(ctx).getBasicData(R.string.base_categories, handler, null);
				break;
			case R.string.base_categories:
				// Categories are keyed by id as a String, hence the conversion of each cate entry.
				// With no areasBean the list stays empty and the category popup shows nothing.
				HashMap<String, CategoryBean> map = (HashMap<String, CategoryBean>) msg.obj;
				categoryBeans.removeAll(categoryBeans);
				if(null != areasBean){
					for (int i = 0; i < areasBean.cate.length; i++) {
						categoryBeans.add(map.get(areasBean.cate[i]+""));
					}
				}
				categoryMaps.removeAll(categoryMaps);
				categoryMaps.addAll(getCategoryMaps(categoryBeans, false));
				// Marks base data done; the fetch goes ahead only if location has also finished.
				getBaseDataOver = true;
				handler.sendEmptyMessage(FIRST_GET_DEALS);
				break;
			// Requests the current page with type 1, so the response is appended; after the last
			// page only a toast is shown and the pull footer is reset.
			case LOAD_MORE_DEALS:
				isFirst = false;
				if (isOver) {
					Utils.showToast(ctx, R.string.no_more_deal);
					listViewReset();
				}else{
					getDeals(cityId, key,sortKey,classId,sort,location,distance,page, pageSize, true,LOAD_MORE_DEALS);
				}
				break;
			// A filter change restarts at page 1 behind the loading view. isFirst makes errors
			// full-screen, and type 2 makes the response replace the list.
			case SORT_UPDATE_DEALS:
				isFirst = true;
				isOver = false;
				page = 1;
				showLoading();
				getDeals(cityId, key,sortKey,classId,sort,location,distance,page, pageSize, true,UPDATE_DEALS);
				break;
			// Pull-to-refresh always asks for page 1 but leaves page alone; the response sets it
			// to 2.
			case UPDATE_DEALS:
				isFirst = false;
				isOver = false;
				getDeals(cityId, key,sortKey,classId,sort,location,distance,1, pageSize, true,UPDATE_DEALS);
				break;
			// A failure on a first load shows the reload panel; a later failure shows a toast and
			// stops the pull animations.
			case NETWORK_ERROR:
				isLoading = false;
				if (isFirst) {
					showError(NETWORK_ERROR, "");
				}else{
					Utils.showToast(ctx, R.string.connect_network_ex);
					listViewReset();
				}
				break;
			case SERVER_ERROR:
				isLoading = false;
				if (isFirst) {
					showError(SERVER_ERROR, "");
				}else{
					Utils.showToast(ctx, R.string.connect_service_ex);
					listViewReset();
				}
				break;
			// For this server return code, msg.obj holds the server's retMsg, which is shown as
			// the error text or the toast.
			case -120000:
				isLoading = false;
				if (isFirst) {
					showError(-120000, (String)msg.obj);
				}else{
					Utils.showToast(ctx, (String)msg.obj);
					listViewReset();
				}
				break;
			// Example with totalCount 23: page 1 brings 10 deals, so isOver stays false, page
			// becomes 2 and load-more stays on since 10 is not 23. Page 3 brings 3 deals, so
			// isOver becomes true, allDeals reaches 23 and load-more is turned off.
			case RUTURN_DEALS:
				setBottomBar(getLocOK, false, Config.getLocationAddress(ctx),totalCount);
				isLoading = false;
				Bundle b = (Bundle) msg.obj;
				int type = b.getInt("getType");
				// retTime is written by the response callback before this message is posted, so it
				// holds this response's time.
				Config.setCurTime(ctx, Long.parseLong(retTime));
				deals = (ArrayList<SearchDealBean>) b.getSerializable("list");
				// An empty first load shows the no-result image; an empty later page falls through
				// and only resets the list.
				if (isFirst && (deals == null || deals.size() == 0)) {
					showNoResult();
				}else{
					showResult();
					if (type == 1) {
						if (deals != null && deals.size() < 10) {
							isOver = true;
						}else if(deals == null){
							isOver = true;
						}else{
							isOver = false;
							page++;
						}
						if (deals != null) {
							allDeals.addAll(deals);
						}
					}else if(type == 2){
						// The toast is shown before the empty check; an empty refresh keeps the
						// old list and leaves the case early after resetting the pull header.
						Utils.showToast(ctx, R.string.is_new_deal);
						if (deals == null || deals.size() == 0) {
							listViewReset();
							break;
						}
						page = 2;
						allDeals.removeAll(allDeals);
						allDeals.addAll(deals);
					}
					// Load-more is on only while fewer deals are held than the server's count.
					if(allDeals.size() == totalCount){
						mWaterfallView.setPullLoadEnable(false);
					}else{
						mWaterfallView.setPullLoadEnable(true);
					}
					// Pull animations are stopped before the adapter is told of the new data, and
					// the current sortKey is handed to it.
					listViewReset();
					adapter.mNotifyDataSetChanged(sortKey);
					// A replaced list is scrolled back to its top.
					if(type == 2){
						mWaterfallView.setSelection(0);
					}
				}
				break;
			case FIRST_GET_DEALS:
				// Ignored until both base data and location are done; the second of the two to
				// finish triggers the fetch.
				if(getBaseDataOver && getLocOVER){
					getDeals(cityId, key, sortKey, classId, sort, location, distance, page, pageSize, true,LOAD_MORE_DEALS);
				}
				break;
			}
		}
	};
	/**
	 * Distance filter value from the Global distance arrays; 0 and 500000 are both left out of
	 * requests.
	 */
	private int distance;
	/**
	 * Pull gestures are ignored while a request is in flight, so only one getDeals call runs at a
	 * time from this listener.
	 */
	private MyWaterfallView.MyWaterfallViewListener mListVlistener = new MyWaterfallView.MyWaterfallViewListener() {
		@Override
		public void onRefresh() {
			if (!isLoading) {
				handler.sendEmptyMessage(UPDATE_DEALS);
			}
		}

		@Override
		public void onLoadMore() {
			if (!isLoading) {
				handler.sendEmptyMessage(LOAD_MORE_DEALS);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onScroll(PLA_AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The jump-to-top button appears once the fourth item position or later is first
			// visible.
			if(firstVisibleItem >= 4){
				mImageV_toUp.setVisibility(View.VISIBLE);
			}else{
				mImageV_toUp.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onScrollChanged(float l, float t, float oldl, float oldt) {
			
		}
	};

	/**
	 * init must run first because it sets ctx. With a stored location the search can start as soon
	 * as base data arrives. Without one, the location service starts, the bar shows loading, and
	 * locSerCallBack later sets getLocOVER. Both branches start with distance 500000, which
	 * getDeals leaves out of the request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		init();
		cityId = String.valueOf(Config.getCurrentCityId(ctx));
		if(null != Config.getLotAndLat(ctx) && !"".equals(Config.getLotAndLat(ctx))){
			location = Config.getLotAndLat(ctx).split("\\|");
			distance = 500000;
			getLocOVER = true;
			((TextView)mLinearL_distance.getChildAt(0)).setText(Global.sortDistance[4]);
			setBottomBar(getLocOK, false, Config.getLocationAddress(ctx),totalCount);
		}else{
			getLocOK = false;
			distance = 500000;
			((TextView)mLinearL_distance.getChildAt(0)).setText(Global.sortDistance_noLoc[0]);
			startLocationService();
			setBottomBar(getLocOK, true, "",totalCount);
		}
		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put("cityId", cityId);
		// Starts the chain of base data loads for the current city; the handler continues it with
		// categories and then the first fetch.
		BasicDataUtils.getBasicDataUtils(ctx).getBasicData(R.string.base_area, handler, datas);
		showLoading();
	}
	
	private void init() {
		// Set first because the code below and the whole activity use ctx.
		ctx = this;
		mBtn_back = (Button)findViewById(R.id.Btn_back);
		mEditT_key = (EditText)findViewById(R.id.EditT_key);
		mTextV_error = (TextView)findViewById(R.id.TextV_error);
		mImageV_no_result = (ImageView) findViewById(R.id.ImageV_no_result);
		mImageV_bg = (ImageView)findViewById(R.id.ImageV_bg00);
		mImageV_toUp = (ImageView)findViewById(R.id.ImageV_toUp);
		mLinearL_reload = (LinearLayout)findViewById(R.id.LinearL_reload);
		mLinearL_reload.setClickable(true);
		mWaterfallView = (MyWaterfallView)findViewById(R.id.deal_view_waterfall);
		mLoadV = (LinearLayout)findViewById(R.id.loadV);
		mRelativeL_result = (RelativeLayout)findViewById(R.id.RelativeL_result);
		mLinearL_class = (LinearLayout)findViewById(R.id.LinearL_class);
		mLinearL_distance = (LinearLayout)findViewById(R.id.LinearL_distance);
		mLinearL_sort = (LinearLayout)findViewById(R.id.LinearL_sort);
		mLinearL_class.setOnClickListener(this);
		mLinearL_distance.setOnClickListener(this);
		mLinearL_sort.setOnClickListener(this);
		mImageV_toUp.setOnClickListener(this);
		mBtn_back.setOnClickListener(this);
		mLinearL_reload.setOnClickListener(this);
		mImageV_no_result.setOnClickListener(this);
		findViewById(R.id.View_toMap).setOnClickListener(this);
		mView_bar = findViewById(R.id.RelativeL_location_info_bar);
		findViewById(R.id.location_info).setOnClickListener(this);
		key = getIntent().getStringExtra("search");
		histories = (ArrayList<String>) getIntent().getStringArrayListExtra("histories");
		Utils.setEditText(mEditT_key, key);
		mWaterfallView.setMyWaterfallViewListener(mListVlistener);
		mWaterfallView.setPullLoadEnable(true);
		// The adapter is built over allDeals and the empty initial sortKey; later list changes are
		// announced through mNotifyDataSetChanged.
		adapter = new SearchResultAdapter(ctx, allDeals, sortKey, SEARCH_DEAL);
		mWaterfallView.setAdapter(adapter);
		mWaterfallView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				AnalyticUtil.onEvent(ctx, "SResults_view", "SResults_view");
				// Positions are offset by one, so position 0 never opens a deal and position 1
				// maps to allDeals index 0.
				if(position-1 >= 0){
					Intent intent = new Intent(ctx, Activity_DealDetail.class);
					intent.putExtra("grouponId", allDeals.get(position-1).getGrouponId());
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		});
		findViewById(R.id.location_text).setOnClickListener(this);
		int height = mView_bar.getHeight();
		// The location bar is taken out of its layout parent before being added as a list header,
		// since a view may have only one parent; it then scrolls with the deals.
		ViewGroup pa = (ViewGroup) mView_bar.getParent();
		pa.removeView(mView_bar);
		mWaterfallView.addHeaderMoreView(mView_bar, new ViewGroup.LayoutParams(-1, -2));
	}
	private void showLoading(){
		mImageV_toUp.setVisibility(View.INVISIBLE);
		mLoadV.setVisibility(View.VISIBLE);
		mLinearL_reload.setVisibility(View.INVISIBLE);
		mImageV_no_result.setVisibility(View.INVISIBLE);
		mRelativeL_result.setVisibility(View.INVISIBLE);
	}
	private void showNoResult(){
		mLinearL_sort.setClickable(true);
		mLoadV.setVisibility(View.INVISIBLE);
		mLinearL_reload.setVisibility(View.INVISIBLE);
		mImageV_no_result.setVisibility(View.VISIBLE);
		mRelativeL_result.setVisibility(View.INVISIBLE);
		mImageV_toUp.setVisibility(View.INVISIBLE);
	}
	private void showResult(){
		mLinearL_sort.setClickable(true);
		mLoadV.setVisibility(View.GONE);
		mLinearL_reload.setVisibility(View.GONE);
		mImageV_no_result.setVisibility(View.GONE);
		mRelativeL_result.setVisibility(View.VISIBLE);
	}
	/**
	 * For the server return code case, the server's message is shown, the text is made
	 * non-clickable and the panel's second child is hidden.
	 */
	private void showError(int code,String retMsg){
		mImageV_toUp.setVisibility(View.INVISIBLE);
		mLoadV.setVisibility(View.INVISIBLE);
		mLinearL_reload.setVisibility(View.VISIBLE);
		mImageV_no_result.setVisibility(View.INVISIBLE);
		mRelativeL_result.setVisibility(View.INVISIBLE);
		if (code == NETWORK_ERROR) {
			mTextV_error.setText(R.string.connect_network_ex);
		}else if(code == -120000){
			mTextV_error.setText(retMsg);
			mTextV_error.setClickable(false);
			mLinearL_reload.getChildAt(1).setVisibility(View.INVISIBLE);
		}else{
			mTextV_error.setText(R.string.connect_service_ex);
		}
	}
	/**
	 * Stops both pull animations and shows the time saved by the previous reset, or a zero
	 * placeholder when none exists. It then saves the current time, so the label always shows the
	 * reset before the current one.
	 */
	private void listViewReset() {
		mWaterfallView.stopRefresh();
		mWaterfallView.stopLoadMore();
		String time = Config.getStringPreferences(ctx, "search_fresh_time");
		mWaterfallView.setRefreshTime(("".equalsIgnoreCase(time) ? "0000-00-00 00:00" : time));
		Config.setPreferences(ctx, "search_fresh_time", Utils.getDate());
	}
	/**
	 * One row per area with its id, name and business count; only the first row is marked
	 * selected.
	 */
	private ArrayList<HashMap<String, Object>> getAreaMaps(ArrayList<AreasParseBean.AreaParseBean> beans) {
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < beans.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", beans.get(i).id);
			map.put("name", beans.get(i).name);
			map.put("subNum", beans.get(i).businesses.size());
			map.put("isSelect", i == 0);
			arrayList.add(map);
		}
		return arrayList;
	}
	/**
	 * Highlights the category bar, then builds a new two-list popup from categoryMaps. The left
	 * list is half the screen width minus 15 pixels and the popup is two thirds of the screen
	 * height. Dismissing the popup restores the bar's icon, colour and triangle.
	 */
	private void showCategoryGroupPop(final LinearLayout ll_sort) {
		View bgView = ((ViewGroup)ll_sort.getParent()).getChildAt(0);
		bgView.setVisibility(View.VISIBLE);
		((TextView)ll_sort.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.group_icon_selected), null,null,null);
		((TextView)ll_sort.getChildAt(0)).setTextColor(0xffffffff);
		mImageV_bg.setVisibility(View.VISIBLE);
		((ImageView)ll_sort.getChildAt(1)).setBackgroundResource(R.drawable.triangle_up);
		//左边大ListView
		View CategoryGroup = LayoutInflater.from(this).inflate(
				R.layout.pop_category, null);
		cgListView = (ListView) CategoryGroup.findViewById(R.id.category_list);
		ViewGroup.LayoutParams layoutParams = cgListView.getLayoutParams();
		layoutParams.width = Utils.getDisplayMetrics(this)[0] / 2 - 15;
		cglvAdapter = new CategoryAdapter2(this, categoryMaps);
		cgListView.setAdapter(cglvAdapter);
		cgListView.setOnItemClickListener(cglvItemClickListener);
		cgListView.setSelection(curCglvPosition);
		cgListViewSub = (ListView) CategoryGroup.findViewById(R.id.category_list_sub);
		cglvsAdapter = new CategoryAdapter(this, subCategoryMaps);
		cgListViewSub.setAdapter(cglvsAdapter);
		cgListViewSub.setOnItemClickListener(cglvsItemClickListener);
		
		// The second-level list is shown only when the applied top-level row is marked selected
		// and has subcategories; the stored Boolean and Integer are read back through their string
		// forms.
		if (categoryMaps.size()>0 && Boolean.valueOf(String.valueOf(categoryMaps.get(curCglvPosition).get("isSelect")))==true
				&& Integer.valueOf(String.valueOf(categoryMaps.get(curCglvPosition).get("subNum")))>0
				) {
			// Sub rows are rebuilt only when the list holds another category's children. Setting
			// clcCglvPosition first makes getCategoryMaps see cur equal to clc and mark
			// curCglvsPosition as selected.
			if(curCglvPosition != clcCglvPosition){
				clcCglvPosition = curCglvPosition;
				subCategoryMaps.removeAll(subCategoryMaps);
				subCategoryMaps.addAll(getCategoryMaps(categoryBeans.get(curCglvPosition).category, true));
				cglvsAdapter.notifyDataSetChanged();
			}
			cgListViewSub.setVisibility(View.VISIBLE);
			cgListViewSub.setSelection(curCglvsPosition);
		}
		Drawable drawable = getResources().getDrawable(R.drawable.category_select_bg);
		categoryGroupPop = new PopupWindow(this);
		categoryGroupPop.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		categoryGroupPop.setHeight(2 * Utils.getDisplayMetrics(this)[1] / 3);
		categoryGroupPop.setBackgroundDrawable(drawable);
		categoryGroupPop.setContentView(CategoryGroup);
		categoryGroupPop.setAnimationStyle(R.style.MorePopAnimation);
		categoryGroupPop.setFocusable(true);
		categoryGroupPop.setOutsideTouchable(true);
		categoryGroupPop.showAsDropDown(ll_sort);
		categoryGroupPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				((ImageView)ll_sort.getChildAt(1)).setBackgroundResource(R.drawable.triangle);
				mImageV_bg.setVisibility(View.GONE);
				((ViewGroup)ll_sort.getParent()).getChildAt(0).setVisibility(View.INVISIBLE);
				((TextView)ll_sort.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.group_icon), null, null, null);
				((TextView)ll_sort.getChildAt(0)).setTextColor(ctx.getResources().getColor(R.color.category_text_color));
			}
		});
	}
	private ArrayList<HashMap<String, Object>> getCategoryMaps(ArrayList<CategoryBean> mBeans,final boolean isSub) {
		// The rows are built from a copy of the given list.
		ArrayList<CategoryBean> beans = new ArrayList<CategoryBean>(mBeans);
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < beans.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", beans.get(i).id);
			map.put("name", beans.get(i).name);
			map.put("type", beans.get(i).type);
			map.put("sort", beans.get(i).sort);
			map.put("parentId", beans.get(i).parentId);
			map.put("count", beans.get(i).count);
			map.put("subNum", isSub ? 0:beans.get(i).category.size());
			//当是二级分类时
			boolean isSelect;
			// Top-level rows mark only index 0 selected. Sub rows are selected only when their
			// index is curCglvsPosition and the clicked category is the applied one. Example: cur
			// 2, clc 2 and curCglvsPosition 1 select row 1; with clc 3, no row is selected.
			if(!isSub){
				if(i == 0){
					isSelect = true;
				}else{
					isSelect = false;
				}
			}else{
				if(curCglvPosition == clcCglvPosition){
					if(curCglvsPosition == i){
						isSelect =true;
					}else{
						isSelect =false;
					}
				}else{
					isSelect = false;
				}
			}
			map.put("isSelect", isSelect);
			arrayList.add(map);
		}
		return arrayList;
	}
	/**
	 * Shared by the sort and distance bars: the bar's id decides the icon, the option arrays and
	 * what a click changes. The Global arrays with or without location are chosen by getLocOK.
	 */
	private void showPopupWin(final LinearLayout l,final ImageView iv_bg) {
		final View bgView = ((ViewGroup)l.getParent()).getChildAt(0);
		bgView.setVisibility(View.VISIBLE);
		iv_bg.setVisibility(View.VISIBLE);
		final int lID = l.getId();
		final ImageView iv_triangle = (ImageView)l.getChildAt(1);
		final TextView tv = (TextView)l.getChildAt(0);
		// The label at opening time; picking the entry with the same label leaves without
		// reloading.
		final String str = tv.getText().toString().trim();
		if(lID == R.id.LinearL_sort){
			((TextView)l.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.sort_icon_selected), null,null,null);
		}else if(lID == R.id.LinearL_distance){
			((TextView)l.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.distance_icon_selected), null,null,null);
		}
		tv.setTextColor(0xffffffff);
		View content = View.inflate(ctx, R.layout.popup_linearlayout, null);
		lv = (ListView) content.findViewById(R.id.lv);
		MyArrayAdapter adapter = null;
		if(lID == R.id.LinearL_sort){
			if(getLocOK){
				adapter = new MyArrayAdapter(ctx, Global.sortName,str);
			}else{
				adapter = new MyArrayAdapter(ctx, Global.sortName_noLoc,str);
			}
			lv.setAdapter(adapter);
		}else if(lID == R.id.LinearL_distance){
			if(getLocOK){
				adapter = new MyArrayAdapter(ctx, Global.sortDistance,str);
			}else{
				adapter = new MyArrayAdapter(ctx, Global.sortDistance_noLoc,str);
			}
			lv.setAdapter(adapter);
		}
		iv_triangle.setBackgroundResource(R.drawable.triangle_up);
		// A focusable popup sized to the screen width, with a transparent background.
		final PopupWindow popUpWin = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popUpWin.setBackgroundDrawable(new ColorDrawable(0));
		popUpWin.setAnimationStyle(R.style.popupWindowAnim);
		popUpWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				iv_bg.setVisibility(View.GONE);
				iv_triangle.setBackgroundResource(R.drawable.triangle);
				bgView.setVisibility(View.INVISIBLE);
				tv.setTextColor(ctx.getResources().getColor(R.color.category_text_color));
				if(lID == R.id.LinearL_sort){
					((TextView)l.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.sort_icon), null,null,null);
				}else if(lID == R.id.LinearL_distance){
					((TextView)l.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.distance_icon), null,null,null);
				}
			}
		});
		popUpWin.showAsDropDown(l);
		// The popup is dismissed before anything else. sortKey and distance are assigned before
		// the label check, so a no-change pick writes back the same values and returns. A real
		// change updates the label, clears the list and restarts from page 1 through
		// SORT_UPDATE_DEALS.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popUpWin.dismiss();
				if(lID == R.id.LinearL_sort){
					if(getLocOK){
						sortKey = Global.sortKeyId[position];
						if(str.equals(Global.sortName[position])){
							return;
						}else{
							tv.setText(Global.sortName[position]);
							sort = Global.sortOrder[position];
						}
					}else{
						sortKey = Global.sortKeyId_noLoc[position];
						if(str.equals(Global.sortName_noLoc[position])){
							return;
						}else{
							tv.setText(Global.sortName_noLoc[position]);
							sort = Global.sortOrder_noLoc[position];
						}
					}
				}else if(lID == R.id.LinearL_distance){
					if(getLocOK){
						distance = Global.sortDisNum[position];
						if(str.equals(Global.sortDistance[position])){
							return;
						}else{
							tv.setText(Global.sortDistance[position]);
						}
					}else{
						distance = Global.sortDisNum_noLoc[position];
						if(str.equals(Global.sortDistance_noLoc[position])){
							return;
						}else{
							tv.setText(Global.sortDistance_noLoc[position]);
						}
					}
				}
				// Emptied before the reload so the replacing page does not mix with the old deals.
				allDeals.removeAll(allDeals);
				handler.sendEmptyMessage(SORT_UPDATE_DEALS);
			}
		});
	}
	
	/**
	 * While getLoc is true the spinner replaces the location info. Otherwise haveLoc picks the
	 * pinned or retry icon and locInfo is shown. The deal count is updated in both cases.
	 */
	private void setBottomBar(boolean haveLoc,boolean getLoc,String locInfo,int totalNum){
		if(getLoc){
			mView_bar.findViewById(R.id.location_info).setVisibility(View.INVISIBLE);
			mView_bar.findViewById(R.id.location_loading).setVisibility(View.VISIBLE);
		}else{
			mView_bar.findViewById(R.id.location_info).setVisibility(View.VISIBLE);
			mView_bar.findViewById(R.id.location_loading).setVisibility(View.INVISIBLE);
			if(haveLoc){
				((ImageView)mView_bar.findViewById(R.id.location_icon)).setImageResource(R.drawable.location_icon);
			}else{
				((ImageView)mView_bar.findViewById(R.id.location_icon)).setImageResource(R.drawable.location_refresh_icon);
			}
			((TextView)mView_bar.findViewById(R.id.location_text)).setText(locInfo);
		}
		((TextView)mView_bar.findViewById(R.id.TextV_groups_num)).setText(totalNum+"");
	}
	
	/**
	 * Only the success and failed results are handled. On success the stored coordinates are read
	 * again; on failure location becomes null. Any other value returns early, without reaching
	 * super or the fetch gate.
	 */
	@Override
	public void locSerCallBack(String intent) {
		if("LocationServiceSuccess".equalsIgnoreCase(intent)){
			getLocOK = true;
			location = Config.getLotAndLat(ctx).split("\\|");
			setBottomBar(getLocOK, false, Config.getLocationAddress(ctx),totalCount);
		}else if("LocationServiceFailed".equalsIgnoreCase(intent)){
			getLocOK = false;
			location = null;
			setBottomBar(getLocOK, false, Config.getLocationAddress(ctx),totalCount);
		}else{
			return;
		}
		getLocOVER = true;
		// Only the first result starts the initial fetch, through the same gate as the base data.
		if(firstGetLoc){
			handler.sendEmptyMessage(FIRST_GET_DEALS);
		}
		
		firstGetLoc =false;
		super.locSerCallBack(intent);
	}
	
	/** 商品列表（推荐/查询）(团购) */
	private void getDeals(String cityId, String key,String sortKey,String classId,String sort,String[] location,final int distance,
			final int page, int pageSize, boolean useCache,final int getType)
	{
		// Sends one search request and reports the result as a handler message. Empty sortKey,
		// classId and sort are left out, and page and pageSize are always sent. On success the
		// response fields retTime, totalCount and pointsMap are written before RUTURN_DEALS is
		// posted.
		isLoading = true;
		StringBuffer url = new StringBuffer();
		url.append("http://mapi.deals.example/groupon/");
		url.append("search");

		HttpHandler http = new DataHttpHandler(ctx, 3, 0, true, useCache, (short) 1);
		//统一设置参数
		http.addPostParamete("clientId", ctx.getString(R.string.app_platform_id));
		http.addPostParamete("clientVer", ctx.getString(R.string.app_version_name));
		http.addPostParamete("version", ctx.getString(R.string.mapi_version));
		http.addPostParamete("cityId", cityId);
		http.addPostParamete("key", key);
		if(null != sortKey && !"".equals(sortKey)){
			http.addPostParamete("sortKey", sortKey);
		}
		if(null != classId && !"".equals(classId)){
			http.addPostParamete("classId", classId);
		}
		if(null != sort && !"".equals(sort)){
			http.addPostParamete("sort", sort);
		}
		// lo and la are sent only while a location is known.
		if(location != null){
			http.addPostParamete("lo", location[0]);
			http.addPostParamete("la", location[1]);
		}
		// Both 0 and 500000 leave dist out of the request.
		if(distance == 0 || 500000 == distance){
			
		}else{
			http.addPostParamete("dist",String.valueOf(distance));
		}
		http.addPostParamete("page", String.valueOf(page));
		http.addPostParamete("pageSize", String.valueOf(pageSize));
		
		http.setRequestUrl(url.toString());
		http.setHttpHandlerListener(new HttpHandlerStateListener() {

			@Override
			public void setHttpResponseState(HttpHandler http, int state)
			{

			}
		});

		http.setHttpListener(new HttpConnectionListener() {

			@Override
			public void downloadEnd(HttpHandler http, Object data)
			{
				JSONObject jObj;
				// With no data, the network check decides between the server and network error
				// messages.
				if (data == null)
				{
					if (Utils.checkNetwork(ctx)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					}else{
						handler.sendEmptyMessage(NETWORK_ERROR);
					}
				}
				else
				{
					try
					{
						jObj = new JSONObject(data.toString());
						Bundle bundle = new Bundle();
						ArrayList<SearchDealBean> deals = new ArrayList<SearchDealBean>();
						// optString turns a missing retCode into an empty string. The next check's
						// getString then throws, and the catch reports a server error.
						if ("0".equals(jObj.optString("retCode")))
						{
							if (jObj.has("retData"))
							{
								retTime = jObj.getString("time");
								deals = (ArrayList<SearchDealBean>) JsonUtils.parseSearchDealList(jObj.optString("retData"));
								JSONObject jObj0 = new JSONObject(jObj.optString("retData"));
								Utils.log("retData = "+jObj0);
								totalCount = jObj0.getInt("count");
								// This is the page parameter, not the field: page 1 replaces the
								// stored points and later pages are merged into them.
								if(page == 1){
									pointsMap = JsonUtils.parseSearchPoints(jObj0.optString("points"));
								}else{
									setPoints(pointsMap, JsonUtils.parseSearchPoints(jObj0.optString("points")));
								}
								bundle.putSerializable("list", deals);
								bundle.putInt("getType", getType);
								Message msg = handler.obtainMessage(RUTURN_DEALS, bundle);
								handler.sendMessage(msg);
							}
							else
							{
								// A zero return code without retData is reported as a network
								// error.
								handler.sendEmptyMessage(NETWORK_ERROR);
							}
						}else if("-120000".equals(jObj.getString("retCode"))){
							Message msg = handler.obtainMessage();
							msg.what = -120000;
							msg.obj = jObj.get("retMsg");
							handler.sendMessage(msg);
						}
						else
						{
							handler.sendEmptyMessage(SERVER_ERROR);
						}
					}
					catch (JSONException e)
					{
						// Any malformed response body ends as a server error.
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				}
			}
		});
		http.execute();
	}
	/**
	 * Back closes the screen with the reverse slide animation and still passes the key to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Moves or adds the keyword to the front of the histories and stores the list in
	 * ArrayList.toString form. Without histories, only the bare keyword is stored.
	 */
	private void saveKey(String key) {
		if (histories == null) {
			Config.setPreferences(ctx, "search_histories",key);
		}else{
			if (histories.contains(key)) {
				histories.remove(histories.indexOf(key));
				histories.add(0, key);
				Config.setPreferences(ctx, "search_histories",histories.toString());
			}else{
				// At 10 entries the oldest, index 9, is dropped before the new keyword is
				// inserted, so the list never grows past 10.
				if (histories.size() == 10) {
					histories.remove(9);
					histories.add(0,key);
					Config.setPreferences(ctx, "search_histories", histories.toString());
				}else{
					histories.add(0, key);
					Config.setPreferences(ctx, "search_histories",histories.toString());
				}
			}
		}
	}

	/**
	 * Enter or D-pad centre with a non-empty keyword different from the current one starts a new
	 * search from page 1. It clears the deals and points, saves the keyword and consumes the
	 * event. Every other case, including an unchanged keyword, falls through to the default
	 * handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean eventDoIf = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if (!TextUtils.isEmpty(mEditT_key.getText().toString().trim()) && !key.equals(mEditT_key.getText().toString().trim())) {
				key = mEditT_key.getText().toString().trim();
				showLoading();
				isFirst = true;
				isOver = false;
				page = 1;
				allDeals.clear();
				pointsMap.clear();
				getDeals(cityId, key, sortKey, classId, sort, location, distance, page, pageSize, true,LOAD_MORE_DEALS);
				saveKey(key);
				break;
			}
			// otherwise handled like any other key
		default:
			eventDoIf = super.dispatchKeyEvent(event);
			break;
		}
		return eventDoIf;
	}

	/**
	 * Merges the groupons of newly loaded map points into the existing points.
	 */
	private void setPoints(Map<String, PointItemBean> orig,
			Map<String, PointItemBean> temp) {
		// Nothing is merged when either map is null or empty.
		if(null == orig || null == temp || orig.size() == 0 || temp.size() == 0){
			return;
		}
		// For each point in both maps, groupons from the new map whose grouponId is not already
		// there are appended to the existing point.
		for (String origKey : orig.keySet()) {
			ArrayList<String> sameKey = new ArrayList<String>();
			for(String tempKey : temp.keySet()){
				if(origKey.equals(tempKey)){
					List<MapPointsGroupItemBean> origList = orig.get(origKey).getGroupons();
					// Only the entries present before this merge are compared, so groupons
					// appended here are not checked against each other.
					int j = origList.size();
					
					List<MapPointsGroupItemBean> tempList = temp.get(tempKey).getGroupons();
					for (MapPointsGroupItemBean tempBean : tempList) {
						boolean found = false;
						for (int i = 0; i < j; i++) {
							MapPointsGroupItemBean origBean = origList.get(i);
							if(tempBean.getGrouponId().equals(origBean.getGrouponId())){
								found = true;
								break;
							}
						}
						if(!found){
							origList.add(tempBean);
						}
					}
					sameKey.add(tempKey);
				}
			}
			// Matched keys are removed after the inner loop finishes, not while temp's key set is
			// being iterated, so that iteration is never disturbed.
			for (String str : sameKey) {
				temp.remove(str);
			}
			
		}
		// Whatever is left in temp are points not seen before; they are added as new entries.
		orig.putAll(temp);
	}
	/**
	 * Handles every clickable view set up in init.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Btn_back:
			AnalyticUtil.onEvent(ctx, "SResults_return", "SResults_return");
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		// Tapping the location info restarts location and shows the spinner in the bar.
		case R.id.location_info:
			setBottomBar(false, true,"",totalCount);
			startLocationService();
			break;
		case R.id.location_text:
			if(getLocOK){
				Intent i = new Intent(this,ActivityMain.class);
				i.putExtra("isFromLocationBar", true);
				startActivity(i);
			}else{
				setBottomBar(false, true,"",totalCount);
				startLocationService();
			}
			break;
		case R.id.LinearL_class:
			// The filter popups do not open while a request is running.
			if (!isLoading) {
				showCategoryGroupPop((LinearLayout)v);
			}
			break;
		case R.id.LinearL_distance:
			if (!isLoading) {
				showPopupWin((LinearLayout)v,mImageV_bg);
			}
			break;
		case R.id.LinearL_sort:
			if (!isLoading) {
				showPopupWin((LinearLayout)v,mImageV_bg);
			}
			break;
		// Retries with the current page and type 1, so a successful reply is appended.
		case R.id.LinearL_reload:
			showLoading();
			getDeals(cityId, key, sortKey, classId, sort, location, distance, page, pageSize, true,LOAD_MORE_DEALS);
			break;
		case R.id.ImageV_no_result:
			Intent i = new Intent(this,ActivityMain.class);
			i.putExtra("isFromSearch_noResult", true);
			startActivity(i);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.ImageV_toUp:
			// Jumping to position 4 first keeps the smooth scroll back to 0 short.
			mWaterfallView.setSelection(4);
			mWaterfallView.setSelectionFromTop(4, 0);
			mWaterfallView.smoothScrollToPosition(0);
			break;
		// Passes the loaded deals, the keyword and the points to the map screen; the points map is
		// wrapped in a one-element list before it is put in the bundle.
		case R.id.View_toMap:
			Bundle bundle = new Bundle();
			bundle.putSerializable("searchDeals", allDeals);
			bundle.putString("searchKey", key);
			ArrayList<Map<String,PointItemBean>> list = new ArrayList<Map<String,PointItemBean>>();
			list.add(pointsMap);
			bundle.putSerializable("points", list);
			Intent intent = new Intent(ctx, Activity_SearchResult_Map.class);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	// 一级分类的监听器
	AdapterView.OnItemClickListener cglvItemClickListener = new AdapterView.OnItemClickListener() {

		// Highlights the clicked top-level row and records it as clicked. A row with subcategories
		// only opens its sub list and waits for a pick. A row without them is applied at once:
		// selection moves, classId becomes its id, and the list reloads only if the bar label
		// changes.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			cglvAdapter.setSelectPosition(position);
			cglvAdapter.isFirstPostion(false);
			cglvAdapter.notifyDataSetChanged();
			clcCglvPosition = position;
			// subNum is read back through its string form.
			Integer num = Integer.valueOf(String.valueOf(categoryMaps.get(position).get("subNum")));
			if (num > 0) {
				subCategoryMaps.removeAll(subCategoryMaps);
				subCategoryMaps.addAll(getCategoryMaps(categoryBeans.get(position).category,true));
				cglvsAdapter.notifyDataSetChanged();
				cgListViewSub.setVisibility(View.VISIBLE);
			} else {
				// Selection moves from the previously applied row to this one, so one top-level
				// row stays marked.
				categoryMaps.get(curCglvPosition).put("isSelect", false);
				categoryMaps.get(position).put("isSelect", true);
				curCglvPosition = position;
				classId = String.valueOf(categoryMaps.get(position).get("id"));
				String nextName = String.valueOf(categoryMaps.get(position).get("name"));
				// Same label means the same filter, so no reload is sent, but the popup is still
				// dismissed.
				if(!nextName.equalsIgnoreCase((String)((TextView)mLinearL_class.getChildAt(0)).getText())){
					((TextView)mLinearL_class.getChildAt(0)).setText(nextName);
					handler.sendEmptyMessage(SORT_UPDATE_DEALS);
				}
				
				try {
					categoryGroupPop.dismiss();
				} catch (Exception e) {
				}
			}
		}
	};
	//二级分类的监听器
	AdapterView.OnItemClickListener cglvsItemClickListener = new AdapterView.OnItemClickListener() {

		// Applies a subcategory: the clicked top-level row becomes the applied one, selection
		// moves to the picked sub row, and classId becomes the sub row's id. Example: picking the
		// "all" entry under a parent shows the parent's name on the bar.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			categoryMaps.get(curCglvPosition).put("isSelect", false);
			categoryMaps.get(clcCglvPosition).put("isSelect", true);
			curCglvPosition = clcCglvPosition;
			// The old sub index may come from another category's shorter list, so it is cleared
			// only while it is inside the current list.
			if (-1!=curCglvsPosition && curCglvsPosition<subCategoryMaps.size()) {
				subCategoryMaps.get(curCglvsPosition).put("isSelect", false);
			}
			subCategoryMaps.get(position).put("isSelect", true);
			curCglvsPosition = position;
			classId = String.valueOf(subCategoryMaps.get(position).get("id"));
			String pId = String.valueOf(categoryMaps.get(clcCglvPosition).get("id"));
			String pName = String.valueOf(categoryMaps.get(clcCglvPosition).get("name"));
			String name = String.valueOf(subCategoryMaps.get(position).get("name"));
			// The "all" entry shows its parent's name on the bar, so the label comparison below is
			// made against the parent name.
			name = getString(R.string.class_all).equalsIgnoreCase(name) ? pName:name;
			//如果当前文字不一样，则刷新page:1，totalCoutn:总数以及上面的分类名标题，
			if(!name.equalsIgnoreCase((String)((TextView)mLinearL_class.getChildAt(0)).getText())){
				((TextView)mLinearL_class.getChildAt(0)).setText(name);
				handler.sendEmptyMessage(SORT_UPDATE_DEALS);
			}
			
			try {
				categoryGroupPop.dismiss();
			} catch (Exception e) {
			}
		}
	};
}
