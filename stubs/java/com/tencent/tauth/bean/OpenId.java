/* Stand-in for the QQ open SDK's bean.OpenId: the QQ user's open id. */
package com.tencent.tauth.bean;

public class OpenId {

	private final String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
