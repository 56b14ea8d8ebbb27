package com.raltelio.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我购买的团单记录(orderhistory/list)的一页
 */
public class OldOrderBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int totalCount;

	private ArrayList<MyGroup_Old_Orders_Bean> orders;

	public int getTotalCount() {
		return totalCount;
	}

	public ArrayList<MyGroup_Old_Orders_Bean> getOrders() {
		return orders;
	}
}
