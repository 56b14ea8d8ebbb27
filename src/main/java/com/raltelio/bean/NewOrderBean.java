package com.raltelio.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的团单(order/list)的一页
 */
public class NewOrderBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int totalCount;

	private ArrayList<MyGroup_New_Orders_Bean> orders;

	/**
	 * 订单所属团购，以grouponId为key
	 */
	private HashMap<String, MyGroup_New_Groupons_Bean> groupons;

	public int getTotalCount() {
		return totalCount;
	}

	public ArrayList<MyGroup_New_Orders_Bean> getOrders() {
		return orders;
	}

	public HashMap<String, MyGroup_New_Groupons_Bean> getGroupons() {
		return groupons;
	}
}
