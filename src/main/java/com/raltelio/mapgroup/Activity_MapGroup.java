/*
 * Shows nearby deals as markers on a map inside an ActivityMain host, with category and distance
 * filters and a popup listing the deals under a tapped marker. On start it asks BasicDataUtils for
 * area data and then category data, both answered through mHandler, and starts positioning;
 * locSerCallBack then posts MSG_LOAD_NEW_DEALS. Every deal search goes through getDeals, whose
 * HTTP reply becomes a message on mHandler; the handler drops replies from older searches by their
 * dealsQuery tag, draws the markers and keeps requesting the next page until one comes back empty.
 * Because onStop destroys the MapView, onStop saves the view state into fields and onRestart
 * inflates a new layout and restores it.
 */
package com.raltelio.mapgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.R;
import com.raltelio.activity.ActivityBased;
import com.raltelio.activity.ActivityMain;
import com.raltelio.activity.Activity_DealDetail;
import com.raltelio.adapter.CategoryAdapter;
import com.raltelio.adapter.CategoryAdapter2;
import com.raltelio.adapter.MyArrayAdapter;
import com.raltelio.basic.BasicDataUtils;
import com.raltelio.bean.AreasParseBean;
import com.raltelio.bean.CategoryBean;
import com.raltelio.bean.MapGroupBean;
import com.raltelio.bean.MapPointsGroupItemBean;
import com.raltelio.bean.PointItemBean;
import com.raltelio.data.Config;
import com.raltelio.data.Global;
import com.raltelio.mapgroup.adapter.MapGroupMarkerListAdapter;
import com.raltelio.mapgroup.modle.LocationOverlay;
import com.raltelio.mapgroup.modle.MapOverlay;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.DialogUtil;
import com.raltelio.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mapapi.map.GeoPoint;
import com.tencent.mapapi.map.LocationListener;
import com.tencent.mapapi.map.LocationManager;
import com.tencent.mapapi.map.MapController;
import com.tencent.mapapi.map.MapView;
import com.tencent.mapapi.map.OverlayItem;
import com.tencent.mapapi.map.QSearch;
import com.tencent.mapapi.poi.QGeocoderInfo;
import com.tencent.mapapi.poi.QPlaceMark;
import com.tencent.mapapi.poi.QPoiResult;
import com.tencent.mapapi.route.QBusLineInfo;
import com.tencent.mapapi.route.QRouteSearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch handles every view that initComponent registers, so each new clickable view
 * needs both a registration there and a case there.
 */
public class Activity_MapGroup extends ActivityBased implements View.OnClickListener {
    private final String TAG = "Activity_MapGroup";
    /**
     * 团购列表获取成功
     */
    private static final int ORDERDATA_LOAD_SUCCE = 0;
    /**
     * 加载最新的周边团购点
     */
    private static final int MSG_LOAD_NEW_DEALS = 5;
    /**
     * 更新地图上中标点
     */
    private static final int MSG_UPDATE_DEALS = 6;
    /**
     * 网络连接错误
     */
    private static final int NETWORK_ERROR = 7;
    /**
     * 服务器错误
     */
    private static final int SERVER_ERROR = 8;
    /**
     * 搜索地图中心点周边团购
     */
    private static final int LOAD_MAP_CENTER_DEALS = 9;
    /**
     * 加载更多
     */
    private static final int LOAD_MORE_DEALS = 10;

    /**
     * Replaced by a freshly inflated view in onRestart, because onStop calls onDestroy on the old
     * one; set to null in onDestroy.
     */
    private MapView mMapView = null;
    private Context context;
    private LocationManager locManager = null;
    /**
     * Marker for the user's position, created lazily by setLocationOverlay or setLocationOverlay2
     * and then moved with setGeoCoords rather than built again.
     */
    private LocationOverlay locMyOverlay = null;
    private LocationListener locListener;
    /**
     * Overlay holding every deal marker; setMarkerToMap refills it in place while it still has
     * items and replaces it otherwise.
     */
    private MapOverlay mapOverlay = null;
    private MapOverlay.OnTapListener onTapListener = null;
    /**
     * Deal-list popup for a tapped marker, built anew by initPopwindows; kept in a field so
     * onKeyUp and the list's item click can dismiss it.
     */
    private PopupWindow myPopWindow;
    /**
     * Content view of myPopWindow; its height is read again whenever the list scrolls, to
     * reposition the popup.
     */
    private View PopView;
    private ImageView updateLocationBtn, mapContreIcon, getLocationBtn;
    /**
     * Hidden template row in the layout whose measured height serves as the per-row height when
     * sizing the marker popup.
     */
    private View tmpPopItemView;
    private TextView locationName;
    private ImageView titleMenuBtn;
    private Button inStreeBtn, searchTuanBtn;
    private ListView lv;
    private MapController mMapController;
    /**
     * Reverse-geocoding helper; its replies come back in listenerQsearch and rename the location
     * bar.
     */
    private QSearch mQsearch;

    /**
     * Cover layer shown while the host's sliding menu is open; a tap on it closes the menu and
     * hides the cover.
     */
    private ViewGroup screen_layout;

    /**
     * Both slide animations are built on the first menuSwith call and reused on later toggles.
     */
    private TranslateAnimation mHiddenAction;
    private TranslateAnimation mShowAction;
    // 分类
    private LinearLayout mLinearL_category;
    private LinearLayout mLinearL_class;
    private LinearLayout mLinearL_distance;
    private TextView mTextV_class;
    private TextView mTextV_distance;
    private ImageView popOutsideBg;
    // 分类弹出窗口
    private PopupWindow categoryGroupPop;
    private ListView cgListView; // 父类
    private CategoryAdapter2 cglvAdapter;
    /**
     * Static, so every instance shares one list; it is refilled with every category key each time
     * category base data arrives.
     */
    public static List<String> categoryIdList = new ArrayList<String>();

    private ListView cgListViewSub; // 子类
    private CategoryAdapter cglvsAdapter;

    /**
     * Areas from the base-area reply; areaMaps holds their row form built by getAreaMaps.
     */
    private ArrayList<AreasParseBean.AreaParseBean> areaBeans = new ArrayList<AreasParseBean.AreaParseBean>();
    private ArrayList<HashMap<String, Object>> areaMaps = new ArrayList<HashMap<String, Object>>();
    private ArrayList<CategoryBean> categoryBeans = new ArrayList<CategoryBean>();// cate对应的model
    private AreasParseBean areasBean;
    /**
     * Rows of the parent category list, rebuilt from categoryBeans when category data arrives; the
     * isSelect flag marks the committed parent.
     */
    private ArrayList<HashMap<String, Object>> categoryMaps = new ArrayList<HashMap<String, Object>>();

    /**
     * Rows of the sub list for the parent being browsed; it is emptied and refilled in place so an
     * adapter bound to it keeps the same list object.
     */
    private ArrayList<HashMap<String, Object>> subCategoryMaps = new ArrayList<HashMap<String, Object>>();

    /**
     * Index of the committed parent row, the one classId currently belongs to; starts at the first
     * row.
     */
    private int curCglvPosition = 0;// 主类位置
    /**
     * Parent row last tapped in the popup, which may differ from curCglvPosition while the user
     * only browses; -1 until the first tap, so the first popup opening that finds children
     * rebuilds the sub list.
     */
    private int clcCglvPosition = -1;// 记录按下的主类位置
    /**
     * Index of the committed sub row within the committed parent, or -1 while none has been
     * picked.
     */
    private int curCglvsPosition = -1;// 子类位置

