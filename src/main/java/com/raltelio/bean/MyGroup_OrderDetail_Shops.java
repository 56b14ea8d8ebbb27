package com.raltelio.bean;

/**
 * 订单详情中商户下的店铺
 */
public class MyGroup_OrderDetail_Shops extends ShopBean {

	private static final long serialVersionUID = 1L;
}
