/* Stand-in for the WeChat SDK's PayResp: the answer to a pay request; returnKey is the pay result page's URL. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String returnKey;
}
