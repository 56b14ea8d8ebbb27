/*
 * Stand-in for the QQ open SDK's TencentOpenAPI: QQ's server can't be had here, so a request is only kept as
 * the pending one and answered by no one (only a test's own call on lastCallback answers it).
 */
package com.tencent.tauth;

import com.tencent.tauth.http.Callback;

public class TencentOpenAPI {

	/** 最近一次请求的回调，尚无人答复 */
	public static Callback lastCallback;

	public static void openid(String accessToken, Callback callback) {
		lastCallback = callback;
	}

	public static void userInfo(String accessToken, String appId, String openId, Callback callback) {
		lastCallback = callback;
	}
}
