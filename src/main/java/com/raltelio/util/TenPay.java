package com.raltelio.util;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.raltelio.R;
import com.raltelio.alipay.BaseHelper;
import com.raltelio.data.Global;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付：向服务器取预支付信息，交给微信；支付结果由 WXPayEntryActivity 以广播 com.raltelio.tenpay.WXpay 发回
 */
public class TenPay {
	public static final String appId = Global.WX_APP_ID;
	private static final String ACTION_WXPAY = "com.raltelio.tenpay.WXpay";

	private Context ctx;
	private String orderId;
	private String grouponId;
	private String fromGP;
	private View mView_pay;// 防抖动
	private boolean showProgress;
	private Handler mainHandler;
	private ProgressDialog mProgress = null;
	/** 预支付信息 */
	private JSONObject payInfo;

	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			payInfo = (JSONObject) msg.obj;
			mainHandler.sendEmptyMessage(payInfo == null ? R.string.get_seller_pay_info_fail
					: R.string.get_seller_pay_info_success);
		}
	};

	/** 微信支付的结果 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ctx.unregisterReceiver(this);
			getSellerInfoOver();
			mainHandler.sendEmptyMessage(intent.getBooleanExtra("successOrNot", false) ? R.string.tenpay_wxpay_success
					: R.string.tenpay_wxpay_fail);
		}
	};

	public TenPay(Context ctx, String orderId, String grouponId, String fromGP, View mView_pay, boolean showProgress,
			Handler mainHandler) {
		this.ctx = ctx;
		this.orderId = orderId;
		this.grouponId = grouponId;
		this.fromGP = fromGP;
		this.mView_pay = mView_pay;
		this.showProgress = showProgress;
		this.mainHandler = mainHandler;
	}

	/** 向服务器取预支付信息，结果发 get_seller_pay_info_success 或 get_seller_pay_info_fail */
	public void getPayInfo() {
		mView_pay.setEnabled(false);
		if (showProgress) {
			mProgress = BaseHelper.showProgress(ctx, null, ctx.getString(R.string.get_seller_pay_info), false, true);
		}
		AlixPay.getSellerInfo(ctx, orderId, grouponId, fromGP, "4", infoHandler.obtainMessage());
	}

	/** 交给微信支付，等待 WXPayEntryActivity 的广播 */
	public void WXpay() {
		closeProgress();
		ctx.registerReceiver(resultReceiver, new IntentFilter(ACTION_WXPAY));
		IWXAPI api = WXAPIFactory.createWXAPI(ctx, appId);
		api.registerApp(appId);
		PayReq req = new PayReq();
		req.appId = payInfo.optString("appId");
		req.partnerId = payInfo.optString("partnerId");
		req.prepayId = payInfo.optString("prepayId");
		req.nonceStr = payInfo.optString("nonceStr");
		req.timeStamp = payInfo.optString("timeStamp");
		req.packageValue = payInfo.optString("packageValue");
		req.sign = payInfo.optString("sign");
		api.sendReq(req);
	}

	public void getSellerInfoOver() {
		closeProgress();
		mView_pay.setEnabled(true);
	}

	void closeProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}
}
