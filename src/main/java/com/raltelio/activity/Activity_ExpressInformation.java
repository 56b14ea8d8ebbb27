/*
 * Shows delivery tracking for one order: it reads an order id and a source flag from the launching
 * intent, posts them encrypted to the server, and renders the decrypted trace text as HTML in a
 * WebView. Control runs through the main-thread handler: REQUEST_INFORMATION starts the request,
 * and the response callback answers with RETURN_INFORMATION carrying a parsed bean, or with one of
 * two error codes. Four panels (loading view, error layout, "no express" text and content scroll
 * view) are toggled so that after each handled message one of them is visible. Tapping the error
 * layout retries; tapping the title or back arrow closes the screen.
 */
package com.raltelio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.bean.ExpressInfoBean;
import com.raltelio.data.Config;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.JsonUtils;
import com.raltelio.util.SecurityUtil;
import com.raltelio.util.Utils;
import com.raltelio.view.MyScrollView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流信息
 */
public class Activity_ExpressInformation extends ActivityBased { 
	
	private LinearLayout loading_view;
	private LinearLayout ex_layout;
	private TextView express_name;
	private TextView express_id;
	private TextView no_express;
	private TextView ex_text;
	private WebView express_info;
	private MyScrollView scrollView;
	/**
	 * Message codes for the handler; NETWORK_EX and SERVICE_EX lead to the same layout and differ
	 * only in the error text shown.
	 */
	private static final int REQUEST_INFORMATION = 1;
	private static final int RETURN_INFORMATION = 2;
	private static final int NETWORK_EX = 3;
	private static final int SERVICE_EX = 4;
	private String order_id = "";
	private String from_gp = "";
	private ExpressInfoBean expressInfoBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_informationl);
		
		// getStringExtra gives null when the extra is absent; getInformation treats null and empty
		// the same way.
		order_id = getIntent().getStringExtra("order_id");
		from_gp = getIntent().getStringExtra("from_gp");
		init();
		
		// The request is posted instead of called, so it runs after onCreate returns and the views
		// from init are ready.
		handler.sendEmptyMessage(REQUEST_INFORMATION);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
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
	 * Created without a Looper argument, so it binds to the thread that builds the activity; the
	 * network callback reaches the views only through messages sent here.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case REQUEST_INFORMATION:
					getInformation(order_id, from_gp);
					break;
				case RETURN_INFORMATION:
					Bundle bundle = (Bundle) msg.obj;
					// A RETURN_INFORMATION sent with no object leaves expressInfoBean at its
					// previous value, which is null until a request succeeds, so updateUI then
					// shows the "no express" text.
					if (null != bundle) {
						expressInfoBean = (ExpressInfoBean) bundle.get("bean");
					}
					updateUI(expressInfoBean);
					break;
				case NETWORK_EX:
					no_express.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
					loading_view.setVisibility(View.GONE);
					ex_text.setText(R.string.connect_network_ex);
					ex_layout.setVisibility(View.VISIBLE);
					break;
				case SERVICE_EX:
					no_express.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
					loading_view.setVisibility(View.GONE);
					ex_text.setText(R.string.connect_service_ex);
					ex_layout.setVisibility(View.VISIBLE);
					break;
			}
		}
	};
	
	private void init() {
		scrollView = (MyScrollView)findViewById(R.id.content_scr_view);
		loading_view = (LinearLayout)findViewById(R.id.loading_view);
		ex_layout = (LinearLayout)findViewById(R.id.ex_layout);
		express_name = (TextView)findViewById(R.id.express_name);
		express_id = (TextView)findViewById(R.id.express_id);
		no_express = (TextView)findViewById(R.id.no_express);
		ex_text =  (TextView)findViewById(R.id.ex_text);
		express_info = (WebView)findViewById(R.id.express_info);
		ex_layout.setOnClickListener(clickListener);
		findViewById(R.id.title).setOnClickListener(clickListener);
		findViewById(R.id.title_back).setOnClickListener(clickListener);
		
		// Initial state: only the loading view is shown until the first handler message arrives.
		no_express.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		ex_layout.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);
	}
	
	private void updateUI(ExpressInfoBean infoBean) {
		if(null != infoBean){
			express_name.setText(infoBean.getExpressName());
			express_id.setText(infoBean.getExpressId());
			String infoStr = infoBean.getTrace();
			// An empty or missing trace is replaced by a placeholder string, so the page is never
			// blank.
			if(null == infoStr || "".equalsIgnoreCase(infoStr)){
				infoStr = getString(R.string.no_express_info);
			}
			// The trace is inserted unescaped inside a styled HTML shell, so any markup it
			// contains is rendered by the WebView.
			infoStr = "<html> \n<head> \n<style type=\"text/css\"> \n"
					+ "body {font-style:normal; font-family: \"DroidSansFallback\"; font-size: 14; line-height: 1.5; text=\"#949494\"}\n"
					+ "a {color:#949494; text-decoration:none;}\n"
					+ "</style> \n</head> \n<body>"
					+ infoStr+ "</body>\n</html>";
			express_info.setFocusable(false);  
			express_info.setFocusableInTouchMode(false);  
			express_info.getSettings().setJavaScriptEnabled(true); //启用javascript
			express_info.getSettings().setDefaultTextEncodingName("UTF-8");
			express_info.loadDataWithBaseURL("", infoStr, "text/html", "utf-8", "");
			no_express.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
		}else{		
			scrollView.setVisibility(View.GONE);
			no_express.setVisibility(View.VISIBLE);
		}
		// Both non-content panels are hidden in either branch, ending the loading state.
		ex_layout.setVisibility(View.GONE);
		loading_view.setVisibility(View.GONE);
	}
	
	/**
	 * 获取物流信息
	 */
	public void getInformation(String orderId, String fromGP) {
		// A missing order id or source flag skips the network call and goes straight to
		// RETURN_INFORMATION without a bean.
		if(null == orderId || "".equalsIgnoreCase(orderId) 
				|| null == fromGP || "".equalsIgnoreCase(fromGP)){
			handler.sendEmptyMessage(RETURN_INFORMATION);
			return;
		}
		StringBuffer url = new StringBuffer();
		url.append("https://mapi.shop.example/order/");
		url.append("express");
		HttpHandler http = new DataHttpHandler(this, 3, 0, true, true);
		http.addPostParamete("clientId", getString(R.string.app_platform_id));
		http.addPostParamete("clientVer", getString(R.string.app_version_name));
		http.addPostParamete("version", getString(R.string.mapi_version));
		// Kept final so the callback can pass the same uin to desEncrypt that encrypt used below.
		final String uin = Config.getStringPreferences(this, "uin");
		
		// Builds a query-style string, e.g. order 123, flag 1, uin 42 gives
		// "orderId=123&fromGP=1&uin=42", which is sent only in encrypted form as cdata.
		StringBuffer cdata = new StringBuffer();
		cdata.append("orderId=").append(orderId);
		cdata.append("&fromGP=").append(fromGP);
		cdata.append("&uin=").append(uin);
		
		http.addPostParamete("skey", Config.getStringPreferences(this, "skey"));
		http.addPostParamete("cdata", SecurityUtil.encrypt(uin, cdata.toString(), false));
		http.setRequestUrl(url.toString());
		http.setHttpHandlerListener(new HttpHandlerStateListener() {
			@Override
			public void setHttpResponseState(HttpHandler http, int state) {}
		});
		http.setHttpListener(new HttpConnectionListener() {
			@Override
			public void downloadEnd(HttpHandler http, Object data) {
				
				// No data means no usable response; Utils.checkNetwork decides between the service
				// error (true) and the network error (false).
				if (null == data) {
					if(Utils.checkNetwork(Activity_ExpressInformation.this)){
						handler.sendEmptyMessage(SERVICE_EX);
					}else{
						handler.sendEmptyMessage(NETWORK_EX);
					}
				}else{
					JSONObject jObj;
					try {
						jObj = new JSONObject(data.toString());
						// When the response carries a server time, it is saved through
						// Config.setCurTime before the payload is read.
						if(jObj.has("time")){
							long currentTime = jObj.getLong("time");
							Config.setCurTime(Activity_ExpressInformation.this, currentTime);
						}
						Bundle bundle = new Bundle();
						// retData is decrypted with the uin, parsed into a bean and passed as a
						// Serializable in a Bundle, the form RETURN_INFORMATION expects in
						// msg.obj.
						if(jObj.has("retData")){
							String aesInfo = "" + jObj.getString("retData");
							String info = ""
									+ SecurityUtil.desEncrypt(uin, aesInfo, false); 
							ExpressInfoBean bean = JsonUtils.parseExpressInfo(info);
							bundle.putSerializable("bean", bean);
							Message msg = handler.obtainMessage(RETURN_INFORMATION, bundle);
							handler.sendMessage(msg);
						}else{
							// A reply without retData is shown as a service error.
							handler.sendEmptyMessage(SERVICE_EX);
						}
						
					} catch (JSONException e) {
						// Unparsable JSON gets the same network-or-service choice as a null
						// response.
						if(Utils.checkNetwork(Activity_ExpressInformation.this)){
							handler.sendEmptyMessage(SERVICE_EX);
						}else{
							handler.sendEmptyMessage(NETWORK_EX);
						}
					}
				}
			}
		});
		http.execute();
	}
	
	
	/**
	 * 按钮的点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() { 
        @Override 
        public void onClick(View v) { 
                switch (v.getId()) { 
                // Resets the panels to the loading state before re-requesting, matching what init
                // shows at start.
                case R.id.ex_layout://重新加载数据
                	no_express.setVisibility(View.GONE);
    				scrollView.setVisibility(View.GONE);
    				ex_layout.setVisibility(View.GONE);
    				loading_view.setVisibility(View.VISIBLE);
                	handler.sendEmptyMessage(REQUEST_INFORMATION);
                	break;
                case R.id.title:
                case R.id.title_back:
                	finish();
	            	// Applied right after finish so the closing animation replaces the default
	            	// transition.
	            	overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
	            	break;
                default: 
                	break; 
                } 
        } 
	};
}
