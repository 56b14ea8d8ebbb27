/*
 * Holds shared constants: preference key names used by Config, server endpoint bases built by
 * string concatenation, broadcast action names for the location service, and parallel arrays that
 * drive the sort and distance pickers. Two fields are mutable static state: an update-tip flag
 * that starts false and a category map that starts null. Within each array group, entries at the
 * same index describe one option.
 */
package com.raltelio.data;

import com.raltelio.bean.CategoryBean;

import java.util.HashMap;

public class Global {
	/**
	 * Config puts the app version code in front of this key and of the tutorial key; neither is
	 * stored on its own.
	 */
	public static final String PREfERENCE_KEY_APP_HAS_LAUNCHED = "AppHasLaunched";
	public static final String PREfERENCE_KEY_TUTORIAL_HAS_LAUNCHED = "TutorialHasLaunched";
	public static final String PREfERENCE_KEY_MODE_DIALOG_HAS_SHOWED = "ModeDialogHasShowed";
	public static final String PREfERENCE_KEY_LOCATION_CITY = "LocationCityName";
	public static final String PREfERENCE_KEY_LOCATION_ADDRESS = "LocationAddressInfo";
	public static final String PREfERENCE_KEY_CURRENT_CITY = "CurrentCityName";
	public static final String PREfERENCE_KEY_LOCATION_CITY_ID = "LocationCityId";
	public static final String PREfERENCE_KEY_CURRENT_CITY_ID = "CurrentCityId";
	public static final String PREfERENCE_KEY_LOT_AND_LAT = "LongitudeAndLatitude";
	public static final String PREfERENCE_KEY_LOT_AND_LAT_RQ = "LongitudeAndLatitudeRequest";
	public static final String PREfERENCE_KEY_CURTIME = "Curtime";
	public static final String PREfERENCE_KEY_SEARCH_FRESH_TIME = "search_fresh_time";
	public static final String PREfERENCE_KEY_DOWNLOAD_IMAGE = "DownloadImagesBy2G3G";
	public static final String PREfERENCE_KEY_USECACHE = "MyGroup_UseCache";
	
	//更新
	public static boolean updataTipHadShow = false;
	
	public static final String PREfERENCE_KEY_BANNER_LOAD_INDEX = "BannerLoadIndex";
	public static final String PREfERENCE_KEY_BANNER_ORDER_INDEX = "BannerOrderIndex";
	
	//user data
	public static final String PREfERENCE_KEY_ISLOGIN = "isLogin";
	public static final String PREfERENCE_KEY_SKEY = "skey";
	public static final String PREfERENCE_KEY_UIN = "uin";
	public static final String PREfERENCE_KEY_NICKNAME = "nickName";
	public static final String PREfERENCE_KEY_EMAIL = "email";
	public static final String PREfERENCE_KEY_LOGIN_TYPE = "loginType";
	public static final String PREfERENCE_KEY_ALIPAY_LOGIN = "alipay";
	public static final String PREfERENCE_KEY_QQ_LOGIN = "qq";
	public static final String PREfERENCE_KEY_ISFROMSETTING = "isFromSetting";

	//主站接口服务地址 
	public static final String SERVER_ADDRESS = "http://mapi.deals.example/";
	/**
	 * The endpoint bases built here and below append a path segment to SERVER_ADDRESS, so changing
	 * that one constant moves all of them. The banner, detail, comments and stores addresses are
	 * written out in full instead.
	 */
	public static final String SERVER_ADDRESS_USER = SERVER_ADDRESS+"user/";

	public static final String SHARE_ADDRESS = "http://w.deals.example/deal/share/";
	public static final boolean ZENVAVAN_KEY_DEBUG = false;
	
	//首页接口
		public static final String SERVER_ADDRESS_BASE = SERVER_ADDRESS + "base/";
		
	//团购接口
		public static final String SERVER_ADDRESS_GROUPON = SERVER_ADDRESS + "groupon/";
	
