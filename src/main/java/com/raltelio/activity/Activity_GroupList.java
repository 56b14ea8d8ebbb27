/*
 * Shows a paged, filterable list of group-buy deals for the current city, with drop-down pickers
 * for category, area (or hot hotel city) and sort order. Startup runs as a chain of Handler
 * messages: area data is fetched first, then categories, and only then the first page of deals,
 * while hot hotel cities and the sort options load alongside. Every filter change goes through
 * reloadDeals, which clears the list and posts MSG_LOAD_NEW_DEALS. getDeals then builds the search
 * request and posts the parsed rows, or an error code, back to the same Handler. The handler, the
 * click listeners and the pop-up builders share the filter strings, the cur/clc selection indexes
 * and the isLoading flag, which stops a second request from starting while one is pending.
 */
package com.raltelio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.R;
import com.raltelio.adapter.CategoryAdapter;
import com.raltelio.adapter.CategoryAdapter2;
import com.raltelio.adapter.GroupListAdapter;
import com.raltelio.adapter.HotelAdapter;
import com.raltelio.adapter.SortAdapter;
import com.raltelio.basic.BasicDataUtils;
import com.raltelio.bean.AreasParseBean;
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
import com.raltelio.util.PinyinUtil;
import com.raltelio.util.Utils;
import com.raltelio.view.MyListView;
import com.raltelio.view.MySideIndexView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the launching Intent to carry the extras name, category, curCglvPosition and
 * curCglvsPosition, which onCreate reads. All list, filter and pop-up state lives in fields shared
 * by the handler, the listeners and the helper methods below.
 */
public class Activity_GroupList extends ActivityBased {

    private static final String TAG = "Activity_TodayGroup";
    /**
     * These are the what codes for handler. Codes 0 to 7 are local. Basic-data results come back
     * under their R.string resource ids (base_area, base_categories, base_hotel_hot_cities), so
     * those ids and these small values must not coincide.
     */
    private static final int MSG_GET_BASIC_DATA = 0;
    private static final int MSG_INIT_EXISTS_DATA = 1;
    private static final int MSG_LOAD_NEW_DEALS = 2;
    private static final int MSG_UPDATE_DEALS = 3;
    private static final int MSG_RETURN_DEALS = 4;
    private static final int MSG_NETWORK_EX = 5;
    private static final int MSG_SERVICE_EX = 6;
    private static final int ERROR_CODE_HINT = 7;
    private static final int LOCATION_INFO_BAR_HIDE = 88;

    /**
     * keys are the analytics parameter names, set once in onCreate. values is rebuilt before each
     * "TDeal" event in the same order: channel, platform, city, category and an empty advert id.
     */
    private String[] keys, values;

    private View mView_location_info;

    private int screenWidth, screenHeight;

    private RelativeLayout page_loading, no_groups_layout, group_deal_layout;
    private LinearLayout ex_layout;
    private TextView ex_text;

    private TextView location_text, group_name, area_name, sort_name, groups_num;
    private ImageView group_icon, area_icon, sort_icon, location_icon;
    private ImageView group_triangle, area_triangle, sort_triangle;
    private RelativeLayout category_group, category_area, category_sort;

    private HotelHotCitiesBean hotelHotCitiesBean;
    private AreasParseBean areasBean;
    private ArrayList<HashMap<String, Object>> subCategoryMaps, sortMaps, areaMaps, subAreaMaps, hotelHotCitiyMaps, categoryMaps;
    private ArrayList<CategoryBean> categoryBeans;
    private ArrayList<AreasParseBean.AreaParseBean> areaBeans;
    private ArrayList<CityBean> hotelHotCities;
    private ArrayList<DealBean> dealBeans;
    private ArrayList<HashMap<String, Object>> listDealsMap;

    private GroupListAdapter groupListAdapter;

    private CategoryAdapter cglvsAdapter, areaAdapter, areaSubAdapter;
    private SortAdapter sortAdapter;
    private HotelAdapter hotelAdapter;
    private CategoryAdapter2 cglvAdapter;

    private RelativeLayout deal_mode_small_img;
    private MyListView deal_view_list;

    private ListView cgListView, cgListViewSub, areaListView, areaListViewSub, sortListView, hotelListView;

    private ImageView pop_outside_bg, toTopImgBtn;

    /**
     * category is sent as classId and is overwritten from the Intent in onCreate. areaId starts
     * equal to cityId and becomes an area or business id after a pick. sortKey and sort stay empty
     * until a sort is chosen, and empty values are left out of the request. hotelId is sent only
     * in hotel mode.
     */
    private String category = "0", areaId, sortKey = "", sort = "",hotelId = "";
    /**
     * areaName and hotelName keep the area button label for each mode. Switching between hotel and
     * other categories therefore restores the matching text instead of showing the other mode's
     * pick.
     */
    private String cityId, areaName = "", hotelName = "", cityName;
    /**
     * pageIndex counts the pages appended so far. A load-more asks for page pageIndex + 1, and
     * only a non-empty load-more reply increments it. pageSize stays 10, which matches the "fewer
     * than 10 rows means last page" check in MSG_RETURN_DEALS.
     */
    private int pageIndex = 0, pageSize = 10, pageSelected = 0;

    private MySideIndexView letterListView;//悬停图标

    /**
     * isLoading is set before a request is posted and cleared by MSG_RETURN_DEALS, MSG_NETWORK_EX
     * or MSG_SERVICE_EX. While it is true, pull gestures, the retry tap and the three filter
     * buttons do nothing. isHotel switches the area button to the hot-city picker and the request
     * from areaId to customClass.
     */
    private boolean isLoading = false, isHotel = false;

    private PopupWindow morePop, categoryGroupPop, categoryAreaPop, categorySortPop, categoryHotelPop;
    /**
     * Holds the total count string from the last response's retData, which updateInfoBar shows.
     * Both error cases reset it to "0".
     */
    private String groups_count = "0";

    /**
     * cur* is the committed pick that is shown as selected. clc* is the parent row tapped last,
     * whose sub-list is open. -1 means no sub-item has been picked yet. curCglvPosition and
     * curCglvsPosition start from the Intent extras.
     */
    private int curSortPosition = 0, curCglvPosition = 0, clcCglvPosition = -1, curCglvsPosition = -1;
    private int curAreaPosition = 0, clcAreaPosition = -1, curAreaSubPosition = -1, curHotelPosition = 0;
    /**
     * Maps an index letter to the first row of the hot-city list whose name starts with that
     * letter. initAlpha builds it, and the side index view reads it.
     */
    private HashMap<String, Integer> alphaIndexer;
    private boolean touchToOpengMenu = false;

