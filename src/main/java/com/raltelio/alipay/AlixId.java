/*
 * Defines two integer request codes as offsets from a shared zero base.
 */
package com.raltelio.alipay;

public final class AlixId {
	public static final int BASE_ID = 0x00;
	
	public static final int RQF_PAY = BASE_ID + 1;			//订单支付
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;            //检查支付服务是否安装

}
