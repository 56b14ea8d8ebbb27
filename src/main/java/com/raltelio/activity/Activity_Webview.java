/*
 * Shows a web page in a WebView, sending headers that describe the client, and turns custom-scheme
 * links clicked in that page into native actions. onCreate copies the title, url and showBtn
 * extras into static fields, builds the headers, and then init configures the WebView and starts
 * loading. shouldOverrideUrlLoading passes each custom link to parseUrl, which fills actionName,
 * actionParms and afterActions. afterMethods then runs the after-actions, either at once or, for a
 * coupon fetch, from the handler when the request ends. onPageStarted watches for payment pages
 * and passes the launch extras, plus a success flag, to the pay result screen.
 */
package com.raltelio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.data.Config;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.SecurityUtil;
import com.raltelio.util.Utils;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Webview extends ActivityBased implements View.OnClickListener{
	/** 页面标题 **/
	private static String title;
	/** 链接 **/
	private static String url;
	/**
	 * Static like title and url, so a new instance of this screen overwrites the values that any
	 * still-open instance reads.
	 */
	private static boolean showBtn;
	private TextView mTextV_title;
	private ImageButton title_back;
	private LinearLayout mProgressB;
	private WebView mWebView;
	private Button mBtn;
	private Context ctx;
	private HashMap<String, String> headers;
	/** 页面需要执行的动作 */
	private String actionName = "";
	/** 动作要用的参数 */
	private String[] actionParms;
	/** 页面完成后需要执行的动作 */
	private String[] afterActions;
	/**
	 * Set only just before being copied into orderDataBundle as "successOrNot".
	 */
	private boolean successOrNot;
	private boolean isPaying;
	/**
	 * Extras of the launching intent, reused as the extras of the pay result screen.
	 */
	private Bundle orderDataBundle;
	/**
	 * Message codes that fetchCoupon's listener posts to the handler below.
	 */
	private final static  int FETCH_SUCCESS = 1;
	private final static  int FETCH_FAILED = 2;	
	private final static int NETWORK_EX = 3;
	private final static int SERVICE_EX = 4;
	/**
	 * Created during activity construction without a Looper argument, so messages are handled on
	 * the main thread, where toasts and WebView calls are allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case FETCH_SUCCESS:
				Utils.showToast(ctx, R.string.fetch_coupon_success);
				break;
			case FETCH_FAILED:
				// These specific retCode values each pick their own toast; any other nonzero code
				// gets the generic failure text.
				if (-100048 == msg.arg1) {
					Utils.showToast(ctx, R.string.fetch_coupon_hased);
				}else if (-100051 == msg.arg1) {
					Utils.showToast(ctx, R.string.fetch_coupon_over);
				}else if (-100049 == msg.arg1) {
					Utils.showToast(ctx, R.string.fetch_coupon_not_new);
				}else {
					Utils.showToast(ctx, R.string.fetch_coupon_failed);
				}
				break;
			case NETWORK_EX:				
				Utils.showToast(ctx, R.string.connect_network_ex);
				break;
			case SERVICE_EX:
				Utils.showToast(ctx, R.string.connect_service_ex);
				break;
			default:
				break;
			}
			// Runs after every message, so the after-actions of a coupon link wait until the
			// request ends. It reads the field when the message arrives, so it gets the
			// after-actions of the most recently parsed link.
			afterMethods(afterActions);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		ctx = this;
		// Must follow ctx = this, because the header values are read through ctx, and must precede
		// init, which sends the headers with the first load.
		initHeaders();
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
	    showBtn = getIntent().getBooleanExtra("showBtn", false);
		setContentView(R.layout.activity_webview);		
		init();
		orderDataBundle = getIntent().getExtras();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Timing runs only when the title matches one of these two string resources; onPause ends
		// the same event names, so both methods must stay in step.
		if(ctx.getString(R.string.business_info).equals(title)){
			AnalyticUtil.onEventBegin(this, "biz", "Time");
		}else if(ctx.getString(R.string.page_comment).equals(title)){
			AnalyticUtil.onEventBegin(this, "comment", "Time");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(ctx.getString(R.string.business_info).equals(title)){
			AnalyticUtil.onEventEnd(this, "biz", "Time");
		}else if(ctx.getString(R.string.page_comment).equals(title)){
			AnalyticUtil.onEventEnd(this, "comment", "Time");
		}
	
	}
	
	@Override
	protected void onDestroy() {
		// Hidden and destroyed before super.onDestroy so the WebView is released while the
		// activity is still being torn down.
		mWebView.setVisibility(View.GONE);
		mWebView.destroy();		
		super.onDestroy();
	}
	
	private void init(){
		title_back = (ImageButton)findViewById(R.id.titleBar_back);
		title_back.setImageResource(R.drawable.webview_page_back);
		mTextV_title = (TextView)findViewById(R.id.titleBar_title);
		mTextV_title.setText(title);
		mProgressB = (LinearLayout)findViewById(R.id.progressBar);
		mProgressB.setVisibility(View.GONE);
		mWebView = (WebView)findViewById(R.id.webview);
		mBtn = (Button) findViewById(R.id.Btn);
		if(showBtn)
			mBtn.setVisibility(View.VISIBLE);
		
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(webViewClient);
		// With no cache, each load fetches fresh content with the current headers.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Only this load and the done_refresh reload send the headers; links followed inside
		// shouldOverrideUrlLoading load without them.
		mWebView.loadUrl(url,headers);
		title_back.setOnClickListener(this);
		mBtn.setOnClickListener(this);
	}
	
	private void initHeaders(){
		// The two screen values are joined with an underscore below, e.g. 1080 and 1920 give
		// "1080_1920".
		int[] screen = Utils.getDisplayMetrics(this);
		String lot = "";
		String lat = "";
		// Stored as longitude, a pipe, then latitude. For example, "116.3|39.9" gives longitude
		// 116.3 and latitude 39.9. An empty string leaves both headers empty.
		String location = Config.getLotAndLat(ctx);
		if(!"".equalsIgnoreCase(location)){
			String[] l = location.split("\\|");
			lot = l[0];
			lat = l[1];
		}
		headers = new HashMap<String, String>();
		headers.put("skey", Config.getStringPreferences(ctx, "skey"));
		headers.put("channel", ctx.getString(R.string.app_channel));
		headers.put("curCity", ""+Config.getCurrentCityId(ctx));
		headers.put("latitude", lat);
		headers.put("longitude", lot);
		headers.put("clientVer", ctx.getString(R.string.app_version_name));
		headers.put("screen", screen[0]+"_"+screen[1]);
		headers.put("clientId", ctx.getString(R.string.app_platform_id));
	}
	
	private WebViewClient webViewClient = new WebViewClient() {	
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Uses contains, so the scheme matches anywhere in the URL, not only as a prefix.
				if (url.contains("raltelio://")) {
					// 只执行应用打开的站点上的页面发出的指令
					if (!TextUtils.equals(Uri.parse(String.valueOf(Activity_Webview.url)).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
						return true;
					}
					// The link is decoded once here before parseUrl splits it into action,
					// parameters and after-actions.
					parseUrl(URLDecoder.decode(url));
					// Names starting with "Activity" are looked up by reflection in this package;
					// an unknown name swallows the link.
					if (actionName.startsWith("Activity")) {
						Class<?> forwardClass = getForwardPageClass(actionName);
						if (forwardClass == null) {
							return true;
						}
						Intent mIntent = new Intent(ctx, forwardClass);
						if(actionParms != null && actionParms.length > 0){
							setForwardPageIntent(actionParms, mIntent);
						}
						startActivity(mIntent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						afterMethods(afterActions);
					}else if("command_getFavorable".equalsIgnoreCase(actionName)){
						// A user who is not logged in is sent to login instead; no coupon is
						// fetched and the after-actions do not run.
						if(Config.getIsLogin(ctx)){
							if(actionParms != null && actionParms.length > 0){
								// Only the first parameter is used, and only the text after its
								// first "=", e.g. "batchId=42" gives "42".
								String idStr = actionParms[0].split("\\=")[1];
								fetchCoupon(Activity_Webview.this, idStr);
							}
						}else{
							startActivity(new Intent(ctx, Activity_Login.class));
							overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						}
						
					}else if("command_openurl".equalsIgnoreCase(actionName)){
						if(actionParms != null && actionParms.length > 0){
							String urlStr = actionParms[0].split("\\=")[1];
							// The parameter value is decoded a second time here before it is
							// handed to ACTION_VIEW.
							Uri uri = Uri.parse(URLDecoder.decode(urlStr));
							startActivity(new Intent(Intent.ACTION_VIEW, uri));
							afterMethods(afterActions);
						}
						
					}else if("command_share".equalsIgnoreCase(actionName)){
						
					}else if("command_location".equalsIgnoreCase(actionName)){
						
					}
				}else if(url.contains("tel:")){
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url)); 
					startActivity(intent);
				} else {
					// Other links load in this same WebView; returning true below stops the
					// WebView from also loading them itself.
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressB.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgressB.setVisibility(View.VISIBLE);
				// A callback URL containing "retCode=0" counts as paid; any other callback counts
				// as failed. Both cases close this screen, and REORDER_TO_FRONT brings an existing
				// result screen forward instead of stacking a new one.
				if(url.contains("pay/callback")){
					if(url.contains("retCode=0")){
						successOrNot = true;
						orderDataBundle.putBoolean("successOrNot", successOrNot);
					}else{
						successOrNot = false;
						orderDataBundle.putBoolean("successOrNot", successOrNot);
					}
					Intent intent = new Intent(ctx, Activity_Pay_Result.class);
					intent.putExtras(orderDataBundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}else if(url.startsWith("http://w.shop.example") && url.contains("order/form")){
					successOrNot = false;
					orderDataBundle.putBoolean("successOrNot", successOrNot);
					Intent intent = new Intent(ctx, Activity_Pay_Result.class);
					intent.putExtras(orderDataBundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only in an order flow, when the extras hold "dealBean", does a load error end on
				// the failure result screen; other load errors get the default handling.
				if(orderDataBundle.getSerializable("dealBean") != null){
					Intent intent = new Intent(ctx, Activity_Pay_Result.class);
					successOrNot = false;
					orderDataBundle.putBoolean("successOrNot", successOrNot);
					intent.putExtras(orderDataBundle);
					startActivity(intent);
					finish();
					Activity_Webview.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
		};

	/**
	 * 捕获回退事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps back through the WebView's history first and leaves the screen only
		// when there is none.
		if ((mWebView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			mWebView.goBack();
			return true;
        }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBar_back:
			if(title.equals(ctx.getString(R.string.business_info))){
				AnalyticUtil.onEvent(ctx, "biz_return", "biz_return");
			}else if(title.equals(ctx.getString(R.string.page_comment))){
				AnalyticUtil.onEvent(ctx, "comment_return", "comment_return");
			}
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		// This button is visible only when showBtn was passed; it just closes the screen.
		case R.id.Btn:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		break;
		}		
	}
	
	/**
	 * Returns null when no class with that name exists, and callers treat that as "ignore the
	 * link".
	 */
	private Class<?> getForwardPageClass(String pageName){
		Class c = null;
		try {
			c = Class.forName("com.raltelio.activity."+pageName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * Each "key=value" entry becomes a String extra, and entries without "=" are skipped. "a=b=c"
	 * splits into three parts, so the extra is a→b.
	 */
	private void setForwardPageIntent(String[] parms,Intent intent){
		for(String s: parms){
			String[] p = s.split("\\=");
			if (p.length >= 2) {
				intent.putExtra(p[0], p[1]);
			}
		}
	}
	
	private void parseUrl(String url){
		// Cleared first so arrays from an earlier link never carry over; actionName is always
		// reassigned below.
		actionParms = null;
		afterActions = null;
		String parmsString = url.split("//")[1];
		if(parmsString.contains("?")){
			String[] parms = parmsString.split("\\?");
			actionName = parms[0];
			if(parms.length > 1){
				if(!"".equalsIgnoreCase(parms[1])){
					if(parms[1].contains("&")){
						actionParms = parms[1].split("\\&");
					}else{
						actionParms = new String[]{parms[1]};
					}
				}
				if(parms.length > 2){
					if(!"".equalsIgnoreCase(parms[2])){
						if(parms[2].contains("&")){
							afterActions = parms[2].split("\\&");
						}else{
							afterActions = new String[]{parms[2]};
						}
					}
				}
			}
		}else{
			actionName = parmsString;
		}
	}
	
	/**
	 * Runs each "name=value" entry in the order it appears in the link.
	 */
	private void afterMethods(String[] actions){
		if(actions != null && actions.length > 0){
			for(String s: actions){
				String[] p = s.split("\\=");
				executeAfterActions(p[0], p[1]);
			}
		}
	}

	/**
	 * For goback, refresh and finish, any value other than "0" triggers the action and "0" turns
	 * it off. doJS runs the value as script through a javascript: URL.
	 */
	private void executeAfterActions(String name, String value){
		if("done_goback".equalsIgnoreCase(name)){
			if(!"0".equalsIgnoreCase(value)){
				mWebView.goBack();
			}
		}else if("done_refresh".equalsIgnoreCase(name)){
			if(!"0".equalsIgnoreCase(value)){
				// Headers are rebuilt first so the reload sends the latest skey and location. It
				// reloads the url this screen opened with, not the current page.
				initHeaders();
				mWebView.loadUrl(url,headers);
			}
		}else if("done_doJS".equalsIgnoreCase(name)){
			mWebView.loadUrl("javascript:"+value);
		}else if("done_finish".equalsIgnoreCase(name)){
			if(!"0".equalsIgnoreCase(value)){
				finish();
			}
		}
	}
	
	/**
	 * Posts to the coupon endpoint. batchId and uin are joined into cdata and passed through
	 * SecurityUtil.encrypt together with uin, and the result goes to the handler as one of the
	 * message codes.
	 */
	public void fetchCoupon(final Context context, String batchId) {
		
		StringBuffer url = new StringBuffer();
		url.append("https://mapi.shop.example/cash_coupon/");
		url.append("fetch");
		HttpHandler http = new DataHttpHandler(context,
				3, 0, false, false, (short) 2);
		http.addPostParamete("clientId", context.getString(R.string.app_platform_id));
		http.addPostParamete("clientVer", context.getString(R.string.app_version_name));
		http.addPostParamete("version", context.getString(R.string.mapi_version));
		String uin = Config.getStringPreferences(this, "uin");
		StringBuffer cdata = new StringBuffer();
		cdata.append("batchId=").append(batchId);
		cdata.append("&uin=").append(uin);
		http.addPostParamete("skey", Config.getStringPreferences(this, "skey"));
		http.addPostParamete("cdata", SecurityUtil.encrypt(uin, cdata.toString(), false));
		
		http.setRequestUrl(url.toString());
		http.setHttpHandlerListener(new HttpHandlerStateListener() {

			@Override
			public void setHttpResponseState(HttpHandler http, int state) {
			}
		});
		http.setHttpListener(new HttpConnectionListener() {

			@Override
			public void downloadEnd(HttpHandler http, Object data) {
				// With no data, the network check picks the message: SERVICE_EX if the network is
				// up, NETWORK_EX if not.
				if (data == null) {
					if (Utils.checkNetwork(context)) {
						handler.sendEmptyMessage(SERVICE_EX);
					} else {
						handler.sendEmptyMessage(NETWORK_EX);
					}
				} else {
					try {
						JSONObject jObj = new JSONObject(data.toString());
						if (jObj.has("time")) {
							Config.setCurTime(context, jObj.getLong("time"));
						}
						// A reply without "retCode" sends no message, so the handler never runs
						// the after-actions for this link.
						if (jObj.has("retCode")) {
							int code = jObj.getInt("retCode");
							if (code == 0) {
								handler.sendEmptyMessage(FETCH_SUCCESS);
							} else {
								Message message = new Message();
								message.what = FETCH_FAILED;
								// The server's code travels in arg1 so the handler can choose the
								// matching toast.
								message.arg1 = code;
								handler.sendMessage(message);
							}
						}
					} catch (JSONException e) {						
						e.printStackTrace();
						if (Utils.checkNetwork(context)) {
							handler.sendEmptyMessage(SERVICE_EX);
						} else {
							handler.sendEmptyMessage(NETWORK_EX);
						}
					}
				}
			}
		});
		http.execute();
	}
}
