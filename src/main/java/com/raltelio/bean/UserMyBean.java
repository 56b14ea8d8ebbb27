/*
 * Holds counts for a user page: ordersCount maps Integer keys to Integer counts, alongside coupon
 * and available counts. Unlike most beans here it is not Serializable, and its two int fields read
 * as 0 until set.
 */
package com.raltelio.bean;

import java.util.HashMap;

public class UserMyBean {
	private HashMap<Integer, Integer> ordersCount;
	private int cashCouponCount;
	private int availableCount;

	public HashMap<Integer, Integer> getOrdersCount() {
		return ordersCount;
	}

	public void setOrdersCount(HashMap<Integer, Integer> ordersCount) {
		this.ordersCount = ordersCount;
	}

	public int getCashCouponCount() {
		return cashCouponCount;
	}

	public void setCashCouponCount(int cashCouponCount) {
		this.cashCouponCount = cashCouponCount;
	}

	public int getAvailableCount() {
		return availableCount;
	}

	public void setAvailableCount(int availableCount) {
		this.availableCount = availableCount;
	}

}