    /**
     * Sent as classId in every deal request and replaced by the id of the picked parent or sub
     * category.
     */
    private String classId = "0";// 分类
    /**
     * getDeals leaves the sort parameter out while this is null or empty, as it is at start.
     */
    private String sort;// 排序
    private String cityId = ""; // 城市id
    /**
     * Like sort, omitted from the request while empty.
     */
    private String sortKey = "";// 距离还是评价

    /**
     * Search radius sent as dist; the distance popup replaces it with the Global.mapSortDisNum
     * entry at the picked index.
     */
    private int distance = 2000;// 距离，2000米
    /**
     * Page of the current search; every new search resets it to 1 and LOAD_MORE_DEALS advances it.
     */
    private int page = 1;// 第几页
    /**
     * Search tag: getDeals increments it for each page-1 request and mHandler ignores replies
     * carrying an older tag, so pages from a superseded search never reach the map.
     */
    private int dealsQuery = 0;// 第几次查询，从第一页重新查询时加一

    private int pageSize = 30;// 每页30条数据
    /**
     * Sent unchanged as the pos parameter of every deal request.
     */
    private int pos = 2;// 返回值类型

    /**
     * Centre of the current search as {longitude, latitude} strings, the order getDeals sends as
     * lo and la; filter reloads and later pages reuse it.
     */
    private String[] curCentreLocation;

    /**
     * Deals currently drawn; later pages are merged into it, and it is handed to the street view
     * and to the marker popup.
     */
    private MapGroupBean mapGroupBean;

    /**
     * Base data and position are both requested asynchronously; their replies arrive through
     * mHandler and locSerCallBack, which use the views that initComponent binds here before any
     * reply can come.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View layout = LayoutInflater.from(this)
                .inflate(R.layout.activity_map_group, null);
        setContentView(layout);
        context = this;
        canGoBack = false;
        initData();
        initMapView();
        initComponent();
        startLoadLocation();
    }

    /**
     * Asks for the current city's area data; the reply arrives in mHandler under
     * R.string.base_area, which then requests the categories.
     */
    private void initData() {
        String cityId = String.valueOf(Config.getCurrentCityId(context));

        BasicDataUtils bdUtils = BasicDataUtils.getBasicDataUtils(context);
        HashMap<String, String> datas = new HashMap<String, String>();
        datas.put("cityId", cityId);
        bdUtils.getBasicData(R.string.base_area, mHandler, datas);
    }

    /**
     * Brings the cover layer in step with the host's sliding menu, which may have opened or closed
     * while this page was in the background; without an ActivityMain parent the cover is left as
     * it is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Activity parent = getParent();
        if (parent != null && parent instanceof ActivityMain) {
            boolean isOpenMenu = ((ActivityMain) parent).isOpenMenu();
            if (!isOpenMenu) {
                screen_layout.setVisibility(View.GONE);
            } else {
                screen_layout.setVisibility(View.VISIBLE);
            }
        }
        // The map view follows the activity lifecycle; onPause and onStop forward the matching
        // calls.
        mMapView.onResume();
    }

    /**
     * onStop destroyed the previous MapView, so the whole layout is inflated again, views are
     * bound anew, and markers, position marker, centre, zoom and labels come back from the fields
     * onStop saved.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        View layout = LayoutInflater.from(this).inflate(R.layout.activity_map_group, null);
        setContentView(layout);
        initMapView();
        initComponent();
        // Re-attaches the deal markers to the new map view from the kept mapGroupBean.
        setMarkerToMap(mapGroupBean);
        // Re-adds the position marker: with at most the marker overlay on the new map,
        // setLocationOverlay builds a fresh one; a null saved position adds nothing.
        setLocationOverlay(curLocationGeoPoint);
        mMapController.setCenter(curCentreGeoPoint);
        // Decides again whether the centre icon and back-to-location button show, now that the
        // centre is restored.
        setCentreIcon();
        mMapController.setZoom(curZoomLevel);
        locationName.setText(curCentreLocationName);
        mTextV_class.setText(curClassText);
        mTextV_distance.setText(curDistText);
    }

    /**
     * Success and failure both end the loading state and start a deal search; the search reads
     * coordinates from Config rather than from this callback, and the bar shows the address Config
     * holds.
     */
    @Override
    public void locSerCallBack(String type) {
        super.locSerCallBack(type);
        if ("LocationServiceSuccess".equalsIgnoreCase(type)
                || "LocationServiceFailed".equalsIgnoreCase(type)) {
            updateLocationInfoBar(null);
            mHandler.sendEmptyMessage(MSG_LOAD_NEW_DEALS);
        }
    }

    /**
     * Ends the loading state and shows the given name, or the address from Config when the name is
     * null or empty. When the text equals the location-failed string the icon becomes a refresh
     * icon and setLocationOverlay2 places the position marker from saved coordinates or the map
     * centre.
     */
    private void updateLocationInfoBar(String adressName) {
        findViewById(R.id.location_loading).setVisibility(View.GONE);
        findViewById(R.id.location_info).setVisibility(View.VISIBLE);
        String address = adressName;
        if (TextUtils.isEmpty(adressName)) {
            address = Config.getLocationAddress(this);
        }
        int resid = R.drawable.location_icon;
        locationName.setText(address);
        if (getString(R.string.location_failed_and_refresh).equalsIgnoreCase(address)) {
            resid = R.drawable.location_refresh_icon;
            setLocationOverlay2();
        }
        updateLocationBtn.setImageResource(resid);
    }

    /**
     * Runs again from onRestart after a new inflate, so every view field bound here refers to the
     * latest layout and its listeners are set again.
     */
    private void initComponent() {
        ImageView menuImgView = (ImageView) findViewById(R.id.ImageB_menu);
        menuImgView.setOnClickListener(this);

        ((TextView) findViewById(R.id.titleBar_title)).setText("团购地图");

        screen_layout = (RelativeLayout) findViewById(R.id.screen_layout);
        screen_layout.setOnClickListener(this);

        titleMenuBtn = (ImageView) findViewById(R.id.map_title_menu_btn);
        titleMenuBtn.setOnClickListener(this);

        mLinearL_category = (LinearLayout) findViewById(R.id.LinearL_category);
        // 分类和距离
        mLinearL_class = (LinearLayout) findViewById(R.id.LinearL_class);
        mTextV_class = (TextView) findViewById(R.id.TextV_class);
        mLinearL_class.setOnClickListener(this);
        mLinearL_distance = (LinearLayout) findViewById(R.id.LinearL_distance);
        mTextV_distance = (TextView) findViewById(R.id.TextV_distance);
        mLinearL_distance.setOnClickListener(this);

        popOutsideBg = (ImageView) findViewById(R.id.pop_outside_bg);
        getLocationBtn = (ImageView) findViewById(R.id.getLocation_btn);
        getLocationBtn.setOnClickListener(this);
        inStreeBtn = (Button) findViewById(R.id.in_stree_btn);
        inStreeBtn.setOnClickListener(this);
        searchTuanBtn = (Button) findViewById(R.id.search_tuan_btn);
        searchTuanBtn.setOnClickListener(this);

        updateLocationBtn = (ImageView) findViewById(R.id.location_icon);
        locationName = (TextView) findViewById(R.id.location_text);
        findViewById(R.id.location_info).setOnClickListener(this);
        tmpPopItemView = findViewById(R.id.tmp_pop_item);

        mapContreIcon = (ImageView) findViewById(R.id.map_contre_icon);

    }

