package com.raltelio.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alipay.android.app.sdk.AliPay;
import com.raltelio.R;
import com.raltelio.alipay.AlixId;
import com.raltelio.alipay.BaseHelper;
import com.raltelio.data.Config;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝客户端支付：向服务器取商户支付信息，组织订单信息交给支付宝客户端，结果发回调用者的Handler
 */
public class AlixPay {
	/** 发给调用者的消息 */
	private static final int GET_SELLERINFO_OK = 10;
	private static final int GET_SELLERINFO_FAIL = 11;
	private static final int ALIPAY_CLINET_SUCCESS = 12;
	private static final int ALIPAY_CLINET_FAIL = 13;

	private Context ctx;
	private String grouponId;
	private String orderId;
	private String subject;
	private String totalFee;
	private String fromGP;
	private View mView_pay;// 防抖动
	private Handler mainHandler;
	private ProgressDialog mProgress = null;
	/** 商户支付信息 */
	private JSONObject sellerInfo;

	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_SELLERINFO_OK) {
				sellerInfo = (JSONObject) msg.obj;
				if (sellerInfo == null) {
					getSellerInfoOver();
					mainHandler.sendEmptyMessage(GET_SELLERINFO_FAIL);
				} else {
					mainHandler.sendEmptyMessage(GET_SELLERINFO_OK);
				}
				return;
			}
			getSellerInfoOver();
			String status = resultStatus((String) msg.obj);
			if ("9000".equals(status)) {
				mainHandler.sendEmptyMessage(ALIPAY_CLINET_SUCCESS);
			} else {
				int tip = ctx.getResources().getIdentifier("alipay_" + status, "string", ctx.getPackageName());
				if (tip != 0) {
					Utils.showToast(ctx, tip);
				}
				mainHandler.sendEmptyMessage(ALIPAY_CLINET_FAIL);
			}
		}
	};

	public AlixPay(Context ctx, String grouponId, String orderId, String subject, String totalFee, String fromGP,
			View mView_pay, Handler mainHandler) {
		this.ctx = ctx;
		this.grouponId = grouponId;
		this.orderId = orderId;
		this.subject = subject;
		this.totalFee = totalFee;
		this.fromGP = fromGP;
		this.mView_pay = mView_pay;
		this.mainHandler = mainHandler;
	}

	/** 向服务器取商户支付信息，成功发 GET_SELLERINFO_OK，失败发 GET_SELLERINFO_FAIL */
	public void getInfoFromNet() {
		mView_pay.setEnabled(false);
		mProgress = BaseHelper.showProgress(ctx, null, ctx.getString(R.string.get_seller_pay_info), false, true);
		getSellerInfo(ctx, orderId, grouponId, fromGP, "3", payHandler.obtainMessage(GET_SELLERINFO_OK));
	}

	/** 交给支付宝客户端支付 */
	public void pay() {
		closeProgress();
		mProgress = BaseHelper.showProgress(ctx, null, ctx.getString(R.string.paying), false, true);
		final String orderInfo = "partner=\"" + sellerInfo.optString("partner") + "\"&seller=\""
				+ sellerInfo.optString("seller") + "\"&out_trade_no=\"" + orderId + "\"&subject=\"" + subject
				+ "\"&body=\"" + subject + "\"&total_fee=\"" + totalFee + "\"&notify_url=\""
				+ sellerInfo.optString("notifyUrl") + "\"";
		new Thread() {
			@Override
			public void run() {
				String result = new AliPay(ctx).pay(orderInfo);
				payHandler.sendMessage(payHandler.obtainMessage(AlixId.RQF_PAY, result));
			}
		}.start();
	}

	public void getSellerInfoOver() {
		closeProgress();
		mView_pay.setEnabled(true);
	}

	/** resultStatus={9000};memo={...};result={...} 中的 9000 */
	private static String resultStatus(String result) {
		int start = result.indexOf("resultStatus={") + "resultStatus={".length();
		return result.substring(start, result.indexOf("}", start));
	}

	void closeProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	/**
	 * 向服务器取订单的商户支付信息（payAgentType 3 支付宝，4 微信），以 msg.obj 发回（失败时为 null）
	 */
	static void getSellerInfo(final Context ctx, String orderId, String grouponId, String fromGP,
			String payAgentType, final Message msg) {
		if (!Utils.checkNetwork(ctx)) {
			msg.sendToTarget();
			return;
		}
		final String uin = Config.getStringPreferences(ctx, "uin");
		HttpHandler http = new DataHttpHandler(ctx, 3, 0, false, false);
		http.addPostParamete("clientId", ctx.getString(R.string.app_platform_id));
		http.addPostParamete("clientVer", ctx.getString(R.string.app_version_name));
		http.addPostParamete("version", ctx.getString(R.string.mapi_version));
		StringBuffer cdata = new StringBuffer();
		cdata.append("orderId=").append(orderId).append("&grouponId=").append(grouponId).append("&fromGP=")
				.append(fromGP).append("&payAgentType=").append(payAgentType).append("&uin=").append(uin);
		http.addPostParamete("skey", Config.getStringPreferences(ctx, "skey"));
		http.addPostParamete("cdata", SecurityUtil.encrypt(uin, cdata.toString(), false));
		http.setRequestUrl("https://mapi.shop.example/pay/seller_info");
		http.setHttpListener(new HttpConnectionListener() {
			public void downloadEnd(HttpHandler http, Object data) {
				try {
					JSONObject respObj = data == null ? null : new JSONObject(data.toString());
					if (respObj != null && "0".equals(respObj.getString("retCode"))) {
						msg.obj = new JSONObject(SecurityUtil.desEncrypt(uin, respObj.getString("retData"), false));
					}
				} catch (JSONException e) {// 服务器返回非法数据
				}
				msg.sendToTarget();
			}
		});
		http.execute();
	}
}
