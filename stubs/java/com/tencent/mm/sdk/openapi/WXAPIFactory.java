/*
 * Stand-in for the WeChat SDK's WXAPIFactory and its IWXAPI: WeChat can't be had here, so a request sent (a
 * share or a payment) is only kept as lastReq and nothing comes back by itself. handleIntent answers an Intent
 * that carries the pay result as the extra "returnKey" (the pay result page; a test's own call puts it there)
 * with a PayResp, and ignores any other Intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	/** 最近送往微信的请求 */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("returnKey")) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.returnKey = intent.getStringExtra("returnKey");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
