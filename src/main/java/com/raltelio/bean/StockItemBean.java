package com.raltelio.bean;

import java.io.Serializable;

/**
 * 多属性团购的一个库存项
 */
public class StockItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String stockId;

	/**
	 * 剩余数量
	 */
	private int remainCount;

	/**
	 * 该库存的属性值，没有的为""
	 */
	private String property1;

	private String property2;

	private String property3;

	private String property4;

	private String property5;

	public String getStockId() {
		return stockId;
	}

	public int getRemainCount() {
		return remainCount;
	}

	public String getProperty1() {
		return property1;
	}

	public String getProperty2() {
		return property2;
	}

	public String getProperty3() {
		return property3;
	}

	public String getProperty4() {
		return property4;
	}

	public String getProperty5() {
		return property5;
	}
}