    /**
     * Created as a field on the main thread, so every case below runs there. Data requests and the
     * HTTP callback in getDeals post messages here rather than touching views themselves.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_BASIC_DATA:

                    // Refreshes the bar before anything is requested, so the location text and a
                    // count of "0" show at once.
                    updateInfoBar();
                    // The city id doubles as the initial areaId, so the first search is filtered
                    // by the whole city until an area is picked.
                    cityId = Config.getCurrentCityId(Activity_GroupList.this) + "";
                    areaId = cityId;
                    HashMap<String, String> datas = new HashMap<String, String>();
                    datas.put("cityId", cityId);
                    //cid 地区
                    BasicDataUtils.getBasicDataUtils(Activity_GroupList.this).getBasicData(R.string.base_area, handler, datas);

                    //上报统计事件
                    values = new String[]{getString(R.string.app_channel), getString(R.string.app_platform_id), cityId, category + "", ""};
                    AnalyticUtil.onEvents(Activity_GroupList.this, "TDeal", keys, values);
                    break;
                case MSG_INIT_EXISTS_DATA:
                    // Hot hotel cities arrive in the R.string.base_hotel_hot_cities case. The sort
                    // list is built here from getSortMaps, which picks its arrays by whether a
                    // location is stored.
                    BasicDataUtils.getBasicDataUtils(Activity_GroupList.this).getBasicData(R.string.base_hotel_hot_cities, handler, null);
                    sortMaps = new ArrayList<HashMap<String, Object>>(getSortMaps());
                    break;
                case MSG_LOAD_NEW_DEALS:
                    // Appends the next page, with the cache allowed. After 2 pages have loaded,
                    // pageIndex is 2, so page 3 with 10 rows is requested. The message kind is
                    // passed as type, so the reply's arg1 tells MSG_RETURN_DEALS that this was a
                    // load-more.
                    getDeals(Activity_GroupList.this,MSG_LOAD_NEW_DEALS, true, Config.getCurrentCityId(Activity_GroupList.this) + "", areaId, category, sort, sortKey, pageIndex + 1, pageSize);
                    break;

                case MSG_UPDATE_DEALS:
                    // Refresh reloads everything shown so far in one request and bypasses the
                    // cache. With pageIndex 3 and pageSize 10 it asks for page 1 with 30 rows. The
                    // reply replaces the list and leaves pageIndex unchanged.
                    getDeals(Activity_GroupList.this,MSG_UPDATE_DEALS,  false, Config.getCurrentCityId(Activity_GroupList.this) + "", areaId, category, sort, sortKey, 1, pageIndex * pageSize);
                    break;

                case MSG_RETURN_DEALS:
                    // Measured before the reply is merged in. An empty list here means this is the
                    // first page since the last reload, which decides between the full-screen
                    // empty state and a "no more" toast.
                    boolean init_data = (dealBeans.size() == 0 ? true : false);
                    ArrayList<DealBean> temp = (ArrayList<DealBean>) msg.obj;
                    // An empty first result shows the no-deals layout, clears isLoading and
                    // returns early, which skips the list reset and bar update below. An empty
                    // later page only turns off load-more and shows a toast.
                    if (null == temp || temp.size() <= 0) {
                        if (init_data) {
                            page_loading.setVisibility(View.GONE);
                            ex_layout.setVisibility(View.GONE);
                            group_deal_layout.setVisibility(View.GONE);
                            no_groups_layout.setVisibility(View.VISIBLE);
                            isLoading = false;
                            return;
                        } else {
                            deal_view_list.setPullLoadEnable(false);
                            Utils.showToast(Activity_GroupList.this, R.string.no_more_deal);
                        }
                    } else {
                        // arg1 carries the request type set in getDeals. Only load-more advances
                        // the page counter. Refresh clears both parallel lists and hides the
                        // to-top button before the fresh rows are added.
                        if (MSG_LOAD_NEW_DEALS == msg.arg1) {
                            pageIndex++;
                        } else if (MSG_UPDATE_DEALS == msg.arg1) {
                            listDealsMap.removeAll(listDealsMap);
                            dealBeans.removeAll(dealBeans);
                            hideToTopImg();
                        }

                        // dealBeans and listDealsMap stay index-aligned, because each DealBean is
                        // appended together with its row map. groupListAdapter was built on
                        // listDealsMap, so that list is changed in place and the adapter is then
                        // notified.
                        dealBeans.addAll(temp);
                        listDealsMap.addAll(getDealMaps(temp));
                        groupListAdapter.notifyDataSetChanged();

                        if (init_data) {
                            deal_view_list.setSelection(0);
                        }

                        // A page shorter than 10 rows is taken as the last one. A reply with 7
                        // rows disables load-more, and exactly 10 rows keeps it on, so a total
                        // that is a multiple of 10 costs one more request that comes back empty.
                        if (temp.size() < 10) {
                            deal_view_list.setPullLoadEnable(false);
                        } else {
                            deal_view_list.setPullLoadEnable(true);
                        }

                    }


                    // Reached for every reply except an empty first page. It stops the pull
                    // indicators, refreshes the count in the bar and shows the deal layout.
                    listViewReset();
                    updateInfoBar();
                    page_loading.setVisibility(View.GONE);
                    no_groups_layout.setVisibility(View.GONE);
                    ex_layout.setVisibility(View.GONE);
                    group_deal_layout.setVisibility(View.VISIBLE);
                    isLoading = false;

                    break;

                // With nothing loaded, a network error replaces the screen with ex_layout, whose
                // click retries. With rows already shown, only a toast appears and the rows stay.
                // The count is reset in both cases.
                case MSG_NETWORK_EX:
                    if (dealBeans.size() == 0) {
                        page_loading.setVisibility(View.GONE);
                        group_deal_layout.setVisibility(View.GONE);
                        no_groups_layout.setVisibility(View.GONE);
                        ex_text.setText(R.string.connect_network_ex);
                        ex_layout.setVisibility(View.VISIBLE);
                    } else {
                        listViewReset();
                        Utils.showToast(Activity_GroupList.this, R.string.connect_network_ex);
                    }
                    isLoading = false;
                    hideToTopImg();
                    groups_count = "0";
                    updateInfoBar();
                    break;

                // Handled like the network case, but with the service message.
                case MSG_SERVICE_EX:
                    if (dealBeans.size() == 0) {
                        page_loading.setVisibility(View.GONE);
                        group_deal_layout.setVisibility(View.GONE);
                        no_groups_layout.setVisibility(View.GONE);
                        ex_text.setText(R.string.connect_service_ex);
                        ex_layout.setVisibility(View.VISIBLE);
                    } else {
                        listViewReset();
                        Utils.showToast(Activity_GroupList.this, R.string.connect_service_ex);
                    }
                    isLoading = false;
                    groups_count = "0";
                    updateInfoBar();
                    break;

                // Shows the server's retMsg text. getDeals posts this message in addition to the
                // normal result message, not instead of it.
                case ERROR_CODE_HINT:
                    if (msg.obj != null)
                        Toast.makeText(Activity_GroupList.this, msg.obj.toString(), 1000).show();
                    hideToTopImg();
                    break;

                case R.string.base_categories:

                    // The category tree is stored globally, keyed by id string. The top-level list
                    // keeps only the ids listed in areasBean.cate, in that order, looked up by
                    // their string form.
                    HashMap<String, CategoryBean> map = (HashMap<String, CategoryBean>) msg.obj;
                    Global.CategoryMap = map;

                    // If the area data did not arrive, areasBean is null and the category list
                    // stays empty. That keeps the category button from opening its picker.
                    categoryBeans.removeAll(categoryBeans);
                    if (areasBean != null) {
                        for (int i = 0; i < areasBean.cate.length; i++) {
                            categoryBeans.add(map.get(areasBean.cate[i] + ""));
                        }
                    }
                    categoryMaps.removeAll(categoryMaps);
                    categoryMaps.addAll(getCategoryMaps(categoryBeans, false));

                    // This is the first deal load after startup. It is posted even when the
                    // category list is empty.
                    handler.sendEmptyMessage(MSG_LOAD_NEW_DEALS);

                    break;

                case R.string.base_area:

                    areasBean = (AreasParseBean) msg.obj;

                    // areaBeans and areaMaps are cleared and refilled in place, because
                    // areaAdapter is built on areaMaps. The area order follows the iteration order
                    // of areasBean.areas.values().
                    areaBeans.removeAll(areaBeans);
                    areaMaps.removeAll(areaMaps);
                    if (null != areasBean) {
                        areaBeans.addAll(areasBean.areas.values());
                        areaMaps.addAll(getAreaMaps(areaBeans));
                    }
                    // Categories are requested only now, so the cate id list above is already in
                    // place when they arrive.
                    BasicDataUtils.getBasicDataUtils(Activity_GroupList.this).getBasicData(R.string.base_categories, handler, null);

                    break;
                case R.string.base_hotel_hot_cities:
                    // A null result leaves the previous city list untouched. Otherwise the list is
                    // rebuilt with an all-cities entry, prefixed with '#', at index 0. initAlpha
                    // indexes that entry under '#', and the item click strips the '#' before
                    // display.
                    if (msg.obj != null) {
                        hotelHotCitiesBean = (HotelHotCitiesBean) msg.obj;
                        hotelHotCities.removeAll(hotelHotCities);
                        hotelHotCities.addAll(hotelHotCitiesBean.cities);
                        hotelHotCities.add(0, new CityBean("#" + getString(R.string.all_city),null));
                        hotelHotCitiyMaps = new ArrayList<HashMap<String, Object>>(getHotelCityMaps());
                        initAlpha(hotelHotCities);
                    }

                    break;
                default:
                    break;
            }
        }


    };


    private Animation hideAnim = new TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, -100.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f);

    /**
     * Receives pull-to-refresh and load-more from MyListView. isLoading drops any gesture made
     * while a request is pending, so the page counter cannot advance twice for one page.
     */
    MyListView.IMyListViewListener myListViewListener = new MyListView.IMyListViewListener() {

        @Override
        public void onRefresh() {
            if (!isLoading) {
                isLoading = true;
                handler.sendEmptyMessage(MSG_UPDATE_DEALS);
            }
        }

        @Override
        public void onLoadMore() {
            if (!isLoading) {
                isLoading = true;
                handler.sendEmptyMessage(MSG_LOAD_NEW_DEALS);
            }
        }

        @Override
        public void onScrollChanged(float from_ratio, float to_ratio,
                                    float from_revolution, float to_revolution) {
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Closes the screen with the slide-out transition.
                case R.id.title_back:
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                    break;
                case R.id.ex_layout:

                    // ex_layout shows only when no rows are loaded. Retrying swaps it for the
                    // loading view and posts the load-more message, which requests page pageIndex
                    // + 1.
                    if (!isLoading ) {
                        group_deal_layout.setVisibility(View.GONE);
                        no_groups_layout.setVisibility(View.GONE);
                        ex_layout.setVisibility(View.GONE);
                        page_loading.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(MSG_LOAD_NEW_DEALS);
                    }
                    break;

                case R.id.category_group:
                    // Opens only after categories have arrived and no request is pending.
                    // pop_outside_bg dims the screen behind the pop-up, and the pop-up's dismiss
                    // listener hides it again and restores the icon and triangle.
                    if (!isLoading && categoryBeans.size() > 0){
                        showCategoryGroupPop();
                        AnalyticUtil.onEvent(Activity_GroupList.this, "TDeal_classification", "TDeal_classification");
                        pop_outside_bg.setVisibility(View.VISIBLE);
                        group_icon.setImageResource(R.drawable.group_icon_selected);
                        group_triangle.setBackgroundResource(R.drawable.triangle_up);
                    }
                    break;
                case R.id.category_area:
                    if (!isLoading) {
                        // In hotel mode the area button opens the hot-city picker. If the current
                        // mode has no data, the click returns before the highlight and the
                        // analytics event.
                        if(isHotel){
                            if(hotelHotCities.size() > 0){
                                showCategoryHotelPop();
                            }else{
                                return;
                            }
                        }else{
                            if(areaBeans.size() > 0){
                                showCategoryAreaPop();
                            }else{
                                return;
                            }
                        }
                        AnalyticUtil.onEvent(Activity_GroupList.this, "TDeal_area", "TDeal_area");
                        pop_outside_bg.setVisibility(View.VISIBLE);
                        area_icon.setImageResource(R.drawable.distance_icon_selected);
                        area_triangle.setBackgroundResource(R.drawable.triangle_up);

                    }
                    break;
                case R.id.category_sort:
                    if (!isLoading) {
                        showCategorySortPop();
                        AnalyticUtil.onEvent(Activity_GroupList.this, "TDeal_sort", "TDeal_sort");
                        pop_outside_bg.setVisibility(View.VISIBLE);
                        sort_icon.setImageResource(R.drawable.sort_icon_selected);
                        sort_triangle.setBackgroundResource(R.drawable.triangle_up);

                    }
                    break;

                case R.id.location_info: // 更新位置信息
                    // Hides the bar and shows the spinner in its place. updateInfoBar, called from
                    // locSerCallBack once the service reports, swaps them back.
                    findViewById(R.id.location_info).setVisibility(View.INVISIBLE);
                    findViewById(R.id.location_loading).setVisibility(View.VISIBLE);
                    startLocationService();
                    break;
                default:
                    break;
            }
        }

    };
    MySideIndexView.OnTouchingLetterChangedListener letterChangedListener = new MySideIndexView.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // The touched letter is lowercased before the lookup, so it matches only lowercase
            // keys in alphaIndexer, plus '#', which has no case. A letter with no city leaves the
            // list where it is.
            if (alphaIndexer.get(s.toLowerCase()) != null) {
                int position = alphaIndexer.get(s.toLowerCase());
                hotelListView.setSelection(position);
            }

        }
    };
    AdapterView.OnItemClickListener hotelItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Moves the isSelect flag from the old row to the tapped one and takes that row's city
            // id as hotelId. Re-tapping the current city only closes the pop-up, because deals
            // reload only when the name differs from the button text, ignoring case.
            hotelHotCitiyMaps.get(curHotelPosition).put("isSelect", false);
            hotelHotCitiyMaps.get(position).put("isSelect", true);
            curHotelPosition = position;

            // A city whose actual id is null maps to an empty city_id in getHotelCityMaps.
            // getDeals then sends no customClass, so the search covers every city.
            hotelId = String.valueOf(hotelHotCitiyMaps.get(position).get("city_id"));
            String nextName = String.valueOf(hotelHotCitiyMaps.get(position).get("cn_name")).replaceAll("#", "");
            if (!nextName.equalsIgnoreCase((String) area_name.getText())) {
                area_name.setText(nextName);
                hotelName = nextName;
                reloadDeals();
            }
            try{
                categoryHotelPop.dismiss();
            }catch (Exception e){

            }
        }
    };

    AdapterView.OnItemClickListener sortItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The selection flag moves before any comparison, so the highlight follows the tap
            // even when no reload follows.
            sortMaps.get(curSortPosition).put("isSelect", false);
            sortMaps.get(position).put("isSelect", true);
            curSortPosition = position;

            sortKey = String.valueOf(sortMaps.get(position).get("sortKeyId"));
            sort = String.valueOf(sortMaps.get(position).get("sortOrder"));
            String nextName = String.valueOf(sortMaps.get(position).get("sortName"));
            // The analytics event fires on every tap, including a tap on the sort already in use.
            setSortAnalytic(sortKey, sort, nextName);

            // Only a changed label reloads. sortKey and sort were already updated above, so the
            // next refresh or load-more uses them in either case.
            if (!nextName.equalsIgnoreCase((String) sort_name.getText())) {
                sort_name.setText(nextName);
                reloadDeals();

            }
            try{
                categorySortPop.dismiss();
            }catch (Exception e){

            }
        }
    };
    AdapterView.OnItemClickListener cglvItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            // A first tap on a parent only highlights it in the adapter and records
            // clcCglvPosition. A parent with children opens the sub-list and leaves the committed
            // category unchanged until a child is tapped.
            cglvAdapter.setSelectPosition(position);
            cglvAdapter.isFirstPostion(false);
            cglvAdapter.notifyDataSetChanged();

            clcCglvPosition = position;

            // subNum holds the child count for top-level rows, as set by getCategoryMaps. A parent
            // with no children is committed directly below.
            int subSize = Integer.valueOf(String.valueOf(categoryMaps.get(position).get("subNum")));

            if (subSize > 0) {
                subCategoryMaps.removeAll(subCategoryMaps);
                subCategoryMaps.addAll(getCategoryMaps(categoryBeans.get(position).category, true));
                cglvsAdapter.notifyDataSetChanged();
                cgListViewSub.setVisibility(View.VISIBLE);

            } else {
                // Commits the parent itself: the flag moves from the old committed row to this
                // one, and its id becomes classId.
                categoryMaps.get(curCglvPosition).put("isSelect", false);
                categoryMaps.get(position).put("isSelect", true);
                curCglvPosition = position;

                category = String.valueOf(categoryMaps.get(position).get("id"));
                String nextName = String.valueOf(categoryMaps.get(position).get("name"));

                // isHotel and the area label follow the new category at once, even when the name
                // check below skips the reload. The area button stays visible only for categories
                // other than travel and product.
                isHotel = getString(R.string.hotel_id).equalsIgnoreCase(category)?true:false;
                if(isHotel){
                    area_name.setText(hotelName);
                }else{
                    area_name.setText(areaName);
                }
                //旅游和产品类目不显示区域选择
                if( getString(R.string.travel_id).equalsIgnoreCase(category) || getString(R.string.product_id).equalsIgnoreCase(category) ){
                    category_area.setVisibility(View.GONE);
                }else{
                    category_area.setVisibility(View.VISIBLE);
                }
                // Only a changed label reloads. First the sort list is adjusted. For travel or
                // product, a 9-entry list drops index 8, and if index 8 was selected the pick
                // falls back to index 0 with its key, order and label. For other categories, a
                // shorter list is rebuilt with getSortMaps when a location is stored.
                if (!nextName.equalsIgnoreCase((String) group_name.getText())) {
                    //旅游和产品类目去掉按距离排序
                    if( getString(R.string.product_id).equalsIgnoreCase(category) || getString(R.string.travel_id).equalsIgnoreCase(category)){
                        if( 9 == sortMaps.size()){
                            sortMaps.remove(8);
                            if( 8 ==  curSortPosition ){
                                curSortPosition = 0;
                                sortMaps.get(curSortPosition).put("isSelect", true);
                                sortKey = String.valueOf(sortMaps.get(curSortPosition).get("sortKeyId"));
                                sort = String.valueOf(sortMaps.get(curSortPosition).get("sortOrder"));
                                sort_name.setText(String.valueOf(sortMaps.get(curSortPosition).get("sortName")));
                            }
                        }
                    }else{
                        if(!"".equalsIgnoreCase(Config.getLotAndLat(Activity_GroupList.this)) && sortMaps.size()<9){//有经纬度，更新排序项目按距离排序。
                            sortMaps = new ArrayList<HashMap<String, Object>>(getSortMaps());
                        }
                    }
                    group_name.setText(nextName);
                    reloadDeals();
                }
                try{
                    categoryGroupPop.dismiss();
                }catch (Exception e){

                }
            }

        }
    };

    AdapterView.OnItemClickListener cglvsItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Commits the sub-item together with its parent, clcCglvPosition, so the committed
            // parent can change here even though the parent row tap did not commit it.
            cglvsAdapter.isFirstPostion(false);
            cglvsAdapter.notifyDataSetChanged();

            categoryMaps.get(curCglvPosition).put("isSelect", false);
            categoryMaps.get(clcCglvPosition).put("isSelect", true);
            curCglvPosition = clcCglvPosition;

            // The previous sub flag is cleared only when its index still fits the current
            // sub-list, since that list may now hold another parent's children.
            if ((-1 != curCglvsPosition) && (curCglvsPosition < subCategoryMaps.size())) {
                subCategoryMaps.get(curCglvsPosition).put("isSelect", false);
            }
            subCategoryMaps.get(position).put("isSelect", true);
            curCglvsPosition = position;

            // classId becomes the child's id, but the hotel, travel and product checks below use
            // the parent's id, pId.
            category = String.valueOf(subCategoryMaps.get(position).get("id"));
            String pId = String.valueOf(categoryMaps.get(clcCglvPosition).get("id"));
            String pName = String.valueOf(categoryMaps.get(clcCglvPosition).get("name"));
            String name = String.valueOf(subCategoryMaps.get(position).get("name"));

            isHotel = getString(R.string.hotel_id).equalsIgnoreCase(pId)?true:false;
            if(isHotel){
                area_name.setText(hotelName);
            }else{
                area_name.setText(areaName);
            }
            //旅游和产品类目不显示区域选择
            if( getString(R.string.travel_id).equalsIgnoreCase(pId) || getString(R.string.product_id).equalsIgnoreCase(pId) ){
                category_area.setVisibility(View.GONE);
            }else{
                category_area.setVisibility(View.VISIBLE);
            }

            // An "all" child shows the parent's name on the button instead of the word "all".
            if( getString(R.string.class_all).equalsIgnoreCase(name)){
                name = pName;
            }


            // Same sort-list adjustment and reload as the top-level click, keyed on the parent id.
            // Reload happens only when the label changes.
            if (!name.equalsIgnoreCase((String) group_name.getText())) {
                //旅游和产品类目去掉按距离排序
                if( getString(R.string.product_id).equalsIgnoreCase(pId) || getString(R.string.travel_id).equalsIgnoreCase(pId)){
                    if( 9 == sortMaps.size()){
                        sortMaps.remove(8);
                        if( 8 ==  curSortPosition ){
                            curSortPosition = 0;
                            sortMaps.get(curSortPosition).put("isSelect", true);
                            sortKey = String.valueOf(sortMaps.get(curSortPosition).get("sortKeyId"));
                            sort = String.valueOf(sortMaps.get(curSortPosition).get("sortOrder"));
                            sort_name.setText(String.valueOf(sortMaps.get(curSortPosition).get("sortName")));
                        }
                    }
                }else{
                    if(sortMaps.size()<9 && !"".equalsIgnoreCase(Config.getLotAndLat(Activity_GroupList.this))){
                        sortMaps = new ArrayList<HashMap<String, Object>>(getSortMaps());
                    }
                }
                group_name.setText(name);
                reloadDeals();
            }

            try{
                categoryGroupPop.dismiss();
            }catch (Exception e){

            }
        }
    };

    AdapterView.OnItemClickListener areaItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            // A first tap highlights the area and records clcAreaPosition. An area with businesses
            // opens its sub-list without committing anything.
            areaAdapter.setSelectPosition(position);
            areaAdapter.isFirstPostion(false);
            areaAdapter.notifyDataSetChanged();

            clcAreaPosition = position;

            // For area rows, subNum is the number of businesses, as set by getAreaMaps.
            int subSize = Integer.valueOf(String.valueOf(areaMaps.get(position).get("subNum")));

            if (subSize > 0) {
                subAreaMaps.removeAll(subAreaMaps);
                subAreaMaps.addAll(getAreaSubMaps(areaBeans.get(position).businesses.values()));
                areaSubAdapter.notifyDataSetChanged();
                areaListViewSub.setVisibility(View.VISIBLE);

            } else {
                // A leaf area commits its id as areaId and its name as areaName. areaName is also
                // the label restored after switching back from hotel mode.
                areaMaps.get(curAreaPosition).put("isSelect", false);
                areaMaps.get(position).put("isSelect", true);
                curAreaPosition = position;

                areaId = String.valueOf(areaMaps.get(position).get("id"));
                String nextName = String.valueOf(areaMaps.get(position).get("name"));
                if (!nextName.equalsIgnoreCase((String) area_name.getText())) {
                    area_name.setText(nextName);
                    areaName = nextName;
                    reloadDeals();
                }
                try{
                    categoryAreaPop.dismiss();
                }catch (Exception e){

                }
            }

        }
    };

    AdapterView.OnItemClickListener areaSubItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            // Commits a business under the clicked area. The area's flag and curAreaPosition move
            // to clcAreaPosition, and the previous business flag is cleared only if its index fits
            // the current sub-list.
            areaMaps.get(curAreaPosition).put("isSelect", false);
            areaMaps.get(clcAreaPosition).put("isSelect", true);
            curAreaPosition = clcAreaPosition;

            if ((-1 != curAreaSubPosition) && (curAreaSubPosition < subAreaMaps.size())) {
                subAreaMaps.get(curAreaSubPosition).put("isSelect", false);
            }
            subAreaMaps.get(position).put("isSelect", true);
            curAreaSubPosition = position;

            // The business id becomes areaId. An "all" entry shows the area's own name, so picking
            // it under an area whose name is already on the button changes areaId without
            // reloading.
            areaId = String.valueOf(subAreaMaps.get(position).get("id"));
            String nextName = String.valueOf(subAreaMaps.get(position).get("name"));
            if (getString(R.string.class_all).equalsIgnoreCase(nextName)) {
                nextName = String.valueOf(areaMaps.get(clcAreaPosition).get("name"));
            }
            if (!nextName.equalsIgnoreCase((String) area_name.getText())) {
                area_name.setText(nextName);
                areaName = nextName;
                reloadDeals();
            }
            try{
                categoryAreaPop.dismiss();
            }catch (Exception e){

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the launch extras, wires the views and listeners, and then posts the two startup
        // messages. Those messages run after onCreate returns, by which time every view and list
        // they touch exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        String name = getIntent().getStringExtra("name");
        // A missing category extra leaves category null, and getDeals then sends no classId.
        category = getIntent().getStringExtra("category");
        curCglvPosition = getIntent().getIntExtra("curCglvPosition", 0);
        curCglvsPosition = getIntent().getIntExtra("curCglvsPosition", -1);
        Utils.log("get : " + curCglvPosition);
        // Index 0 of the returned array is used as the screen width and index 1 as the height.
        int wh[] = Utils.getDisplayMetrics(this);
        screenWidth = wh[0];
        screenHeight = wh[1];

        findViewById(R.id.title_back).setOnClickListener(clickListener);
        cityName = Config.getCurrentCity(this);

        // These lists are created once and afterwards only cleared and refilled in place, because
        // the adapters and handler cases keep references to them.
        hotelHotCities = new ArrayList<CityBean>();
        areaBeans = new ArrayList<AreasParseBean.AreaParseBean>();
        areaMaps = new ArrayList<HashMap<String, Object>>();
        subAreaMaps = new ArrayList<HashMap<String, Object>>();
        categoryBeans = new ArrayList<CategoryBean>();
        categoryMaps = new ArrayList<HashMap<String, Object>>();
        subCategoryMaps = new ArrayList<HashMap<String, Object>>();

        page_loading = (RelativeLayout) findViewById(R.id.page_loading);
        group_deal_layout = (RelativeLayout) findViewById(R.id.group_deal_layout);
        no_groups_layout = (RelativeLayout) findViewById(R.id.no_groups_layout);
        ex_layout = (LinearLayout) findViewById(R.id.ex_layout);
        ex_layout.setOnClickListener(clickListener);
        ex_text = (TextView) findViewById(R.id.ex_text);
        group_name = (TextView) findViewById(R.id.group_name);
        group_name.setText(name);
        area_name = (TextView) findViewById(R.id.area_name);
        // Both area-mode labels start as their "all" text, and the non-hotel one is shown first.
        areaName = getString(R.string.all_area);
        hotelName = getString(R.string.all_city);
        area_name.setText(areaName);
        sort_name = (TextView) findViewById(R.id.sort_name);
        sort_name.setText(R.string.default_sort);
        pop_outside_bg = (ImageView) findViewById(R.id.pop_outside_bg);
        group_icon = (ImageView) findViewById(R.id.group_icon);
        area_icon = (ImageView) findViewById(R.id.area_icon);
        sort_icon = (ImageView) findViewById(R.id.sort_icon);
        group_triangle = (ImageView) findViewById(R.id.group_triangle);
        area_triangle = (ImageView) findViewById(R.id.area_triangle);
        sort_triangle = (ImageView) findViewById(R.id.sort_triangle);


        category_group = (RelativeLayout) findViewById(R.id.category_group);
        category_area = (RelativeLayout) findViewById(R.id.category_area);
        category_sort = (RelativeLayout) findViewById(R.id.category_sort);
        category_group.setOnClickListener(clickListener);
        category_area.setOnClickListener(clickListener);
        category_sort.setOnClickListener(clickListener);


        dealBeans = new ArrayList<DealBean>();
        listDealsMap = new ArrayList<HashMap<String, Object>>();

        deal_view_list = (MyListView) findViewById(R.id.deal_view_list);


        // Load-more starts enabled. MSG_RETURN_DEALS turns it off or on again after each page,
        // based on the page's size.
        deal_view_list.setPullLoadEnable(true);
        deal_view_list.setMyListViewListener(myListViewListener);

        groupListAdapter = new GroupListAdapter(this, listDealsMap);
        deal_view_list.setAdapter(groupListAdapter);

        deal_view_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int i2) {

                //如果首个可见项目的位置>1，显示后顶图标
                if (firstVisibleItem > 1) {
                    showToTopImg();
                } else {
                    hideToTopImg();
                }
            }
        });
        location_icon = (ImageView) findViewById(R.id.location_icon);
        location_text = (TextView) findViewById(R.id.location_text);
        groups_num = (TextView) findViewById(R.id.groups_num);
        findViewById(R.id.location_info).setOnClickListener(clickListener);

        // The order of these keys must match the order in which values is built.
        keys = new String[]{"ChannelId", "PlatformId", "CityId", "CateId", "AdvertId"};

        // Both messages are queued and run in this order once onCreate returns. The first posts
        // the area request, and the second posts the hot-city request and builds the sort list.
        handler.sendEmptyMessage(MSG_GET_BASIC_DATA);
        handler.sendEmptyMessage(MSG_INIT_EXISTS_DATA);

        //位置信息栏，作为列表头部显示
        mView_location_info = findViewById(R.id.info_bar);
        location_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a resolved address opens ActivityMain with isFromLocationBar set.
                // Tapping the failure text retries location in place, like the info click.
                if (!getString(R.string.location_failed_and_refresh).equalsIgnoreCase(location_text.getText().toString().trim())) {
                    Intent i = new Intent(Activity_GroupList.this, ActivityMain.class);
                    i.putExtra("isFromLocationBar", true);
                    startActivity(i);
                } else {
                    findViewById(R.id.location_info).setVisibility(View.INVISIBLE);
                    findViewById(R.id.location_loading).setVisibility(View.VISIBLE);
                    startLocationService();
                }
            }
        });
        mView_location_info.setVisibility(View.VISIBLE);
        ((ViewGroup) mView_location_info.getParent()).removeView(mView_location_info);
        deal_view_list.addHeaderMoreView(mView_location_info, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    /**
     * Ignores new intents. A reused instance keeps its current filters and list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the location bar and the deal count each time the screen returns to the
        // foreground.
        updateInfoBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //刷新停止
    private void listViewReset() {

        // Stops both pull indicators. It then shows the stored previous refresh time and stores
        // the current one, so the label always shows the refresh before this one. The first
        // refresh ever shows the zero placeholder.
        deal_view_list.stopRefresh();
        deal_view_list.stopLoadMore();

        String time = Config.getStringPreferences(this, "refreshTime");
        deal_view_list.setRefreshTime("".equalsIgnoreCase(time) ? "0000-00-00 00:00" : time);
        Config.setPreferences(this, "refreshTime", Utils.getDate());

        deal_view_list.clearAnimation();

    }

    private void updateInfoBar() {

        // Ends any location retry spinner by restoring the info row, then shows the stored
        // address.
        mView_location_info.findViewById(R.id.location_loading).setVisibility(View.INVISIBLE);
        mView_location_info.findViewById(R.id.location_info).setVisibility(View.VISIBLE);

        String address = Config.getLocationAddress(this);
        int resid = R.drawable.location_icon;
        location_text.setText(address);
        // When the stored address equals the failure text, the icon switches to the refresh icon,
        // marking the text as tappable for a retry.
        if (getString(R.string.location_failed_and_refresh).equalsIgnoreCase(address)) {
            resid = R.drawable.location_refresh_icon;
        }
        location_icon.setImageResource(resid);
        groups_num.setText("" + groups_count);


    }

    @Override
    public void locSerCallBack(String type) {
        super.locSerCallBack(type);
        // Only the success and failure notices refresh the bar. Any other type is passed to the
        // superclass only.
        if ("LocationServiceSuccess".equalsIgnoreCase(type) || "LocationServiceFailed".equalsIgnoreCase(type)) {
            updateInfoBar();
        }
    }

    private ArrayList<HashMap<String, Object>> getDealMaps(ArrayList<DealBean> beans) {
        // Converts each DealBean into the key-value row that GroupListAdapter reads. sortType
        // holds the sort label at build time, so rows loaded under an earlier sort keep that label
        // until the list is cleared.
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < beans.size(); i++) {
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
            map.put("sortType", sort_name.getText());
            arrayList.add(map);
        }
        return arrayList;
    }

    private ArrayList<HashMap<String, Object>> getSortMaps() {

        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        // Uses the full sort arrays from Global when a location string is stored, and the _noLoc
        // arrays when it is empty. The three arrays are read by the same index, so they must have
        // equal lengths.
        String[] sortName = Global.sortName,sortKeyId = Global.sortKeyId,sortOrder = Global.sortOrder;
        if ("".equalsIgnoreCase(Config.getLotAndLat(Activity_GroupList.this))) {
            sortName = Global.sortName_noLoc;
            sortKeyId = Global.sortKeyId_noLoc;
            sortOrder = Global.sortOrder_noLoc;
        }

        for (int i = 0; i < sortName.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("sortName", sortName[i]);
            map.put("sortKeyId", sortKeyId[i]);
            map.put("sortOrder", sortOrder[i]);
            // The row at curSortPosition is marked selected, so a rebuild keeps the current pick
            // highlighted.
            map.put("isSelect", curSortPosition == i);
            arrayList.add(map);
        }
        return arrayList;
    }
    private ArrayList<HashMap<String, Object>> getHotelCityMaps() {

        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < hotelHotCities.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("cn_name", hotelHotCities.get(i).getCityCnName());
            // A null actual city id becomes an empty string, which getDeals treats as "no city
            // filter". The row at curHotelPosition is the only one selected.
            map.put("city_id", null != hotelHotCities.get(i).getActualCityId() ? (hotelHotCities.get(i).getActualCityId() + "") : "");
            map.put("isSelect", curHotelPosition == i);
            arrayList.add(map);
        }

        return arrayList;
    }

    private void initAlpha(ArrayList<CityBean> list) {
        // Records the row where each run of equal first letters begins. For first letters '#', x,
        // x, y in rows 0 to 3, the map becomes '#'→0, x→1, y→3. A letter that appears again after
        // a different letter is overwritten with its later start row.
        alphaIndexer = new HashMap<String, Integer>();

        for (int i = 0; i < list.size(); i++) {
            // 当前汉语拼音首字母
            String currentStr = PinyinUtil.getFirstPinyin(this, list.get(i).getCityCnName());
            // 上一个汉语拼音首字母，如果不存在为空字符串
            String previewStr = (i - 1) >= 0 ? PinyinUtil.getFirstPinyin(this,list.get(i - 1).getCityCnName()) : "";

            if (!previewStr.equals(currentStr)) {

                if (list.get(i).getCityCnName().startsWith("#")) {
                    alphaIndexer.put("#", i);
                }else {
                    String name = PinyinUtil.getFirstPinyin(this,list.get(i).getCityCnName());
                    alphaIndexer.put(name, i);
                }
            }
        }
    }

    private void showCategoryHotelPop() {
        // Builds a new full-screen pop-up each time it opens, with a new adapter on the current
        // hotelHotCitiyMaps, scrolled to the committed city.
        View CategoryHotel = getLayoutInflater().inflate(R.layout.pop_category_hotel, null);

        letterListView = (MySideIndexView) CategoryHotel.findViewById(R.id.hotel_LetterListView);
        letterListView.setOnTouchingLetterChangedListener(letterChangedListener);

        hotelListView = (ListView) CategoryHotel.findViewById(R.id.hotel_list_view);
        ViewGroup.LayoutParams categoryHotelParams = hotelListView.getLayoutParams();
        categoryHotelParams.width = Utils.getDisplayMetrics(this)[0];
        hotelAdapter = new HotelAdapter(this, hotelHotCitiyMaps);
        hotelListView.setAdapter(hotelAdapter);
        hotelListView.setOnItemClickListener(hotelItemClickListener);
        hotelListView.setSelection(curHotelPosition);
        Drawable drawable = getResources().getDrawable(R.drawable.category_select_bg);
        categoryHotelPop = new PopupWindow(this);
        categoryHotelPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        categoryHotelPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        categoryHotelPop.setBackgroundDrawable(drawable);
        categoryHotelPop.setContentView(CategoryHotel);
        categoryHotelPop.setAnimationStyle(R.style.MorePopAnimation);
        categoryHotelPop.setFocusable(true);
        categoryHotelPop.setOutsideTouchable(true);

        RelativeLayout v = (RelativeLayout) findViewById(R.id.category_area);
        categoryHotelPop.showAsDropDown(v);
        // Restores the area button's icon and triangle and hides the dimming view, however the
        // pop-up closes.
        categoryHotelPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                area_icon.setImageResource(R.drawable.distance_icon);
                area_triangle.setBackgroundResource(R.drawable.triangle);
                pop_outside_bg.setVisibility(View.GONE);
            }
        });
    }

    private void showCategorySortPop() {
        // A new adapter is built each time, so a sortMaps list replaced by a category change is
        // picked up on the next open. The list spans the screen width.
        View CategorySort = getLayoutInflater().inflate(R.layout.pop_category, null);

        sortListView = (ListView) CategorySort.findViewById(R.id.category_list);
        ViewGroup.LayoutParams categoryListParams = sortListView.getLayoutParams();
        categoryListParams.width = Utils.getDisplayMetrics(this)[0];

        sortAdapter = new SortAdapter(this, sortMaps);

        sortListView.setAdapter(sortAdapter);
        sortListView.setOnItemClickListener(sortItemClickListener);
        sortListView.setSelection(curSortPosition);

        Drawable drawable = getResources().getDrawable(R.drawable.category_select_bg);
        categorySortPop = new PopupWindow(this);
        categorySortPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The pop-up is two thirds of the screen height, using integer division: a 1920 px screen
        // gives 1280 px.
        categorySortPop.setHeight(Utils.getDisplayMetrics(this)[1] * 2 / 3);
        categorySortPop.setBackgroundDrawable(drawable);
        categorySortPop.setContentView(CategorySort);
        categorySortPop.setAnimationStyle(R.style.MorePopAnimation);
        categorySortPop.setFocusable(true);
        categorySortPop.setOutsideTouchable(true);

        RelativeLayout v = (RelativeLayout) findViewById(R.id.category_sort);
        categorySortPop.showAsDropDown(v);
        categorySortPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sort_icon.setImageResource(R.drawable.sort_icon);
                sort_triangle.setBackgroundResource(R.drawable.triangle);
                pop_outside_bg.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 根据点击的排序按钮，进行打点
     */
    public void setSortAnalytic(String sortKey, String sortOrder, String sortName){
        // Maps each known sort key and order pair to a named analytics event. A known key with an
        // order not listed here sends nothing. Any other key, including the empty default, sends
        // TDeal_sort_default. Key "100004" is also the one getDeals pairs with coordinates.
        if("100002".equalsIgnoreCase(sortKey)){
            if("desc".equalsIgnoreCase(sortOrder)){
                AnalyticUtil.onEvent(Activity_GroupList.this,"TDeal_sort_High","TDeal_sort_High");

            }else if("asc".equalsIgnoreCase(sortOrder)){
                AnalyticUtil.onEvent(Activity_GroupList.this,"TDeal_sort_Low","TDeal_sort_Low");
            }

        }else if("100004".equalsIgnoreCase(sortKey)){
            if("asc".equalsIgnoreCase(sortOrder)){
                AnalyticUtil.onEvent(Activity_GroupList.this,"TDeal_sort_Near","TDeal_sort_Near");
            }

        }else if("100001".equalsIgnoreCase(sortKey)){
            if("desc".equalsIgnoreCase(sortOrder)){
                AnalyticUtil.onEvent(Activity_GroupList.this,"TDeal_sort_Buy","TDeal_sort_Buy");
            }

        }else if("100003".equalsIgnoreCase(sortKey)){
            if("asc".equalsIgnoreCase(sortOrder)){
                AnalyticUtil.onEvent(Activity_GroupList.this,"TDeal_sort_sale","TDeal_sort_sale");
            }

        }else if("90000".equalsIgnoreCase(sortKey)){
            if("desc".equalsIgnoreCase(sortOrder)){
                AnalyticUtil.onEvent(Activity_GroupList.this,"TDeal_sort_new","TDeal_sort_new");
            }
        }else{
            AnalyticUtil.onEvent(Activity_GroupList.this,"TDeal_sort_default","TDeal_sort_default");
        }
    }

    private ArrayList<HashMap<String, Object>> getCategoryMaps(ArrayList<CategoryBean> mBeans, boolean isSub) {
        // Copies the input into a new list and builds one row per bean. Top-level rows carry their
        // child count as subNum, and only the row at curCglvPosition is selected. Sub rows get
        // subNum 0 and are selected only under the committed parent, at index curCglvsPosition.
        // With committed parent 2 and child 1, opening parent 2 highlights child 1, and opening
        // parent 3 highlights none.
        ArrayList<CategoryBean> beans = new ArrayList<CategoryBean>(mBeans);
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < beans.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", beans.get(i).id);
            map.put("name", beans.get(i).name);
            map.put("type", beans.get(i).type);
            map.put("sort", beans.get(i).sort);
            map.put("parentId", beans.get(i).parentId);
            map.put("count", beans.get(i).count);
            map.put("subNum", isSub ? 0 : beans.get(i).category.size());
            boolean isSelect = false;

            if (!isSub) {
                isSelect = curCglvPosition == i ? true : false;
            } else {
                if (curCglvPosition == clcCglvPosition) {
                    isSelect = curCglvsPosition == i ? true : false;
                }
            }
            map.put("isSelect", isSelect);
            arrayList.add(map);
        }

        return arrayList;
    }

    private ArrayList<HashMap<String, Object>> getAreaMaps(ArrayList<AreasParseBean.AreaParseBean> beans) {
        // Only the first area row is marked selected, whatever curAreaPosition holds. subNum is
        // the business count that decides whether tapping the row opens a sub-list.
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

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

    private ArrayList<HashMap<String, Object>> getAreaSubMaps(Collection<AreasParseBean.BusinessParse> beans_list) {
        // Sub rows have subNum 0. A business is marked selected only when the area being opened is
        // the committed one and its index equals curAreaSubPosition.
        ArrayList<AreasParseBean.BusinessParse> temp = new ArrayList<AreasParseBean.BusinessParse>(beans_list);
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < temp.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("id", temp.get(i).id);
            map.put("name", temp.get(i).name);
            map.put("subNum", 0);
            boolean isSelect = false;
            if (curAreaPosition == clcAreaPosition) {
                isSelect = curAreaSubPosition == i ? true : false;

            }
            map.put("isSelect", isSelect);
            arrayList.add(map);
        }

        return arrayList;
    }

    private void showCategoryGroupPop() {

        View CategoryGroup = getLayoutInflater().inflate(R.layout.pop_category, null);

        cgListView = (ListView) CategoryGroup.findViewById(R.id.category_list);
        ViewGroup.LayoutParams categoryListParams = cgListView.getLayoutParams();
        // The parent list takes half the screen width minus 15 px, so a 720 px screen gives 345
        // px, and the sub-list gets the rest.
        categoryListParams.width = Utils.getDisplayMetrics(this)[0] / 2 - 15;

        cglvAdapter = new CategoryAdapter2(this, categoryMaps);

        cgListView.setAdapter(cglvAdapter);
        cgListView.setOnItemClickListener(cglvItemClickListener);
        Utils.log("** " + curCglvPosition);
        cgListView.setSelection(curCglvPosition);

        cgListViewSub = (ListView) CategoryGroup.findViewById(R.id.category_list_sub);

        cglvsAdapter = new CategoryAdapter(this, subCategoryMaps);

        cgListViewSub.setAdapter(cglvsAdapter);
        cgListViewSub.setOnItemClickListener(cglvsItemClickListener);

        //首次选中>0,打开下拉菜单的时候，判断是否之前已经有过点击，状态保存
        if (categoryMaps.size()>0 && Boolean.valueOf(String.valueOf(categoryMaps.get(curCglvPosition).get("isSelect"))) && (Integer.valueOf(String.valueOf(categoryMaps.get(curCglvPosition).get("subNum"))) > 0)) {

            // Reached when the committed parent has children. The sub-list is rebuilt only if
            // another parent's children were last loaded, then shown and scrolled to the committed
            // child. curCglvPosition must be a valid row index here, since it can come from the
            // Intent.
            if (curCglvPosition != clcCglvPosition) {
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
        categoryGroupPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        categoryGroupPop.setHeight(Utils.getDisplayMetrics(this)[1] * 2 / 3);
        categoryGroupPop.setBackgroundDrawable(drawable);
        categoryGroupPop.setContentView(CategoryGroup);
        categoryGroupPop.setAnimationStyle(R.style.MorePopAnimation);
        categoryGroupPop.setFocusable(true);
        categoryGroupPop.setOutsideTouchable(true);

        // The pop-up is anchored below the whole filter bar, R.id.category, rather than below the
        // tapped button.
        LinearLayout v = (LinearLayout) findViewById(R.id.category);
        categoryGroupPop.showAsDropDown(v);
        categoryGroupPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                group_icon.setImageResource(R.drawable.group_icon);
                group_triangle.setBackgroundResource(R.drawable.triangle);
                pop_outside_bg.setVisibility(View.GONE);
            }
        });


    }

    private void showCategoryAreaPop() {
        View CategoryArea = getLayoutInflater().inflate(R.layout.pop_category, null);

        areaListView = (ListView) CategoryArea.findViewById(R.id.category_list);
        ViewGroup.LayoutParams categoryListParams = areaListView.getLayoutParams();
        // Same half-width split as the category picker. The area rows are already in areaMaps, so
        // the adapter only wraps the shared list.
        categoryListParams.width = Utils.getDisplayMetrics(this)[0] / 2 - 15;

        areaAdapter = new CategoryAdapter(this, areaMaps);

        areaListView.setAdapter(areaAdapter);
        areaListView.setOnItemClickListener(areaItemClickListener);
        areaListView.setSelection(curAreaPosition);

        areaListViewSub = (ListView) CategoryArea.findViewById(R.id.category_list_sub);

        areaSubAdapter = new CategoryAdapter(this, subAreaMaps);

        areaListViewSub.setAdapter(areaSubAdapter);
        areaListViewSub.setOnItemClickListener(areaSubItemClickListener);

        //首次选中>0,打开下拉菜单的时候，判断是否之前已经有过点击，状态保存
        if (areaMaps.size()>0 && Boolean.valueOf(String.valueOf(areaMaps.get(curAreaPosition).get("isSelect"))) && (Integer.valueOf(String.valueOf(areaMaps.get(curAreaPosition).get("subNum"))) > 0)) {

            // Reached when the committed area has businesses. The sub-list is rebuilt only if
            // another area's businesses were last loaded, then shown and scrolled to the committed
            // business.
            if (curAreaPosition != clcAreaPosition) {
                clcAreaPosition = curAreaPosition;
                subAreaMaps.removeAll(subAreaMaps);
                subAreaMaps.addAll(getAreaSubMaps(areaBeans.get(curAreaPosition).businesses.values()));
                areaSubAdapter.notifyDataSetChanged();
            }

            areaListViewSub.setVisibility(View.VISIBLE);
            areaListViewSub.setSelection(curAreaSubPosition);
        }

        Drawable drawable = getResources().getDrawable(R.drawable.category_select_bg);
        categoryAreaPop = new PopupWindow(this);
        categoryAreaPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        categoryAreaPop.setHeight(Utils.getDisplayMetrics(this)[1] * 2 / 3);
        categoryAreaPop.setBackgroundDrawable(drawable);
        categoryAreaPop.setContentView(CategoryArea);
        categoryAreaPop.setAnimationStyle(R.style.MorePopAnimation);
        categoryAreaPop.setFocusable(true);
        categoryAreaPop.setOutsideTouchable(true);

        LinearLayout v = (LinearLayout) findViewById(R.id.category);
        categoryAreaPop.showAsDropDown(v);
        categoryAreaPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                area_icon.setImageResource(R.drawable.distance_icon);
                area_triangle.setBackgroundResource(R.drawable.triangle);
                pop_outside_bg.setVisibility(View.GONE);
            }
        });
    }

    private void reloadDeals() {

        // Starts a new search from page 1: the list and page counters are cleared and the loading
        // view is shown. isLoading is set before the message is posted, so gestures made in
        // between are ignored.
        hideToTopImg();

        no_groups_layout.setVisibility(View.GONE);
        ex_layout.setVisibility(View.GONE);
        group_deal_layout.setVisibility(View.GONE);

        page_loading.setVisibility(View.VISIBLE);
        deal_view_list.setSelection(0);
        dealBeans.removeAll(dealBeans);
        listDealsMap.removeAll(listDealsMap);
        pageIndex = 0;
        pageSize = 10;
        pageSelected = 0;
        isLoading = true;
        handler.sendEmptyMessage(MSG_LOAD_NEW_DEALS);

        //上报统计事件
        values = new String[]{getString(R.string.app_channel), getString(R.string.app_platform_id), cityId, category + "", ""};
        AnalyticUtil.onEvents(Activity_GroupList.this, "TDeal", keys, values);


    }


    /**
     * 获取团购列表.
     *
     * @param context  上下文context
     * @param type     结果消息的类型，加载更多或刷新
     * @param useCache 是否使用缓存
     * @param cityId   当前城市ID
     */
    public void getDeals(final Context context,final int type, final boolean useCache, String cityId, String areaId, String category, String sort, String sortKey, int pageIndex, int pageSize) {

        // Builds the search POST, taking the filters as parameters except isHotel, hotelId and the
        // area button's visibility, which it reads from fields. The reply is posted to handler,
        // with type in arg1 for MSG_RETURN_DEALS.
        Utils.log("cg_id : "+category);
        StringBuffer url = new StringBuffer();
        url.append("http://mapi.dealsite.example/groupon/");
        url.append("search");
        // The numeric constructor arguments are passed as given. useCache comes from the caller:
        // true for load-more and false for refresh.
        HttpHandler http = new DataHttpHandler(context, 3, 0, true, useCache, (short) 1);

        http.addPostParamete("clientId", context.getString(R.string.app_platform_id));
        http.addPostParamete("clientVer", context.getString(R.string.app_version_name));
        http.addPostParamete("version", context.getString(R.string.mapi_version));
        if (cityId != null && !"".equalsIgnoreCase(cityId))
            http.addPostParamete("cityId", cityId);

        // The area or hotel-city filter is sent only while the area button is visible. Travel and
        // product hide that button, so their searches cover the whole city.
        if(category_area.getVisibility() == View.VISIBLE){
            if(isHotel){
                if(hotelId != null && !"".equalsIgnoreCase(hotelId))
                    http.addPostParamete("customClass", hotelId);
            }else{
                if (areaId != null && !"".equalsIgnoreCase(areaId))
                    http.addPostParamete("areaId", areaId);
            }
        }

        if (category != null && !"".equalsIgnoreCase(category))
            http.addPostParamete("classId", category);
        if (sortKey != null && !"".equalsIgnoreCase(sortKey))
            http.addPostParamete("sortKey", sortKey);
        if (sort != null && !"".equalsIgnoreCase(sort))
            http.addPostParamete("sort", sort);


        http.addPostParamete("page", pageIndex + "");
        http.addPostParamete("pageSize", pageSize + "");

        // Coordinates are added only for sort key "100004", only when a request location is
        // stored, and only while the area button is visible. The stored string is split on '|':
        // the part before it is sent as lo and the part after it as la.
        if ("100004".equalsIgnoreCase(sortKey) && !"".equalsIgnoreCase(Config.getRequestLotAndLat(context)) && category_area.getVisibility() == View.VISIBLE) {
            String lotAndLat[] = Config.getRequestLotAndLat(context).split("\\|");
            http.addPostParamete("lo", lotAndLat[0]);
            http.addPostParamete("la", lotAndLat[1]);
            http.addPostParamete("dist", 100000 + "");
        }

        http.setRequestUrl(url.toString());
        http.setHttpHandlerListener(new HttpHandlerStateListener() {
            @Override
            public void setHttpResponseState(HttpHandler httpHandler, int i) {
            }
        });
        http.setHttpListener(new HttpConnectionListener() {

            @Override
            public void downloadEnd(HttpHandler http, Object data) {
                // No data at all is reported as a service error when the device is online and as a
                // network error when it is not.
                if (data == null) {
                    if (Utils.checkNetwork(context)) {
                        handler.sendEmptyMessage(MSG_SERVICE_EX);
                    } else {
                        handler.sendEmptyMessage(MSG_NETWORK_EX);
                    }
                } else {
                    try {
                        JSONObject jObj = new JSONObject(data.toString());
                        // The server time is stored whenever the reply carries it, before any
                        // other check.
                        if (jObj.has("time")) {
                            Long curSrvTime = jObj.getLong("time");
                            Config.setCurTime(Activity_GroupList.this, curSrvTime);
                        }

                        // retCode "-120000" makes the handler show retMsg. Parsing continues
                        // afterwards, so any retData list is still delivered.
                        if (jObj.has("retCode") && "-120000".equals(jObj.getString("retCode"))) {
                            Message msg = new Message();
                            msg.what = ERROR_CODE_HINT;
                            msg.obj = jObj.getString("retMsg");
                            handler.sendMessage(msg);
                        }

                        ArrayList<DealBean> list = new ArrayList<DealBean>();
                        // The total count is saved for updateInfoBar, and the parsed list is
                        // posted with the request type. A reply without retData is reported as a
                        // network error.
                        if (jObj.has("retData")) {
                            //groups_count
                            groups_count = jObj.getJSONObject("retData").getString("count");
                            JSONArray mjObj = jObj.getJSONObject("retData").getJSONArray("list");

                            list = (ArrayList<DealBean>) JsonUtils.parseDealList(mjObj.toString());

                            Message msg = handler.obtainMessage(MSG_RETURN_DEALS,list);
                            msg.arg1 = type;
                            msg.sendToTarget();

                        } else {
                            handler.sendEmptyMessage(MSG_NETWORK_EX);
                        }

                    } catch (JSONException e) {
                        // Unparsable JSON, or a missing count or list field, is reported like a
                        // null response, with the message chosen by connectivity.
                        e.printStackTrace();
                        if (Utils.checkNetwork(context)) {
                            handler.sendEmptyMessage(MSG_SERVICE_EX);
                        } else {
                            handler.sendEmptyMessage(MSG_NETWORK_EX);
                        }
                    }
                }
            }
        });

        // Starts the request. Every outcome returns through the listener above.
        http.execute();
    }

    /**
     * Requires this activity to be hosted by an ActivityMain parent, which performs the
     * navigation.
     */
    public void toOtherActivity(Intent intent) {
        ((ActivityMain) getParent()).toOtherActivity(intent);
    }

    /**
     * 显示后顶图标.
     */
    private void showToTopImg() {
        // The button is created on the first call and added at the bottom-right of
        // container_layout with 5 px margins. Later calls only make it visible again.
        if (toTopImgBtn == null) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.container_layout);
            toTopImgBtn = new ImageView(this);
            toTopImgBtn.setImageResource(R.drawable.to_top_icon);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            int i1 = (int) this.getResources().getDimension(R.dimen.content_margin_outside);
            params.setMargins(0, 0, 5, 5);
            layout.addView(toTopImgBtn, params);
            toTopImgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticUtil.onEvent(Activity_GroupList.this, "Back_top", "Back_top");
                    try{
                        // Jumps to row 2 first, so the smooth scroll to the top covers only a
                        // couple of rows however far down the list was.
                        deal_view_list.setSelection(2);
                    }catch (Exception e){

                    }
                    try{
                        deal_view_list.smoothScrollToPosition(0);
                    }catch (Exception e){

                    }
                }
            });
        } else {
            toTopImgBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏后顶图标.
     */
    private void hideToTopImg() {
        // Does nothing before the button has been created.
        if (toTopImgBtn != null)
            toTopImgBtn.setVisibility(View.GONE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen with the same slide-out transition as the title back button,
        // then passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
