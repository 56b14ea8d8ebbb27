/* Stand-in for the QQ open SDK's http.Callback: the answer to a TencentOpenAPI request. */
package com.tencent.tauth.http;

public interface Callback {

	void onSuccess(Object obj);

	void onFail(int ret, String msg);

	void onCancel(int flag);
}
