package com.raltelio.bean;

import java.io.Serializable;

/**
 * 搜索/附近接口(groupon/search)返回的团购列表项
 */
public class SearchDealBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String grouponId;

	private String grouponName;

	/**
	 * 团购名后加标签文字
	 */
	private String grouponNameTip;

	/**
	 * 图片地址前缀，后接尺寸
	 */
	private String img;

	private Integer categoryId;

	/**
	 * 原价、现价(分)
	 */
	private Integer originalPrice;

	private Integer presentPrice;

	private Integer discount;

	/**
	 * 已售数量，未知时为空
	 */
	private Integer totalSellCount;

	/**
	 * 最低成团人数
	 */
	private int lowerLimit;

	/**
	 * 距离(米)
	 */
	private Double dist;

	public String getGrouponId() {
		return grouponId;
	}

	public String getGrouponName() {
		return grouponName;
	}

	public String getGrouponNameTip() {
		return grouponNameTip;
	}

	public String getImg() {
		return img;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public Integer getOriginalPrice() {
		return originalPrice;
	}

	public Integer getPresentPrice() {
		return presentPrice;
	}

	public Integer getDiscount() {
		return discount;
	}

	public Integer getTotalSellCount() {
		return totalSellCount;
	}

	public int getLowerLimit() {
		return lowerLimit;
	}

	public Double getDist() {
		return dist;
	}
}
