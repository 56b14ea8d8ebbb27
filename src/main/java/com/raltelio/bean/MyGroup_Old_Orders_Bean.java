package com.raltelio.bean;

import java.io.Serializable;

/**
 * 旧订单列表项
 */
public class MyGroup_Old_Orders_Bean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderId;

	/**
	 * 订单类型，打开详情时作为type传回
	 */
	private int orderType;

	private String grouponNameTip;

	/**
	 * 数量，直接显示
	 */
	private String count;

	private String img;

	private String img53;

	/**
	 * 单价、总价(分)
	 */
	private String unitPrice;

	private String totalPrice;

	public String getOrderId() {
		return orderId;
	}

	public int getOrderType() {
		return orderType;
	}

	public String getGrouponNameTip() {
		return grouponNameTip;
	}

	public String getCount() {
		return count;
	}

	public String getImg() {
		return img;
	}

	public String getImg53() {
		return img53;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public String getTotalPrice() {
		return totalPrice;
	}
}
