/* Stand-in for the QQ open SDK's bean.UserInfo: the QQ user's profile (its nick name). */
package com.tencent.tauth.bean;

public class UserInfo {

	private final String nickName;

	public UserInfo(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return nickName;
	}
}