	//订单接口模块
		public static final String SERVER_ADDRESS_ORDER = SERVER_ADDRESS + "order/";
	//支付接口
		public static final String SERVER_ADDRESS_PAY = SERVER_ADDRESS + "pay/";
	//优惠券接口	
		public static final String SERVER_ADDRESS_COUPON = SERVER_ADDRESS + "cash_coupon/";
	//版本更新接口
		public static final String SERVER_ADDRESS_VERSION = SERVER_ADDRESS + "version/";
	//最新首页广告接口	
		public static final String BANNER_ADDRESS = "http://mpapi.deals.example/app/banner";
	//详情接口
		public static final String DETAIL_ADDRESS = "http://mpapi.deals.example/app/deal?grouponId=";
	//map页详情
		public static final String MAP_LA = "map_latitude";
		public static final String MAP_LO = "map_longitude";
		public static final String IS_MAP_GROUP = "isMapGroup";
	//评论页
		public static final String COMMENTS_ADDRESS = "http://mpapi.deals.example/app/comments?grouponId=";
	//适用店面
		public static final String STORES_ADDRESS = "http://mpapi.deals.example/app/stores?grouponId=";
		
	//微信key
		public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	//获取团购id
		public static final String GROUPONID = "grouponId";
	//clientId
		public static final String CLIENTID = "clientId";
	//列表排序数据
		//排序
		public static final String SORTKEY_NEWEST = "90000";
		public static final String SORTKEY_PRICE = "100002";//desc:高到低 asc:低到高
		public static final String SORTKEY_DISTANCE = "100004";//asc：优先选择距离
		public static final String SORTKEY_SALES = "100001";//desc:高到低 asc:低到高
		public static final String SORTKEY_DISCOUNT = "100003";//desc:高到低 asc:低到高

		/**
		 * sortName, sortKeyId and sortOrder are parallel arrays. Index 1 pairs the price key with
		 * "desc" and index 2 pairs the same key with "asc"; index 0 has an empty key and an empty
		 * order. All three must keep the same length, seven.
		 */
		public static final String[] sortName = {"默认排序","价格最高","价格最低","距离最近","购买最多","折扣最多","最新上线"};
		public static final String[] sortKeyId = {"",SORTKEY_PRICE,SORTKEY_PRICE,SORTKEY_DISTANCE,SORTKEY_SALES,SORTKEY_DISCOUNT,SORTKEY_NEWEST};
		public static final String[] sortOrder = {"","desc","asc","asc","desc","asc","desc"};
		
		//定位不成功，无距离排序
		public static final String[] sortName_noLoc = {"默认排序","价格最高","价格最低","购买最多","折扣最多","最新上线"};
		/**
		 * This is the same list with the distance entry (index 3 in the full arrays) removed, so
		 * later indices shift down by one. For example, sales is index 4 in the full arrays and
		 * index 3 here.
		 */
		public static final String[] sortKeyId_noLoc = {"",SORTKEY_PRICE,SORTKEY_PRICE,SORTKEY_SALES,SORTKEY_DISCOUNT,SORTKEY_NEWEST};
		public static final String[] sortOrder_noLoc = {"","desc","asc","desc","asc","desc"};

    //电话tip list
		public static final String[] tip_tellphone = {"拨打电话","取  消"};
	//距离
		public static final String[] sortDistance={"500m","1km","2km","5km","全城"};
		/**
		 * Distances in meters, aligned with sortDistance: "1km" maps to 1000, and the last,
		 * whole-city label maps to 500000.
		 */
		public static final int[] sortDisNum={500,1000,2000,5000,500000};
	//mapview距离
	    public static final String[] mapSortDist={"2km","5km"};
		/**
		 * Aligned with mapSortDist, so "5km" maps to 5000.
		 */
		public static final int[] mapSortDisNum={2000,5000};
	    
		public static final String[] sortDistance_noLoc = {"全城"};
		/**
		 * A single-entry fallback that uses the same 500000 value as the whole-city entry in
		 * sortDisNum.
		 */
		public static final int[] sortDisNum_noLoc = {500000};
		/**
		 * Starts null, so code that reads it must check for null until it has been assigned.
		 */
		public static HashMap<String, CategoryBean> CategoryMap;
    //总共定位的状态
	    public static final String BROADCAST_ACTION_LOC_SERVICE_START = "LocationServiceStart";
	    /**
	     * Senders and receivers must use these action strings exactly, or a broadcast is not
	     * delivered to its receiver.
	     */
	    public static final String BROADCAST_ACTION_LOC_SERVICE_STOP = "LocationServiceStop";
	    public static final String BROADCAST_ACTION_LOC_SERVICE_SUCCESS = "LocationServiceSuccess";
	    public static final String BROADCAST_ACTION_LOC_SERVICE_FAILED = "LocationServiceFailed";
	//热门标签搜索词
	    public static final String[] hotKeys={"美食","火锅","自助餐","KTV","电影","酒店"};
}
