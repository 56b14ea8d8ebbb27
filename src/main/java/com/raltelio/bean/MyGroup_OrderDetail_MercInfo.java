package com.raltelio.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商户信息
 */
public class MyGroup_OrderDetail_MercInfo implements Serializable {

	private static final long serialVersionUID = -5437122253940769237L;
	
	/**
	 * 商户名
	 */
	private String mercName;
	
	/**
	 * 商户信息
	 */
	private ArrayList<MyGroup_OrderDetail_Shops> shops;
	
	/**
	 * @return the mercName
	 */
	public String getMercName() {
		return mercName;
	}

	/**
	 * @param mercName the mercName to set
	 */
	public void setMercName(String mercName) {
		this.mercName = mercName;
	}

	/**
	 * @return the shops
	 */
	public ArrayList<MyGroup_OrderDetail_Shops> getShops() {
		return shops;
	}

	/**
	 * @param shops the shops to set
	 */
	public void setShops(ArrayList<MyGroup_OrderDetail_Shops> shops) {
		this.shops = shops;
	}
	
}
