/*
 * Holds shared string keys, integer codes and fixed settings as static final fields, so other
 * classes can refer to them by name instead of repeating literals; the class keeps no state and
 * has no methods.
 */
package com.raltelio.basic;

public class Constants {

	 /**
	  * The address ends with a slash, so a relative request path can be appended directly.
	  */
	 public static final String SERVER_ADDRESS = "http://dev.mapi.example/";

	public static final String POSITIONSTATE = "positionState";

	public static final String TOADDRESS = "toAddress";
	public static final String ISFIRSTSTSRT = "isFirstStart";

	public static final String VERSIONSTATE = "versionState";
	public static final String DISPLAYSTATE = "displayState";

	public static final String SCOPESTATE = "scopeState";

	public static final String NOTIFISTATE = "notifiState";

	public static final String OUTORDERSTATE = "outOrderState1";

	public static final String BASIC_PREF = "basic_data";

	/**
	 * The two update codes must stay distinct, since one value is told apart by matching it
	 * against each.
	 */
	public static final int HARDUPDATE = 0;
	public static final int SOFTUPDATE = 1;

	public static final String APKURL = "apkUrl";
	public static final String APKFILESIZE = "apkFileSize";
	public static final String VERSIONCODE = "versionCode";
	public static final String APKCOMPLETESIZE = "apkCompleteSize";

	public static final String SEARCH_KEY = "search_key";
	public static final String LIST_BANNER = "banner_list";
	public static final String ORDER_BANNER = "banner_order";
	public static final String LOAD_BANNER = "banner_load";

	public static final int REQUEST_DATA_TIMEOUT = 30000;

	/**
	 * Ends with a dot so a simple name can be appended, e.g. PAGENAME + "Main" gives
	 * "com.raltelio.activity.Main".
	 */
	public static final String PAGENAME = "com.raltelio.activity.";

	/**
	 * Three distinct forward codes numbered 1 to 3; a new code needs a value none of these use.
	 */
	public static final int FORWARD_NO = 1;
	public static final int FORWARD_WEBVIEW = 2;
	public static final int FORWARD_APP = 3;
}