    /**
     * 初始化MapView信息
     */
    private void initMapView() {
        mMapView = (MapView) findViewById(R.id.itemizedoverlayview);
        // Built-in zoom controls are switched on and then off around getController, so the final
        // state is off.
        mMapView.setBuiltInZoomControls(true);        // 使用内置缩放控件
        mMapController = mMapView.getController();
        mMapView.setBuiltInZoomControls(false);
        // Starts at zoom 12 centred on latitude 39.91 and longitude 116.397 degrees, since
        // GeoPoint takes microdegrees; later location handling moves it.
        mMapController.setZoom(12); // 设置地图zoom级别
        GeoPoint point = new GeoPoint(39910000, 116397000);
        mMapController.setCenter(point);
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // While dragging, the distance from the user's position is checked again
                        // to show or hide the centre controls.
                        setCentreIcon();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // When a drag ends or is cancelled, the new centre is reverse geocoded so
                        // the location bar names it.
                        GeoPoint geoPoint = mMapView.getMapCenter();
                        if (mQsearch != null && mMapView != null) {
                            mQsearch.reverseGeocode(geoPoint);
                        }
                        // A stored false flag means the first-use hint is still due; the host then
                        // shows the hint image at the bottom right with 70 pixel margins, -1 being
                        // RelativeLayout.TRUE, and the touch is consumed.
                        boolean isFirstUse = Config.getBooleanPreferences(getApplicationContext(), "2131361803");
                        if (!isFirstUse) {
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                            lp.setMargins(0, 0, 70, 70);
                            ((ActivityMain) getParent()).showFirstUseImg(R.drawable.first_1, lp, R.string.groups_map);
                            return true;
                        }
                }
                // Returning false for every other case lets the map keep handling panning and
                // zooming itself.
                return false;
            }
        });
        // Created after the touch listener is set; the listener checks it for null before use.
        mQsearch = new QSearch(mMapView, listenerQsearch);
    }

    /**
     * Shows the centre crosshair and back-to-location button only when Utils.getDistance between
     * the user's position and the map centre exceeds 200; with no known position both stay hidden.
     * Microdegrees are divided by 1E6 first, so 30250000 becomes 30.25.
     */
    private void setCentreIcon() {
        GeoPoint centre = mMapView.getMapCenter();
        if (curLocationGeoPoint != null) {
            double dValue = Utils.getDistance(curLocationGeoPoint.getLatitudeE6() / 1E6, curLocationGeoPoint.getLongitudeE6() / 1E6,
                    centre.getLatitudeE6() / 1E6, centre.getLongitudeE6() / 1E6);
            if (dValue > 200) {
                mapContreIcon.setVisibility(View.VISIBLE);
                getLocationBtn.setVisibility(View.VISIBLE);
            } else {
                mapContreIcon.setVisibility(View.GONE);
                getLocationBtn.setVisibility(View.GONE);
            }
        } else {
            mapContreIcon.setVisibility(View.GONE);
            getLocationBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 释放LocationManage
     */
    public void releaseLocationManager() {
        // Providers are disabled and the listener removed before release, and the field is
        // cleared, so a second call does nothing.
        if (locManager != null) {
            locManager.disableProvider();
            locManager.clear();
            if (locListener != null) {
                locManager.removeUpdates(locListener);
            }
            locManager.release();
            locManager = null;
        }
    }


    /**
     * 在地图上设置定位点
     */
    private void setLocationOverlay2() {
        // The position comes from the saved "lon|lat" string; 0 for both doubles as nothing saved,
        // and then the current map centre is used instead.
        double lat = 0;
        double lon = 0;
        String tmp = Config.getLotAndLat(context);
        if (!TextUtils.isEmpty(tmp)) {
            // Split on a literal bar: the first part is longitude and the second latitude, so
            // "120.5|30.25" gives lon 120.5 and lat 30.25.
            String loc[] = tmp.split("\\|");
            if (loc != null && loc.length > 1) {
                lon = Double.valueOf(loc[0]);
                lat = Double.valueOf(loc[1]);
            }
        }
        if (lat == 0 && lon == 0) {
            lat = mMapView.getMapCenter().getLatitudeE6() / 1E6;
            lon = mMapView.getMapCenter().getLongitudeE6() / 1E6;
        }
        // Back to microdegrees: lat 30.25 and lon 120.5 become GeoPoint(30250000, 120500000).
        final GeoPoint geoAnimationTo = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
        // Built once and reused, so repeated calls move one marker instead of stacking overlays.
        if (locMyOverlay == null) {
            Bitmap bmpMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_location);
            locMyOverlay = new LocationOverlay(bmpMarker);
            mMapView.getOverlays().add(locMyOverlay);
        }
        locMyOverlay.setGeoCoords(geoAnimationTo);
        locMyOverlay.setAccuracy(500);
        mMapView.invalidate();
        // curLocationGeoPoint is set only once the pan finishes, from the map centre, so
        // setCentreIcon and the back-to-location button measure from where the map actually
        // landed.
        mMapView.getController().animateTo(geoAnimationTo, new Runnable() {
            @Override
            public void run() {
                mapContreIcon.setVisibility(View.GONE);
                getLocationBtn.setVisibility(View.GONE);
                curLocationGeoPoint = mMapView.getMapCenter();
            }
        });
    }

    /**
     * 在地图上设置定位点
     *
     * @param geoAnimationTo 移到指定点
     */
    private void setLocationOverlay(GeoPoint geoAnimationTo) {
        // A null point does nothing. A new marker overlay is added when none exists or the map
        // holds at most one overlay, which covers a view freshly inflated by onRestart; unlike
        // setLocationOverlay2 it neither pans nor changes curLocationGeoPoint.
        if (geoAnimationTo != null) {
            if (locMyOverlay == null || mMapView == null || mMapView.getOverlays().size() <= 1) {
                Bitmap bmpMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_location);
                locMyOverlay = new LocationOverlay(bmpMarker);
                mMapView.getOverlays().add(locMyOverlay);
            }
            locMyOverlay.setGeoCoords(geoAnimationTo);
            locMyOverlay.setAccuracy(500);
            mMapView.invalidate();
        }
    }

    /**
     * 设置地图的最佳等级
     */
    private void setMapZoomSpan() {
        // Zooms so the latitude and longitude span of all markers fits on screen; does nothing
        // before the first marker overlay exists.
        if (mapOverlay != null) {
            mMapController.zoomToSpan(mapOverlay.getLatSpanE6(),
                    mapOverlay.getLonSpanE6());
            mMapView.refreshMap();
        }
    }

    /**
     * 设置点到地图上的mapOverlay
     *
     * @param groupBean
     */
    private void setMarkerToMap(MapGroupBean groupBean) {
        // The overlay is refilled in place only when it exists, the map has overlays and the
        // overlay already holds items; otherwise a new overlay is built and added. The tap
        // listener reads the mapGroupBean field when its pan ends, so the popup sees pages merged
        // in later.
        this.mapGroupBean = groupBean;
        if (mapOverlay != null && mMapView != null && mMapView.getOverlays().size() > 0 && mapOverlay.size() > 0) {
            mapOverlay.setData(mapGroupBean);
            mapOverlay.notifyMapOverlay();
            mMapView.refreshMap();
        } else {
            Drawable marker = getResources().getDrawable(R.drawable.markpoint);
            // Bounds come from the drawable's own size; with empty bounds the marker would have no
            // area to draw in.
            marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
            mapOverlay = new MapOverlay(marker, context, mapGroupBean);
            mapOverlay.setShadowEnable(false);
            onTapListener = new MapOverlay.OnTapListener() {
                @Override
                public void onTap(final OverlayItem itemTap, final int index, final String key) {
                    // The map pans to the marker first, so the popup, placed relative to the
                    // screen centre, opens above it.
                    mMapView.getController().animateTo(itemTap.getPoint(), new Runnable() {
                        @Override
                        public void run() {
                            initPopwindows(itemTap, key, mapGroupBean);
                        }
                    });
                }
            };
            mapOverlay.setOnTapListener(onTapListener);
            mMapView.getOverlays().add(mapOverlay);
            mMapView.refreshMap();
        }
    }

    /**
     * 在这里重置点到地图上的mapOverlay
     *
     * @param groupBean
     */
    private void reSetMarkerToMap(MapGroupBean groupBean) {
        // Same as setMarkerToMap, except a new overlay keeps its default shadow setting and a tap
        // also reverse geocodes the tapped point, so the location bar names the marker's place.
        this.mapGroupBean = groupBean;
        if (mapOverlay != null && mMapView != null && mMapView.getOverlays().size() > 0 && mapOverlay.size() > 0) {
            mapOverlay.setData(mapGroupBean);
            mapOverlay.notifyMapOverlay();
            mMapView.refreshMap();
        } else {
            Drawable marker = getResources().getDrawable(R.drawable.markpoint);
            marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
            mapOverlay = new MapOverlay(marker, context, mapGroupBean);
            onTapListener = new MapOverlay.OnTapListener() {
                @Override
                public void onTap(final OverlayItem itemTap, final int index, final String key) {
                    mMapView.getController().animateTo(itemTap.getPoint(), new Runnable() {
                        @Override
                        public void run() {
                            if (mQsearch != null) {
                                mQsearch.reverseGeocode(itemTap.getPoint());
                            }
                            initPopwindows(itemTap, key, mapGroupBean);
                        }
                    });
                }
            };
            mapOverlay.setOnTapListener(onTapListener);
            mMapView.getOverlays().add(mapOverlay);
            mMapView.refreshMap();
        }
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Saves what onRestart needs, then stops and destroys the map view; after this the old
        // MapView is unusable, which is why onRestart inflates a new layout.
        curCentreGeoPoint = mMapView.getMapCenter();
        curZoomLevel = mMapView.getZoomLevel();
        curCentreLocationName = locationName.getText().toString();
        curClassText = mTextV_class.getText().toString();
        curDistText = mTextV_distance.getText().toString();
        mMapView.onStop();
        mMapView.onDestroy();
        super.onStop();
    }

    /**
     * State saved by onStop and read by onRestart. curLocationGeoPoint also holds the user's last
     * drawn position, set by setLocationOverlay2 and read by setCentreIcon and the
     * back-to-location button.
     */
    private GeoPoint curLocationGeoPoint;
    private GeoPoint curCentreGeoPoint;
    private int curZoomLevel;
    private String curCentreLocationName;
    private String curClassText;
    private String curDistText;

    @Override
    protected void onDestroy() {
        // Callbacks that check mMapView for null skip their work once it is cleared here.
        mMapView = null;
        mQsearch.clear();
        super.onDestroy();
    }

    /**
     * 弹出信息框
     *
     * @param overlayItem
     * @param key
     * @param mapGroupBean
     */
    protected void initPopwindows(OverlayItem overlayItem, String key, MapGroupBean mapGroupBean) {
        // Sizes the popup to fit between the map's top and the marker, which sits at the map
        // centre after the tap pan. itemSize counts template rows that fit there: an 800 px map,
        // 40 px marker and 60 px rows give (400 - 40) / 60 = 6.
        int popWindowH = WindowManager.LayoutParams.WRAP_CONTENT;
        int offsetH = tmpPopItemView.getHeight();
        int markerH = overlayItem.getMarker().getIntrinsicHeight();
        int tmpOffset = (int) context.getResources().getDimension(R.dimen.content_margin_inside);
        int itemSize = (mMapView.getHeight() / 2 - markerH) / offsetH;
        List<MapPointsGroupItemBean> groupItemBeans = null;
        // The tapped marker's deals are looked up by its key in the points map; a missing bean, a
        // missing key or an empty list shows no popup.
        if (mapGroupBean != null) {
            Map<String, PointItemBean> map = mapGroupBean.getPoints();
            if (map != null && map.containsKey(key)) {
                PointItemBean item = map.get(key);
                groupItemBeans = item.getGroupons();
            }
        }
        if (groupItemBeans == null || groupItemBeans.size() == 0) {
            return;
        }
        // With 8 deals and room for 6, the popup is capped at 360 px and scrolls, and offsetH
        // becomes 6 * 60 plus four margins; with 3 deals it wraps its content and offsetH is 3 *
        // 60 plus four margins. offsetH is the estimated popup height.
        if (groupItemBeans.size() > itemSize) {
            popWindowH = mMapView.getHeight() / 2 - markerH;
            offsetH = offsetH * itemSize + tmpOffset * 4;
        } else {
            offsetH = groupItemBeans.size() * offsetH + tmpOffset * 4;
        }
        PopView = LayoutInflater.from(this).inflate(R.layout.map_marker_list_layout, null);
        // Width is four fifths of the screen width, divided first: 1080 / 5 * 4 = 864. The
        // focusable flag given here is overridden below.
        myPopWindow = new PopupWindow(PopView, Utils.getDisplayMetrics(this)[0] / 5 * 4, popWindowH, true);
        ListView list = (ListView) PopView.findViewById(R.id.contents_list);
        MapGroupMarkerListAdapter listAdapter = new MapGroupMarkerListAdapter(context, groupItemBeans, mapGroupBean, overlayItem, key);
        listAdapter.setItemClicListener(new MapGroupMarkerListAdapter.ItemClickistener() {
            @Override
            public void onItemClick(View v, int posiont, Object obj, String location) {
                if (myPopWindow != null && myPopWindow.isShowing()) {
                    myPopWindow.dismiss();
                }
                // location is "lon_lat": split on the underscore, the first part goes out as
                // longitude and the second as latitude, so "120.5_30.25" sends 120.5 and 30.25.
                // The detail page opens through the host activity.
                if (obj instanceof MapPointsGroupItemBean) {
                    if (!TextUtils.isEmpty(location)) {
                        String[] arr = location.split("_");
                        if (arr != null && arr.length > 1) {
                            Intent intent = new Intent(context, Activity_DealDetail.class);
                            intent.putExtra("grouponId", ((MapPointsGroupItemBean) obj).getGrouponId());
                            intent.putExtra("map_latitude", arr[1]);// 纬度
                            intent.putExtra("map_longitude", arr[0]);// 经度
                            intent.putExtra("isMapGroup", true);
                            toOtherActivity(intent);
                        }
                    }
                }
            }
        });
        list.setAdapter(listAdapter);
        myPopWindow.setTouchable(true);
        myPopWindow.setOutsideTouchable(true);
        // Not focusable, so the Back key reaches onKeyUp, which dismisses the popup.
        myPopWindow.setFocusable(false);
        // PopupWindow handles outside touches through its background, so a transparent one is set.
        myPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 在listview中添加滚动变化监听器
        list.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // On any list scroll the popup moves to a y offset of minus half its content
                // height; -1 for width and height keeps its size.
                myPopWindow.update(-1, -PopView.getHeight() / 2, -1, -1);
            }
        });
        // Centred and raised by half its estimated height, so its bottom edge falls near the
        // screen centre where the marker is.
        myPopWindow.showAtLocation(PopView, Gravity.CENTER, -1, -offsetH / 2);
    }


    /**
     * 跳转到别得页面
     *
     * @param intent
     */
    public void toOtherActivity(Intent intent) {
        ((ActivityMain) getParent()).toOtherActivity(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp ,keyCode = " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK
                && myPopWindow != null && myPopWindow.isShowing()) {
            // 按下的是BACK且弹窗正在显示时关闭弹窗
            myPopWindow.dismiss();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the menu, cover and location bar act through the host activity or the location
        // flow; the filter and search buttons end in a new deal search through mHandler.
        switch (v.getId()) {
            case R.id.location_info:
                // Restarts positioning; locSerCallBack then starts a new deal search.
                startLoadLocation();
                break;
            case R.id.screen_layout:
                ((ActivityMain) getParent()).clickSlidingMenu();
                screen_layout.setVisibility(View.GONE);
                break;
            case R.id.ImageB_menu:
                Log.d(TAG, "ImageB_menu is click");
                AnalyticUtil.onEvent(context, "LeftNavigation", "LeftNavigation");
                ((ActivityMain) getParent()).clickSlidingMenu();
                // The cover toggles together with the menu, so it shows while the menu is open and
                // hides when it closes.
                if (View.GONE == screen_layout.getVisibility()) {
                    screen_layout.setVisibility(View.VISIBLE);
                } else {
                    screen_layout.setVisibility(View.GONE);
                }
                break;
            case R.id.map_title_menu_btn:
                // 分类显示隐藏的动画
                menuSwith();
                break;
            case R.id.in_stree_btn:
                // Passes the map centre as microdegree ints and the drawn deals as a Serializable;
                // this page starts directly rather than through the host's toOtherActivity.
                Intent intent = new Intent(this, Activity_StreeMapGroup.class);
                // 将地图的中心位置，传给Activity_StreeMapGroup
                GeoPoint center = mMapView.getMapCenter();
                Bundle bundle = new Bundle();
                bundle.putInt("lat", center.getLatitudeE6());
                bundle.putInt("lon", center.getLongitudeE6());
                bundle.putSerializable("MapGroupBean", mapGroupBean);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.search_tuan_btn:
                // Searches around the current map centre rather than the user's position.
                mHandler.sendEmptyMessage(LOAD_MAP_CENTER_DEALS);
                break;
            case R.id.getLocation_btn:
                Log.d(TAG, "getLocationBtn is called");
                // Pans back to the last drawn position, then shows or hides the centre controls
                // and names the place.
                mMapController.animateTo(curLocationGeoPoint, new Runnable() {
                    @Override
                    public void run() {
                        setCentreIcon();
                        GeoPoint geoPoint = mMapView.getMapCenter();
                        if (mQsearch != null && mMapView != null) {
                            mQsearch.reverseGeocode(geoPoint);
                        }
                    }
                });
                break;

            // 分类
            case R.id.LinearL_class:
                // 分类菜单
                showCategoryGroupPop(mLinearL_class, popOutsideBg);
                break;
            case R.id.LinearL_distance:
                // 距离分类
                showDisPopupWin(mLinearL_distance, popOutsideBg);
                break;
            default:
                break;
        }
    }

    /**
     * 开始定位
     */
    private void startLoadLocation() {
        findViewById(R.id.location_info).setVisibility(View.GONE);
        findViewById(R.id.location_loading).setVisibility(View.VISIBLE);
        startLocationService();
    }

    // 菜单的显示隐藏
    private void menuSwith() {
        // Show slides the category bar from one own height above into place and hide slides it up
        // by its own height, each over 200 ms with deceleration.
        if (mShowAction == null) {
            mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            mShowAction.setDuration(200);
            mShowAction.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
        }

        if (mHiddenAction == null) {
            mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            mHiddenAction.setDuration(200);
            mHiddenAction.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
        }

        if (mLinearL_category != null) {
            // Visibility is set right after the animation starts, so the next call sees the new
            // state and picks the other animation.
            if (mLinearL_category.getVisibility() == View.VISIBLE) {
                mLinearL_category.startAnimation(mHiddenAction);
                mLinearL_category.setVisibility(View.GONE);
            } else {
                mLinearL_category.startAnimation(mShowAction);
                mLinearL_category.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the distance list below its button. str, the label text at opening time, marks the
     * current choice and is compared with the picked entry to skip a reload when nothing changed.
     */
    private void showDisPopupWin(LinearLayout layoutBtn, final ImageView iv_bg) {
        iv_bg.setVisibility(View.VISIBLE);
        final int viewId = layoutBtn.getId();

        final ImageView iv_triangle = (ImageView) layoutBtn.findViewById(R.id.Img_distance);
        final TextView tv = (TextView) layoutBtn.findViewById(R.id.TextV_distance);
        final String str = tv.getText().toString().trim();
        tv.setTextColor(context.getResources().getColor(R.color.category_item_text_color_f));

        View content = View.inflate(context, R.layout.popup_linearlayout, null);
        ListView lv = (ListView) content.findViewById(R.id.lv);

        // The list shows Global.mapSortDist with the current label highlighted.
        if (viewId == R.id.LinearL_distance) {
            MyArrayAdapter adapter;
            if (!TextUtils.isEmpty(Config.getLotAndLat(context))) {
                adapter = new MyArrayAdapter(context, Global.mapSortDist, str);
            } else {
                adapter = new MyArrayAdapter(context, Global.mapSortDist, str);
            }
            lv.setAdapter(adapter);
        }

        iv_triangle.setImageResource(R.drawable.category_triangle_up);

        // Full width and wrapping its content; the dismiss listener restores the arrow, text
        // colour and background however the popup closes.
        final PopupWindow popUpWin = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popUpWin.setBackgroundDrawable(new ColorDrawable(0));
        popUpWin.setAnimationStyle(R.style.popupWindowAnim);
        popUpWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                iv_bg.setVisibility(View.GONE);
                iv_triangle.setImageResource(R.drawable.category_triangle);
                tv.setTextColor(context.getResources().getColor(R.color.category_text_item_color));
            }
        });
        // Gravity 0 with screen coordinates puts the popup's top-left corner at the button's left
        // edge, right under it.
        int[] location = new int[2];
        layoutBtn.getLocationOnScreen(location);
        popUpWin.showAtLocation(layoutBtn, 0, location[0], location[1] + layoutBtn.getHeight());

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popUpWin.dismiss();
                switch (viewId) {// 所有分类，商家排序，距离排序
                    case R.id.LinearL_class:

                        break;
                    case R.id.LinearL_distance:
                        if (!TextUtils.isEmpty(Config.getLotAndLat(context))) {
                            // distance takes the numeric entry at the picked index before the
                            // label check, and picking the label already shown returns without a
                            // reload.
                            distance = Global.mapSortDisNum[position];
                            if (str.equals(Global.mapSortDist[position])) {
                                return;
                            } else {
                                tv.setText(Global.mapSortDist[position]);
                            }
                        } else {
                            distance = Global.mapSortDisNum[position];
                            if (str.equals(Global.mapSortDist[position])) {
                                return;
                            } else {
                                tv.setText(Global.mapSortDist[position]);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // A changed distance reloads around curCentreLocation through MSG_UPDATE_DEALS.
                mHandler.sendEmptyMessage(MSG_UPDATE_DEALS);
            }
        });
    }

    /**
     * 分类菜单设置弹窗
     *
     * @param ll_sort
     */
    private void showCategoryGroupPop(final LinearLayout ll_sort, final ImageView mImageV_bg) {
        // Builds a two-column popup with parents on the left at half the screen width minus 15 and
        // subs on the right; the adapters are made anew on every opening over the shared
        // categoryMaps and subCategoryMaps lists.
        mImageV_bg.setVisibility(View.VISIBLE);
        ImageView iv_flag = (ImageView) ll_sort.findViewById(R.id.Img_class);
        iv_flag.setImageResource(R.drawable.category_triangle_up);
        final TextView classText = (TextView) ll_sort.findViewById(R.id.TextV_class);
        classText.setTextColor(context.getResources().getColor(R.color.category_item_text_color_f));
        // 分类菜单
        View CategoryGroup = getLayoutInflater().inflate(R.layout.pop_category, null);

        // 父类菜单栏
        cgListView = (ListView) CategoryGroup.findViewById(R.id.category_list);
        ViewGroup.LayoutParams layoutParams = cgListView.getLayoutParams();
        layoutParams.width = Utils.getDisplayMetrics(Activity_MapGroup.this)[0] / 2 - 15;
        cglvAdapter = new CategoryAdapter2(Activity_MapGroup.this, categoryMaps);
        cgListView.setAdapter(cglvAdapter);
        cgListView.setOnItemClickListener(cglvItemClickListener);
        cgListView.setSelection(curCglvPosition);

        // 子类菜单栏
        cgListViewSub = (ListView) CategoryGroup.findViewById(R.id.category_list_sub);
        cglvsAdapter = new CategoryAdapter(Activity_MapGroup.this, subCategoryMaps);
        cgListViewSub.setAdapter(cglvsAdapter);
        cgListViewSub.setOnItemClickListener(cglvsItemClickListener);

        // When the committed parent has children, its sub list shows scrolled to the committed
        // sub. The list is rebuilt only if the last browsed parent differs, since otherwise
        // subCategoryMaps already holds it.
        if (categoryMaps.size() > 0) {
            if (Boolean.valueOf(String.valueOf(categoryMaps.get(curCglvPosition).get("isSelect")))
                    &&
                    Integer.valueOf(String.valueOf(categoryMaps.get(curCglvPosition).get("subNum"))) > 0) {
                if (curCglvPosition != clcCglvPosition) {
                    clcCglvPosition = curCglvPosition;
                    // removeAll with the list itself empties it while the adapter keeps the same
                    // list object.
                    subCategoryMaps.removeAll(subCategoryMaps);
                    subCategoryMaps.addAll(getCategoryMaps(categoryBeans.get(curCglvPosition).category, true));
                    cglvsAdapter.notifyDataSetChanged();
                }
                cgListViewSub.setVisibility(View.VISIBLE);
                cgListViewSub.setSelection(curCglvsPosition);
            }
        }
        Drawable drawable = getResources().getDrawable(R.drawable.category_select_bg);
        categoryGroupPop = new PopupWindow(this);
        categoryGroupPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is two thirds of the screen height, so 1920 px gives 1280 px.
        categoryGroupPop.setHeight(Utils.getDisplayMetrics(this)[1] * 2 / 3);
        categoryGroupPop.setBackgroundDrawable(drawable);
        categoryGroupPop.setContentView(CategoryGroup);
        categoryGroupPop.setAnimationStyle(R.style.MorePopAnimation);
        categoryGroupPop.setFocusable(true);
        categoryGroupPop.setOutsideTouchable(true);
        categoryGroupPop.showAsDropDown(ll_sort);
        categoryGroupPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ImageView iv_flag = (ImageView) ll_sort.findViewById(R.id.Img_class);
                iv_flag.setImageResource(R.drawable.category_triangle);
                mImageV_bg.setVisibility(View.GONE);
                TextView classText = (TextView) ll_sort.findViewById(R.id.TextV_class);
                classText.setTextColor(context.getResources().getColor(R.color.category_text_item_color));
            }
        });
    }

    // 分类的点击事件
    AdapterView.OnItemClickListener cglvItemClickListener = new AdapterView.OnItemClickListener() {
        // Tapping a parent with children only shows its subs and records clcCglvPosition; nothing
        // is committed until a sub is picked. A parent without children is committed at once.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            cglvAdapter.setSelectPosition(position);
            cglvAdapter.isFirstPostion(false);
            cglvAdapter.notifyDataSetChanged();
            clcCglvPosition = position;// 记录点击的位置

            // subNum is stored as an Object in the row map, so it goes through String before
            // parsing.
            if (Integer.valueOf(String.valueOf(categoryMaps.get(position).get("subNum"))) > 0) {// 有子分类
                subCategoryMaps.removeAll(subCategoryMaps);
                subCategoryMaps.addAll(getCategoryMaps(categoryBeans.get(position).category, true));
                cglvsAdapter.notifyDataSetChanged();
                cgListViewSub.setVisibility(View.VISIBLE);
            } else {
                // isSelect moves from the old committed parent to the tapped one, and
                // curCglvPosition and classId follow it.
                categoryMaps.get(curCglvPosition).put("isSelect", false);
                categoryMaps.get(position).put("isSelect", true);
                curCglvPosition = position;// 具体分类列表
                classId = String.valueOf(categoryMaps.get(position).get("id"));

                String nextName = String.valueOf(categoryMaps.get(position).get("name"));
                TextView classTextView = (TextView) mLinearL_class.findViewById(R.id.TextV_class);
                // The map reloads only when the label text changes, compared without case.
                if (!nextName.equalsIgnoreCase(classTextView.getText().toString())) {
                    classTextView.setText(nextName);
                    // 菜单上关闭 地图点更新
                    mHandler.sendEmptyMessage(MSG_UPDATE_DEALS);
                }
                // Any exception from dismiss is swallowed, so the committed selection still
                // stands.
                try {
                    categoryGroupPop.dismiss();
                } catch (Exception e) {
                }
            }
        }
    };

    // 分类详细的点击事件
    AdapterView.OnItemClickListener cglvsItemClickListener = new AdapterView.OnItemClickListener() {
        // Picking a sub commits the browsed parent: isSelect moves from the old committed parent
        // to clcCglvPosition, which becomes curCglvPosition.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            categoryMaps.get(curCglvPosition).put("isSelect", false);
            categoryMaps.get(clcCglvPosition).put("isSelect", true);
            curCglvPosition = clcCglvPosition;// 记录点击的位置

            // The earlier sub flag is cleared only while its index still fits the current sub
            // list, which may now belong to another parent.
            if (-1 != curCglvsPosition && curCglvsPosition < subCategoryMaps.size()) {
                subCategoryMaps.get(curCglvsPosition).put("isSelect", false);
            }
            subCategoryMaps.get(position).put("isSelect", true);
            curCglvsPosition = position;// 记录按下的位置
            classId = String.valueOf(subCategoryMaps.get(position).get("id"));

            String nextId = String.valueOf(categoryMaps.get(clcCglvPosition).get("id"));
            String pName = String.valueOf(categoryMaps.get(clcCglvPosition).get("name"));
            String name = String.valueOf(subCategoryMaps.get(position).get("name"));
            // The "all" entry shows its parent's name on the label instead of its own.
            if (getString(R.string.class_all).equalsIgnoreCase(name)) {
                name = pName;
            }
            TextView classTextView = (TextView) mLinearL_class.findViewById(R.id.TextV_class);
            // As with parents, the map reloads only when the label text changes, compared without
            // case.
            if (!name.equalsIgnoreCase(classTextView.getText().toString())) {
                classTextView.setText(name);
                // 菜单上关闭 地图点更新
                mHandler.sendEmptyMessage(MSG_UPDATE_DEALS);
            }

            try {
                categoryGroupPop.dismiss();
            } catch (Exception e) {
            }
        }
    };


    // 加载地址 获取地址名称
    private QSearch.QSearchListener listenerQsearch = new QSearch.QSearchListener() {

        @Override
        public void onGetReverseGeocoder(int result, QPlaceMark qPlaceMark) {
            // Result 0 counts as success and the place name goes to the location bar; other
            // results leave the bar as it is.
            if (result == 0) {
                updateLocationInfoBar(qPlaceMark.name);
            }
        }

        // Only reverse geocoding is used; this and the remaining callbacks do nothing.
        @Override
        public void onGetSmartTrips(int result, List<String> poiIdList) {
        }

        @Override
        public void onGetRouteSearchResult(int arg0, QRouteSearchResult arg1) {
        }

        @Override
        public void onGetPoiSearch(int arg0, QPoiResult arg1) {
        }

        @Override
        public void onGetGeocoder(int arg0, QGeocoderInfo arg1) {
        }

        @Override
        public void onGetBusLineSearch(int arg0, QBusLineInfo arg1) {
        }
    };

    // 获取地址名字的列表
    private ArrayList<HashMap<String, Object>> getAreaMaps(ArrayList<AreasParseBean.AreaParseBean> beans) {
        // One row per area with id, name, the size of its businesses list as subNum, and isSelect
        // true only for the first row.
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < beans.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", beans.get(i).id);
            map.put("name", beans.get(i).name);
            map.put("subNum", beans.get(i).businesses.size());// 子类数量
            map.put("isSelect", i == 0);
            arrayList.add(map);
        }
        return arrayList;
    }

    /**
     * 获取分类列表
     *
     * @param mBeans
     * @param isSub
     * @return
     */
    private ArrayList<HashMap<String, Object>> getCategoryMaps(ArrayList<CategoryBean> mBeans, boolean isSub) {
        // The input list is copied into a new list, then turned into one row per category with the
        // fields the adapters read.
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
            // Parents carry their child count as subNum; subs carry 0, so a sub row never opens
            // another level.
            map.put("subNum", isSub ? 0 : beans.get(i).category.size());// 子类数量

            boolean isSelect = false;
            // A parent list starts with its first row selected. A sub row is selected only while
            // the browsed parent is the committed one and its index equals curCglvsPosition, so
            // reopening the popup shows the earlier pick.
            if (!isSub) {
                if (i == 0) {
                    isSelect = true;
                }
            } else {
                if (curCglvPosition == clcCglvPosition) {
                    if (curCglvsPosition == i) {
                        isSelect = true;
                    }
                }
            }
            map.put("isSelect", isSelect);
            arrayList.add(map);
        }
        return arrayList;
    }

    /**
     * 获取手机屏幕分辨率
     */
    public static int[] getDisplayMetrics(Activity activity) {
        // Returns {width, height} of the default display in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        return new int[]{screenWidth, screenHeight};
    }

    private void getDeals(String cityId, String classId, String sortKey, String sort, String[] location, int distance, int pos, int page, int pageSize,
                          boolean useCache, final int getType) {
        // Page 1 starts a new search and takes a new tag, later pages reuse it. A first load tags
        // 1 and its pages 2 and 3 also carry 1; a distance change then tags 2, and mHandler drops
        // any reply still tagged 1.
        final int query = page == 1 ? ++dealsQuery : dealsQuery;
        StringBuffer url = new StringBuffer();
        url.append("http://api.example/groupon/");
        url.append("near");

        // Request settings go positionally to DataHttpHandler; useCache comes from the caller.
        HttpHandler http = new DataHttpHandler(context, 3, 0, false, useCache, (short) 1);

        http.addPostParamete("clientId", context.getString(R.string.app_platform_id));
        http.addPostParamete("clientVer", context.getString(R.string.app_version_name));
        http.addPostParamete("version", context.getString(R.string.mapi_version));
        http.addPostParamete("cityId", cityId);
        http.addPostParamete("classId", classId);
        // Empty sortKey and sort are left out of the request.
        if (sortKey != null && !"".equals(sortKey)) {
            http.addPostParamete("sortKey", sortKey);
        }
        if (sort != null && !"".equals(sort)) {
            http.addPostParamete("sort", sort);
        }
        // location is {longitude, latitude}: index 0 goes out as lo and index 1 as la.
        http.addPostParamete("lo", location[0]);
        http.addPostParamete("la", location[1]);
        http.addPostParamete("dist", String.valueOf(distance));
        http.addPostParamete("pos", String.valueOf(pos));
        http.addPostParamete("page", String.valueOf(page));
        http.addPostParamete("pageSize", String.valueOf(pageSize));

        http.setRequestUrl(url.toString());
        http.setHttpHandlerListener(new HttpHandlerStateListener() {
            @Override
            public void setHttpResponseState(HttpHandler http, int state) {
            }
        });
        http.setHttpListener(new HttpConnectionListener() {

            @Override
            public void downloadEnd(HttpHandler http, Object info) {
                // Runs for every reply, so a progress dialog shown by MSG_UPDATE_DEALS or
                // LOAD_MAP_CENTER_DEALS also closes on errors.
                DialogUtil.progressDialogDismiss();
                // With no body, the error is SERVER_ERROR while the network is up and
                // NETWORK_ERROR when it is not.
                if (info == null) {
                    if (Utils.checkNetwork(context)) {
                        mHandler.sendEmptyMessage(SERVER_ERROR);
                    } else {
                        mHandler.sendEmptyMessage(NETWORK_ERROR);
                    }
                } else {
                    try {
                        JSONObject jObj = new JSONObject(info.toString());
                        // retCode "0" is success. "-120000" carries a text that mHandler shows as
                        // a toast under the message code of the same number; any other code, or
                        // JSON that cannot be parsed, is a server error.
                        if (!"0".equals(jObj.optString("retCode"))) {
                            if ("-120000".equals(jObj.optString("retCode"))) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = -120000;
                                msg.obj = jObj.getString("retMsg");
                                msg.sendToTarget();
                            } else {
                                mHandler.sendEmptyMessage(SERVER_ERROR);
                            }
                        } else {
                            // The parsed bean travels in a Bundle with the request type and tag,
                            // so the handler can drop stale replies and choose between replacing
                            // and merging. A success without retData is reported as a network
                            // error.
                            if (jObj.has("retData")) {
                                Gson gson = new Gson();
                                MapGroupBean tmp = gson.fromJson(jObj.getString("retData"), new TypeToken<MapGroupBean>() {
                                }.getType());
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("MapGroupBean", tmp);
                                bundle.putInt("type", getType);
                                bundle.putInt("query", query);
                                Message msg = new Message();
                                msg.what = ORDERDATA_LOAD_SUCCE;
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            } else {
                                mHandler.sendEmptyMessage(NETWORK_ERROR);
                            }
                        }
                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(SERVER_ERROR);
                    }
                }
            }
        });

        http.execute();
    }

    // 获数据接口信息callback
    private Handler mHandler = new Handler() {

        // Created as an activity field, so it runs on the main thread; every deal result and
        // base-data reply reaches the views through it. Base-data replies are matched by the
        // R.string ids passed to getBasicData, beside the message constants above.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ORDERDATA_LOAD_SUCCE:
                    // A reply whose tag differs from dealsQuery belongs to an older search and is
                    // ignored entirely.
                    if (msg.getData() != null && msg.getData().getInt("query") == dealsQuery) {// 之前查询的页不再显示
                        final int type = msg.getData().getInt("type");
                        MapGroupBean tmpMapGroupBean = (MapGroupBean) msg.getData().getSerializable("MapGroupBean");
                        // A page with points replaces the drawn deals for a new search or is
                        // merged in for LOAD_MORE_DEALS, the view refits to the markers, and the
                        // next page is requested at once, so paging goes on until a page comes
                        // back empty or fails.
                        if (tmpMapGroupBean.getPoints() != null && tmpMapGroupBean.getPoints().size() > 0) {
                            if (type == LOAD_MORE_DEALS) {
                                mapGroupBean.add(tmpMapGroupBean);
                            } else {
                                mapGroupBean = tmpMapGroupBean;
                            }
                            setMarkerToMap(mapGroupBean);
                            setMapZoomSpan();
                            mHandler.sendEmptyMessage(LOAD_MORE_DEALS);
                        } else {
                            // An empty first page draws the empty result and tells the user
                            // nothing is nearby; an empty later page just ends the paging.
                            if (page == 1) {
                                setMarkerToMap(tmpMapGroupBean);
                                Toast.makeText(context, R.string.near_not_deal, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // After each reply the map may move: filter reloads return to the search
                        // centre, first-load replies pan to the saved position, and centre-search
                        // and paging replies leave it where it is.
                        switch (type) {
                            case MSG_UPDATE_DEALS:
                                if (curCentreLocation != null && curCentreLocation.length > 1) {
                                    String[] tmpLocation = new String[2];
                                    tmpLocation[0] = String.valueOf(mMapView.getMapCenter().getLongitudeE6() / 1E6);
                                    tmpLocation[1] = String.valueOf(mMapView.getMapCenter().getLatitudeE6() / 1E6);
                                    if (curCentreLocation[0] != null && curCentreLocation[1] != null) {
                                        // Compared as text built the same way
                                        // LOAD_MAP_CENTER_DEALS builds it: with search centre
                                        // {"120.5", "30.25"} and the map moved elsewhere, the map
                                        // pans back to GeoPoint(30250000, 120500000).
                                        if (!(curCentreLocation[0]).equals(tmpLocation[0]) || !(curCentreLocation[1]).equals(tmpLocation[1])) {
                                            int tmpLon = (int) (Double.valueOf(curCentreLocation[0]) * 1E6);
                                            int tmpLat = (int) (Double.valueOf(curCentreLocation[1]) * 1E6);
                                            GeoPoint tmpCentre = new GeoPoint(tmpLat, tmpLon);
                                            mMapController.animateTo(tmpCentre);
                                        }
                                    }
                                }
                                break;
                            case LOAD_MAP_CENTER_DEALS:
                            case LOAD_MORE_DEALS:
                                break;
                            default:
                                setLocationOverlay2();
                                break;
                        }
                    }
                    break;
                case MSG_LOAD_NEW_DEALS:
                    // 先拿之前定位保存的值
                    page = 1;
                    // Searches around the coordinates Config holds as "lon|lat", with no progress
                    // dialog; if they do not split into two parts no request is sent. The city id
                    // is read from Config again each time.
                    String locations[] = Config.getLotAndLat(context).split("\\|");
                    cityId = String.valueOf(Config.getCurrentCityId(context));
                    if (locations != null && locations.length > 1) {
                        curCentreLocation = locations;
                        getDeals(cityId, classId, sortKey, sort, locations, distance, pos, page, pageSize, true, MSG_LOAD_NEW_DEALS);
                    }
                    break;
                case MSG_UPDATE_DEALS:
                    // Filter changes search again around the last search centre, not the current
                    // view, from page 1 with a progress dialog; before any search centre exists
                    // nothing happens.
                    if (curCentreLocation != null && curCentreLocation.length > 1) {
                        page = 1;
                        DialogUtil.progressDialogShow(Activity_MapGroup.this, context.getResources().getString(R.string.is_loading));
                        getDeals(cityId, classId, sortKey, sort, curCentreLocation, distance, pos, page, pageSize, true, MSG_UPDATE_DEALS);
                    }
                    break;
                case LOAD_MAP_CENTER_DEALS:
                    // The current map centre becomes the new search centre, in the same
                    // {longitude, latitude} text form that getDeals and the centre check use.
                    page = 1;
                    String locations3[] = new String[2];
                    cityId = String.valueOf(Config.getCurrentCityId(context));
                    if (locations3 != null && locations3.length > 1) {
                        locations3[0] = String.valueOf(mMapView.getMapCenter().getLongitudeE6() / 1E6);
                        locations3[1] = String.valueOf(mMapView.getMapCenter().getLatitudeE6() / 1E6);
                        curCentreLocation = locations3;
                        DialogUtil.progressDialogShow(Activity_MapGroup.this, context.getResources().getString(R.string.is_loading));
                        getDeals(cityId, classId, sortKey, sort, locations3, distance, pos, page, pageSize, true, LOAD_MAP_CENTER_DEALS);
                    }
                    break;
                case LOAD_MORE_DEALS:
                    // Advances the shared page counter and asks for the next page of the same
                    // search; the reply keeps the current tag because page is not 1.
                    if (curCentreLocation != null) {
                        page++;
                        getDeals(cityId, classId, sortKey, sort, curCentreLocation, distance, pos, page, pageSize, true, LOAD_MORE_DEALS);
                    }
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                case SERVER_ERROR:
                    Toast.makeText(context, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case -120000:
                    if (msg.obj != null) {
                        // Shows the server's own message text from a -120000 reply.
                        String m = (String) msg.obj;
                        Toast.makeText(context, m, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.string.base_area:
                    // Area data arrives first and is stored, then categories are requested,
                    // because the categories shown are picked out by the area's cate ids.
                    areasBean = (AreasParseBean) msg.obj;
                    areaBeans.removeAll(areaBeans);
                    areaMaps.removeAll(areaMaps);
                    if (areasBean != null) {
                        areaBeans.addAll(areasBean.areas.values());
                        areaMaps.addAll(getAreaMaps(areaBeans));
                    }
                    BasicDataUtils.getBasicDataUtils(context).getBasicData(R.string.base_categories, mHandler, null);
                    break;
                case R.string.base_categories:
                    HashMap<String, CategoryBean> map = (HashMap<String, CategoryBean>) msg.obj;
                    Global.CategoryMap = map;
                    categoryBeans.removeAll(categoryBeans);
                    if (areasBean != null) {
                        // Categories for this page are the entries of the full category map whose
                        // keys match the area's cate ids, in that order; without area data the
                        // list stays empty.
                        for (int i = 0; i < areasBean.cate.length; i++) {
                            categoryBeans.add(map.get(areasBean.cate[i] + ""));
                        }
                    }
                    categoryMaps.removeAll(categoryMaps);
                    categoryMaps.addAll(getCategoryMaps(categoryBeans, false));
                    // categoryIdList receives every category key in the map, not only the area's.
                    categoryIdList.clear();
                    for (Map.Entry<String, CategoryBean> entry : map.entrySet()) {
                        categoryIdList.add(entry.getKey());
                    }
                    mMapView.refreshMap();
                    break;
                default:
                    break;
            }
        }
    };
}
