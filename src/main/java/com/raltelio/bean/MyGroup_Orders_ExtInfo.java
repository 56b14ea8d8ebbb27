package com.raltelio.bean;

import java.io.Serializable;

/**
 * 实物订单的收货信息
 */
public class MyGroup_Orders_ExtInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 收货人
	 */
	private String name;

	private String phone;

	private String address;

	/**
	 * 运单号，未发货时为空
	 */
	private String expressId;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getExpressId() {
		return expressId;
	}
}
