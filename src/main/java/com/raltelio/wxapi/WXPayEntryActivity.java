/*
 * Receives the WeChat SDK payment callback, decides whether the payment succeeded, and reports the
 * result with a broadcast and a toast before closing. onCreate and onNewIntent pass the intent to
 * the IWXAPI, which calls onResp. A non-empty returnKey is loaded into the WebView, and its client
 * reads the outcome code from the URL of each page as it starts loading. Every outcome is posted
 * to tenHandler, which broadcasts the successOrNot flag, shows the message and finishes the
 * activity.
 */
package com.raltelio.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltelio.R;
import com.raltelio.data.Config;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.SecurityUtil;
import com.raltelio.util.TenPay;
import com.raltelio.util.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Each constant is a string resource id sent as Message.what, so the handler can show it
	 * directly. The numeric suffixes match the server codes mapped in handleErrorCode and
	 * checkPayResult.
	 */
	public static final int TENPAY_WXPAY_SUCCESS = R.string.tenpay_wxpay_success;
	public static final int TENPAY_WXPAY_FAIL = R.string.tenpay_wxpay_fail;
	private static final int TENPAY_WXPAY_FAIL_100011 = R.string.amount_more_than_singleLimit;
	private static final int TENPAY_WXPAY_FAIL_100012 = R.string.amount_more_than_totalNum_limit;
	private static final int TENPAY_WXPAY_FAIL_100013 = R.string.groupon_had_dued;
	private static final int TENPAY_WXPAY_FAIL_100015 = R.string.alipay_4006;
	private static final int TENPAY_WXPAY_FAIL_900002 = R.string.amount_more_than_totalNum;
	private static final int TENPAY_WXPAY_FAIL_900001 = R.string.order_had_cancle;
	private static final int TENPAY_WXPAY_FAIL_900003 = R.string.voucher_had_used;
	
    private static final String TAG = "com.raltelio.wxapi.WXPayEntryActivity";
    
    private IWXAPI api;
    
    private Context ctx;
	
	/**
	 * These values are read from preferences in onCreate and used only to build the request in
	 * checkPayResult.
	 */
	private String uin;
	private String skey;
	private WebView mWebV_payResult;
	
	private String code;
	/**
	 * This flag is carried by the broadcast. Every caller that posts an outcome to tenHandler also
	 * sets it.
	 */
	private boolean successOrNot;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        
        ctx = this;
        
        uin = Config.getStringPreferences(ctx,"uin");
        skey = Config.getStringPreferences(ctx,"skey");
        
        mWebV_payResult = (WebView) findViewById(R.id.mWebV_payResult);
        WebSettings webSettings = mWebV_payResult.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Caching is disabled so that each returnKey page is fetched from the server rather than
		// served from the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebV_payResult.setWebChromeClient(new WebChromeClient());
    	mWebV_payResult.setWebViewClient(webViewClient);
        
    	
    	api = WXAPIFactory.createWXAPI(this, TenPay.appId);
    	api.handleIntent(getIntent(), this);
    }
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest callback when the activity is reused
		// instead of recreated.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	
	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
	}
	
	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		// The cast requires the response to be a PayResp. Any other BaseResp subtype throws
		// ClassCastException.
		PayResp response = (PayResp) resp;
		// returnKey is used as the URL of the result page. Without it there is nothing to check,
		// so a failure is reported at once.
		if(TextUtils.isEmpty(response.returnKey)) {
			tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL);
			successOrNot = false;
		}else {
			checkPayResult_WebView(response.returnKey);
		}
	}
	
	
	private void checkPayResult_WebView(String WxPayUrl) {
		// The load is asynchronous. The outcome arrives later through onPageStarted or
		// onReceivedError in webViewClient, not as a return value.
		mWebV_payResult.loadUrl(WxPayUrl);
	}
	
	
	// 根据错误码发送对应的提示消息
	private void handleErrorCode(String code,Handler tenHandler) {
		// An empty code, which getRetCode returns when the query or key is missing, gets the
		// generic failure message. Unrecognised codes get the same message in the final else.
		if(code.equals("")){
			tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL);
		}else if(code.equals("-100011")) {
			tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL_100011);
		}else if(code.equals("-100012")) {
			tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL_100012);
		}else if(code.equals("-900002")) {
			tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL_900002);
		}else if(code.equals("-900001")) {
			tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL_900001);
		}else if(code.equals("-100013")) {
			tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL_100013);
		}else if(code.equals("-100015")) {
			tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL_100015);
		}else if(code.equals("-900003")) {
			tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL_900003);
		}else {
			tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL);
		}
	}
	
	/**
	 * A touch counts as outside when it lies beyond the decor view's bounds by more than the
	 * scaled window touch slop. For example, with slop 8 and width 720, x = 730 is outside but x =
	 * 725 is not.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
	    final int x = (int) event.getX();
	    final int y = (int) event.getY();
	    final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
	    final View decorView = context.getWindow().getDecorView();
	    return (x < -slop) || (y < -slop) || (x > (decorView.getWidth()+slop))
	            || (y > (decorView.getHeight()+slop));
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Consuming an outside ACTION_DOWN keeps it from the default Activity handling, which can
		// finish the activity on such a touch.
		if(event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
	        return true;
	    }
    	return super.onTouchEvent(event);
	}
	
	/**
	 * 接收并处理消息回调
	 */
	Handler tenHandler = new Handler() {
   		@Override
   		public void handleMessage(Message msg) {
   			// The broadcast goes out before the toast and finish. It carries whatever successOrNot
   			// holds when the message is handled.
   			Intent broadCast=new Intent("com.raltelio.tenpay.WXpay");
   			broadCast.putExtra("successOrNot", successOrNot);
   			sendBroadcast(broadCast);
   			
   			switch (msg.what) {
           		default:
           			// A message without obj carries a string resource id in what. Messages built
           			// with obtainMessage carry their text in obj instead.
           			if(msg.obj == null) {//根据错误码
           				Utils.showToast(ctx, msg.what);
           			}else {//根据错误信息
           				Utils.showToast(ctx, (String)msg.obj);
           			}
           			break;
   			}
   			
   			finish();
   		}
	};
	
	/**
	 * WebViewClient
	 * 重写 onReceivedError 和 onPageStarted
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL);
			successOrNot = false;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		/**
		 * 根据支付结果跳转的 url 判断支付是否成功
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Success or failure is read from the URL of each page as it starts loading. For
			// example, ...?retCode=0 reports success, while ...?retCode=-100013 goes to
			// handleErrorCode. URLs that match none of the three paths post nothing.
			if(url.contains("/pay/empty_callback")) {
				if(url.contains("retCode=0")) {
					tenHandler.sendEmptyMessage(TENPAY_WXPAY_SUCCESS);
					successOrNot = true;
				}else {
					code = getRetCode(url, "retCode");
					handleErrorCode(code,tenHandler);
					successOrNot = false;
				}
			}else if(url.contains("/deal/success")) {
				tenHandler.sendEmptyMessage(TENPAY_WXPAY_SUCCESS);
				successOrNot = true;
			}else if(url.contains("/deal/faile")) {
				// The failure page carries its code in the e parameter, not in retCode.
				code = getRetCode(url, "e");
				handleErrorCode(code,tenHandler);
				successOrNot = false;
			}
			super.onPageStarted(view, url, favicon);
		}
	};
	
	
	private String getRetCode(String url, String str) {
		// The method splits off the query, then scans its &-separated pairs for the key. With
		// ...?retCode=-100011&x=1 and key retCode, the first pair matches and -100011 is returned.
		// Without an ampersand, the single pair's value is returned whatever its key. A missing
		// query, or a key that is not found, gives an empty string.
		String[] urlParts = url.split("[?]");
		if(urlParts.length < 2) {
			return "";
		}
		String retMsg = urlParts[1];
		if(retMsg.contains("&")){
			String[] strs = retMsg.split("[&]");
			for(String s : strs) {
				String tmp[]  = s.split("[=]");
				if(tmp[0].equals(str)) {
					return tmp.length > 1 ? tmp[1] : "";
				}
			}
		}else {
			String tmp[] = retMsg.split("[=]");
			return tmp.length > 1 ? tmp[1] : "";
		}
		
		return "";
	}
	
	private void checkPayResult(String wechat_info) {
		if (Utils.checkNetwork(ctx)) {
			// The POST sends cdata, which bundles wechat_info and uin and is encrypted with uin,
			// plus skey in plain form.
			HttpHandler http = new DataHttpHandler(ctx, 3, 0, false, false);
			http.addPostParamete("clientId", ctx.getString(R.string.app_platform_id));
			http.addPostParamete("clientVer", ctx.getString(R.string.app_version_name));
			http.addPostParamete("version", ctx.getString(R.string.mapi_version));
			
			StringBuffer cdata = new StringBuffer();
			cdata.append("wechat_info=").append(wechat_info).append("&uin="+uin);
			
			http.addPostParamete("skey", skey);
			http.addPostParamete("cdata", SecurityUtil.encrypt(uin, cdata.toString(), false));
			
			http.setRequestUrl("https://mapi.shop.example/pay/app_callback");// 获取支付结果
			http.setHttpListener(new HttpConnectionListener() {
				Message msg;
				@Override
				public void downloadEnd(HttpHandler http, Object data) {
					// A null body and unparsable JSON both send the connection-error text in obj,
					// so the handler shows that text instead of a resource.
					if (data == null) {
						msg = tenHandler.obtainMessage(TENPAY_WXPAY_FAIL,ctx.getResources().getString(R.string.connect_service_ex));
						tenHandler.sendMessage(msg);
						successOrNot = false;
					}else {
						try {
							
							JSONObject jObj0 = new JSONObject(data.toString());
							// Reading retData throws JSONException when the field is absent, so
							// such a reply is treated as a connection error even though the value
							// is discarded.
							jObj0.getString("retData");
							
							code = jObj0.getString("retCode");
							
							// Only a retCode of exactly "0" counts as success. The other codes map
							// to the same messages as in handleErrorCode.
							if("0".equals(code)) {
								tenHandler.sendEmptyMessage(TENPAY_WXPAY_SUCCESS);
								successOrNot = true;
							}else {
							
								if(code.equals("-100011")) {
									tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL_100011);
								}else if(code.equals("-100012")) {
									tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL_100012);
								}else if(code.equals("-900002")) {
									tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL_900002);
								}else if(code.equals("-900001")) {
									tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL_900001);
								}else if(code.equals("-100013")) {
									tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL_100013);
								}else if(code.equals("-100015")) {
									tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL_100015);
								}else if(code.equals("-900003")) {
									tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL_900003);
								}else {
									tenHandler.sendEmptyMessage(TENPAY_WXPAY_FAIL);
								}
								
								successOrNot = false;
							}
							
						} catch (JSONException e) {
							msg = tenHandler.obtainMessage(TENPAY_WXPAY_FAIL,ctx.getResources().getString(R.string.connect_service_ex));
							tenHandler.sendMessage(msg);
							successOrNot = false;
						}
					}
				}
			});
			http.execute();
		} else {
			// With no network, no request is made. The network-error text is shown and the handler
			// then finishes the activity.
			Message msg = tenHandler.obtainMessage(TENPAY_WXPAY_FAIL,ctx.getResources().getString(R.string.connect_network_ex));
			tenHandler.sendMessage(msg);
			successOrNot = false;
		}
	
	}
}
