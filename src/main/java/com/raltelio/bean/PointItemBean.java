package com.raltelio.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 地图上的一个店铺点位(points的值)
 */
public class PointItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 距离(米，整数)
	 */
	private String dist;

	/**
	 * 该点位下的团购
	 */
	private List<MapPointsGroupItemBean> groupons;

	public String getDist() {
		return dist;
	}

	public List<MapPointsGroupItemBean> getGroupons() {
		return groupons;
	}
}
