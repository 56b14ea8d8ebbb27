/*
 * Holds the display and status attributes of one groupon or coupon deal as a plain serializable
 * value object. Every field is a nullable wrapper or String that callers set and read through a
 * matching accessor, with no validation, defaults or derived values. The coded flags (sale state,
 * verification mode, refund setting, expiry warning, coupon-versus-groupon) mean only what their
 * field notes say, and callers must check each for null before unboxing. An order detail keeps one
 * instance of it, so the deal is written out with that order when the order is serialized.
 */
package com.raltelio.bean;

import java.io.Serializable;

public class MyGroup_New_Groupons_Bean implements Serializable{

	/**
	 * Fixed explicitly so that data serialized earlier still deserializes after the class changes;
	 * changing this value makes reading such data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 6663048270359794306L;
	
	/**
	 * 团购名称
	 */
	private String grouponName;
	
	/**
	 * 团购名后加标签文字
	 */
	private String grouponNameTip;
	
	/**
	 * The price is an Integer with no unit recorded here. It is null when never set, so unboxing
	 * it into an int throws NullPointerException.
	 */
	private Integer originalPrice;
	
	/**
	 * 有效时间
	 */
	private String validTime;
	
	/**
	 * 截止时间
	 */
	private String endTime;
	
	/**
	 * tokenType, isOffline, isValid and isExpired are integer flags whose values are not defined
	 * in this class; the bean stores whatever it is given.
	 */
	private Integer tokenType;
	
	private Integer isOffline;
	
	private Integer isValid;
	
	private Integer isExpired;
	
	/**
	 * 是否售罄。0：在售；1：售罄
	 */
	private Integer isSoldOut;
	
	/**
	 * 团购图片。100x79
	 */
	private String img;
	
	/**
	 * 团购图片。100x100
	 */
	private String img21;
	
	/**
	 * 团购图片。160x190
	 */
	private String img32;
	
	/**
	 * 团购图片。320x212
	 */
	private String img53;
	
	/**
	 * 是否支持多买
	 */
	private Integer importMulti;
	
	/**
	 * 验证方式
	 * 1、二维码
	 * 2、密码
	 */
	private Integer tokenVerifyType;
	
	/**
	 * 详情
	 */
	private String couponWebUrl;
	
	/**
	 * 资源类型：优惠券或团购券
	 */
	private Integer resourceType;
	
	/**
	 * 是否为团购
	 * 0：优惠券
	 * 1：团购券
	 * 2：仅标识为拼团
	 */
	private Integer isGroup;
	
	/**
	 * 过期退款设置。0：过期退款；1：不支持过期退款
	 */
	private Integer refundType;
	
	/**
	 * 即将过期。0：即将过期；1：未即将过期
	 */
	private Integer expiring;
	
	/**
	 * 1:已导入验证码
	 */
	private Integer isImportedToken;
	
	/**
	 * 接入类型
	 */
	private String resourceId;
	
	/**
	 * QQVIP打7折专享
	 */
	private Integer isQQVIPDiscount;
	
	/**
	 * QQVIP独享
	 */
	private Integer isQQVIPExclusive;
	
	/**
	 * QQ空间VIP独享
	 */
	private Integer isQZONEVIPExclusive;
	
	/**
	 * The four image fields are independent of each other: a null img53 does not fall back to
	 * img32, img21 or img.
	 */
	public String getImg53() {
		return img53;
	}

	public void setImg53(String img53) {
		this.img53 = img53;
	}

	/**
	 * Returns the raw flag; a null result is distinct from 0 (on sale) and must be handled
	 * separately by callers.
	 */
	public Integer getIsSoldOut() {
		return isSoldOut;
	}

	public void setIsSoldOut(Integer isSoldOut) {
		this.isSoldOut = isSoldOut;
	}

	public String getGrouponName() {
		return grouponName;
	}

	public void setGrouponName(String grouponName) {
		this.grouponName = grouponName;
	}

