package com.raltelio.bean;

/**
 * 团购详情中最近的商户(DetailBean.memcInfo)：店铺信息加经纬信息
 */
public class MercInfo extends ShopBean {

	private static final long serialVersionUID = 1L;

	private double longitude;

	private double latitude;

	/**
	 * 距离当前点的距离
	 */
	private double dist;

	private int actualCityId;

	/**
	 * 1.代表这是距离所在地点最近团购店铺的点
	 */
	private int isNearest;

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getDist() {
		return dist;
	}

	public int getActualCityId() {
		return actualCityId;
	}

	public int getIsNearest() {
		return isNearest;
	}
}
