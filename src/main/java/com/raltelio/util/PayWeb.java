/*
 * Fetches a web payment link for an order and reports the result through the caller's Handler.
 * getPayUrlFromNet shows a progress dialog and posts client identifiers plus order fields
 * encrypted with uin. On retCode "0" it decrypts retData, stores redirectUrl and sends
 * GET_PAYURL_OK to mainHandler. Every failure goes to tenPayHandler instead, which restores the
 * dialog and view, forwards GET_PAYURL_FAIL and shows a toast chosen from the stored retCode. The
 * success path leaves the dialog open for getUrlOver to close, and pay then copies the title and
 * redirectUrl into an Intent.
 */
package com.raltelio.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.raltelio.R;
import com.raltelio.alipay.BaseHelper;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWeb {
	private Context ctx;
	private String orderId;
	private String grouponId;
	private String fromGP;
	private String uin;
	private String skey;
	
	/** 财付通方式的订单的支付链接*/
	private String redirectUrl;
	/**
	 * Last retCode from the server, written by the HTTP callback and read later by tenPayHandler
	 * to choose the failure toast.
	 */
	private String code;
	private String retMsg;
	/**
	 * mainHandler only ever receives these two values: OK after redirectUrl is set, FAIL after any
	 * kind of failure.
	 */
	public static final int GET_PAYURL_OK = 8;
	public static final int GET_PAYURL_FAIL = 9;
	
	/**
	 * Used only inside tenPayHandler, with values distinct from 8 and 9 so the switch can tell the
	 * three failure kinds apart.
	 */
	private static final int NETWORK_ERROR = 1;
	private static final int SERVER_ERROR = 2;
	private Handler mainHandler;
	private ProgressDialog mProgress = null;
	/**
	 * Created without a Looper, so it handles messages on the thread that constructed PayWeb.
	 */
	private Handler tenPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Done before the switch so that every failure kind closes the dialog and re-enables
			// the view.
			closeProgress();
			mView_pay.setEnabled(true);
			switch (msg.what) {
			case NETWORK_ERROR:
				PayWeb.this.mainHandler.sendEmptyMessage(GET_PAYURL_FAIL);
				Utils.showToast(ctx, R.string.connect_network_ex);
				break;

			case SERVER_ERROR:
				PayWeb.this.mainHandler.sendEmptyMessage(GET_PAYURL_FAIL);
				Utils.showToast(ctx, R.string.connect_service_ex);
				break;

			case GET_PAYURL_FAIL:
				PayWeb.this.mainHandler.sendEmptyMessage(GET_PAYURL_FAIL);
				// Known retCode values map to fixed messages, for example -100014 shows
				// order_had_pay. The code -120000 shows the server's own retMsg, and any other
				// code shows get_payurl_fail.
				if("-110008".equals(code))
					Utils.showToast(ctx, R.string.user_not_qq_login);
				else if("-100014".equals(code))
					Utils.showToast(ctx, R.string.order_had_pay);
				else if("-100015".equals(code))
					Utils.showToast(ctx, R.string.order_had_refund);
				else if("-100040".equals(code))
					Utils.showToast(ctx, R.string.groupon_no_exist);
				else if("-100041".equals(code))
					Utils.showToast(ctx, R.string.order_no_exist);
				else if("-100104".equals(code))
					Utils.showToast(ctx, R.string.sell_out_nexttime_early);
				else if("-100105".equals(code))
					Utils.showToast(ctx, R.string.not_in_sellTime);
				else if("-100107".equals(code))
					Utils.showToast(ctx, R.string.groupon_offline);
				else if("-120000".equals(code))
					Utils.showToast(ctx, retMsg);
				else
					Utils.showToast(ctx, R.string.get_payurl_fail);
				
				break;
			}
		}
	};
	
	/**
	 * Only ever re-enabled in this class, never disabled.
	 */
	private View mView_pay;//防抖动
	
	public PayWeb(Context ctx, String orderId, String grouponId, String uin, String skey, String fromGP,
			View mView_pay, Handler mainHandler) {
		this.ctx = ctx;
		this.orderId = orderId;
		this.grouponId = grouponId;
		this.fromGP = fromGP;
		this.mView_pay = mView_pay;
		
		this.uin = uin;
		this.skey = skey;
		
		this.mainHandler = mainHandler;
	}
	
	/**
	 * Sets only the title and url extras. url is null unless a fetch has succeeded.
	 */
	public void pay(Intent intent){
	    intent.putExtra("title", ctx.getResources().getString(R.string.pay_web));
		intent.putExtra("url", redirectUrl);
	}
	
	public void getPayUrlFromNet() {
		// Shown before the network check so that the NETWORK_ERROR path still has a dialog to
		// close.
		mProgress = BaseHelper.showProgress(ctx, null, ctx
				.getResources().getString(R.string.get_pay_url), false, true);
		if (Utils.checkNetwork(ctx)) {
			HttpHandler http = new DataHttpHandler(ctx, 3, 0, false, false);
			http.addPostParamete("clientId",
					ctx.getString(R.string.app_platform_id));
			http.addPostParamete("clientVer",
					ctx.getString(R.string.app_version_name));
			http.addPostParamete("version",
					ctx.getString(R.string.mapi_version));
			
			// Fields are joined unescaped, e.g. orderId=5&grouponId=7&fromGP=1&uin=100, then
			// encrypted with uin as the key and posted as cdata.
			StringBuffer cdata = new StringBuffer();
			cdata.append("orderId=").append(orderId)
					.append("&grouponId=").append(grouponId)
					.append("&fromGP=").append(fromGP)
					.append("&uin=").append(uin);
			
			http.addPostParamete("skey", skey);
			http.addPostParamete("cdata", SecurityUtil.encrypt(uin, cdata
	    			.toString(), false));
			
			http.setRequestUrl("https://mapi.shop.example/pay/wap_url");
			http.setHttpHandlerListener(new HttpHandlerStateListener() {
				
				@Override
				public void setHttpResponseState(HttpHandler http, int state) {
					
				}
			});
			
			http.setHttpListener(new HttpConnectionListener() {
				public void downloadEnd(HttpHandler http, Object data) {
					// A null result is split by rechecking connectivity: if the device is still
					// online, the failure counts as SERVER_ERROR.
					if (data == null) {
						if (Utils.checkNetwork(ctx))
							tenPayHandler.sendEmptyMessage(SERVER_ERROR);
						else
							tenPayHandler.sendEmptyMessage(NETWORK_ERROR);
					} else {
						
						try {
							JSONObject respObj = new JSONObject(data.toString());
							// All three keys are read before the code is checked, so a failure
							// reply that lacks retData throws and still ends as GET_PAYURL_FAIL.
							code = respObj.getString("retCode");
							retMsg = respObj.getString("retMsg");
							final String retData_enc = respObj.getString("retData");
							// Only "0" counts as success. retData is then decrypted with uin into
							// JSON that holds redirectUrl.
							if("0".equals(code)){
								JSONObject redirectObj = new JSONObject(SecurityUtil.desEncrypt(
										PayWeb.this.uin, retData_enc, false));
								redirectUrl =  redirectObj.getString("redirectUrl");
								mainHandler.sendEmptyMessage(GET_PAYURL_OK);
							}else{
								tenPayHandler.sendEmptyMessage(GET_PAYURL_FAIL);
							}
							
							
						} catch (JSONException e) {//服务器返回非法数据
							tenPayHandler
							.sendEmptyMessage(GET_PAYURL_FAIL);
						}

					}
				}
			});

			http.execute();
		} else {
			// Goes through the same handler as a failed request, so the dialog just shown gets
			// closed.
			tenPayHandler.sendEmptyMessage(NETWORK_ERROR);
		}
	}
	
	/**
	 * Success counterpart of tenPayHandler's UI restore, needed because the success path leaves
	 * the dialog open.
	 */
	public void getUrlOver() {
		closeProgress();
		mView_pay.setEnabled(true);
	}
	
	/**
	 * 关闭ProgressDialog
	 */
	void closeProgress() {
		// Dismiss errors are logged and swallowed. Nulling the field makes repeated calls no-ops.
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			System.out.println("+++++++++++++" + e.toString());
			e.printStackTrace();
		}
	}
}