	public String getGrouponNameTip() {
		return grouponNameTip;
	}

	public void setGrouponNmaeTip(String grouponNameTip) {
		this.grouponNameTip = grouponNameTip;
	}

	public Integer getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(Integer originalPrice) {
		this.originalPrice = originalPrice;
	}

	/**
	 * validTime and endTime are kept exactly as the strings given; nothing here parses them or
	 * checks that one comes before the other.
	 */
	public String getValidTime() {
		return validTime;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public Integer getTokenType() {
		return tokenType;
	}

	public void setTokenType(Integer tokenType) {
		this.tokenType = tokenType;
	}

	public Integer getIsOffline() {
		return isOffline;
	}

	public void setIsOffline(Integer isOffline) {
		this.isOffline = isOffline;
	}

	public Integer getIsValid() {
		return isValid;
	}

	public void setIsValid(Integer isValid) {
		this.isValid = isValid;
	}

	public Integer getIsExpired() {
		return isExpired;
	}

	public void setIsExpired(Integer isExpired) {
		this.isExpired = isExpired;
	}

	public String getImg21() {
		return img21;
	}

	public void setImg21(String img21) {
		this.img21 = img21;
	}

	public String getImg32() {
		return img32;
	}

	public void setImg32(String img32) {
		this.img32 = img32;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * Value 2 is a third case beyond the coupon and groupon types, so code branching on this must
	 * not treat it as a boolean.
	 */
	public Integer getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(Integer isGroup) {
		this.isGroup = isGroup;
	}

	

	/**
	 * The sense is inverted compared with isSoldOut: here 0 marks the flagged state (expiring
	 * soon) and 1 the normal one, while for isSoldOut 1 is the flagged state.
	 */
	public Integer getExpiring() {
		return expiring;
	}

	public void setExpiring(Integer expiring) {
		this.expiring = expiring;
	}

	

	public Integer getRefundType() {
		return refundType;
	}

	public void setRefundType(Integer refundType) {
		this.refundType = refundType;
	}

	public Integer getImportMulti() {
		return importMulti;
	}

	public void setImportMulti(Integer importMulti) {
		this.importMulti = importMulti;
	}

	public Integer getTokenVerifyType() {
		return tokenVerifyType;
	}

	public void setTokenVerifyType(Integer tokenVerifyType) {
		this.tokenVerifyType = tokenVerifyType;
	}

	public String getCouponWebUrl() {
		return couponWebUrl;
	}

	public void setCouponWebUrl(String couponWebUrl) {
		this.couponWebUrl = couponWebUrl;
	}

	public Integer getResourceType() {
		return resourceType;
	}

	public void setResourceType(Integer resourceType) {
		this.resourceType = resourceType;
	}

	public Integer getIsImportedToken() {
		return isImportedToken;
	}

	public void setIsImportedToken(Integer isImportedToken) {
		this.isImportedToken = isImportedToken;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * The three VIP flags are stored independently, and nothing stops more than one of them being
	 * set at once.
	 */
	public Integer getIsQQVIPDiscount() {
		return isQQVIPDiscount;
	}

	public void setIsQQVIPDiscount(Integer isQQVIPDiscount) {
		this.isQQVIPDiscount = isQQVIPDiscount;
	}

	public Integer getIsQQVIPExclusive() {
		return isQQVIPExclusive;
	}

	public void setIsQQVIPExclusive(Integer isQQVIPExclusive) {
		this.isQQVIPExclusive = isQQVIPExclusive;
	}

	public Integer getIsQZONEVIPExclusive() {
		return isQZONEVIPExclusive;
	}

	public void setIsQZONEVIPExclusive(Integer isQZONEVIPExclusive) {
		this.isQZONEVIPExclusive = isQZONEVIPExclusive;
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		// Returns the same constant that Java serialization uses for every instance of this class.
		return serialVersionUID;
	}
	
}
