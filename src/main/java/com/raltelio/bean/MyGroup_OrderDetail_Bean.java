/*
 * Carries what one order-detail view needs as a serializable value object. It holds scalar order
 * data (ids, counts, prices, times and flags), the deal the order came from as a nested
 * MyGroup_New_Groupons_Bean, merchant and extension info objects, and lists of verification tokens
 * and logistics entries. Accessors store and return references directly, with no copying,
 * validation or computed totals, so counts and prices must already agree when they are set.
 * Several names also appear on the nested groupon (grouponName, validTime, refundType,
 * resourceType and the image fields). The two copies are separate fields that nothing keeps in
 * step.
 */
package com.raltelio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyGroup_OrderDetail_Bean implements Serializable {

    /**
     * Default serialization also writes every non-null nested object and list element, so the
     * merchant, token, stock and extension types must be Serializable too, or writing throws
     * NotSerializableException.
     */
    private static final long serialVersionUID = -728738003211904712L;
    
    /**
     * 订单编号
     */
    private String orderId;
    
    /**
     * 团购劵id
     */
    private String orgDealId;
    
    /**
     * 团购id
     */
    private String grouponId;
    
    /**
     * 团购名称
     */
    private String grouponName;
    
    /**
     * 订单状态(10:新单;20:优惠券;35:在途)
     */
    private Integer state;
    
    /**
     * 订单数量
     */
    private Integer count;
    
    /**
     * 有效时间
     */
    private String validTime;
    
    /**
     * 支付时间
     */
    private String createTime;
    
    /**
     * 验证码可用数量
     */
    private Integer availableCount;
    
    /**
     * 验证码已够数量
     */
    private Integer usedCount;
    
    /**
     * 订单金额(美分)
     */
    private Integer totalPrice;
    
    /**
     * 0=已删除 默认无该字段就是没有删除
     */
    private Integer isUnpaid;
    
    /**
     * 团购劵单价
     */
    private Integer unitPrice;
    
    /**
     * 团购券使用现金券的张数
     */
    private Integer cashCouponDiscount;
    
    /**
     * 店铺是否支持开发票
     */
    private Integer discount;
    
    /**
     * 电话，非必填
     */
    private String mobile;
    
    
    /**
     * 0普通商户（订单详情末尾显示立即评价），1多店商户（订单详情末尾显示店铺查看）
     */
    private Integer resource;
    
    
    /**
     * 1单票，2双票
     */
    private Integer payAgentType;
    
    
    /**
     * 待定字段
     */
    private String token;
    
    /**
     * 活动名称|企业名称
     */
    private String awardName;
    
    /**
     * These image fields share their names with the image fields of MyGroup_New_Groupons_Bean but
     * hold their own values, set independently of the nested groupon.
     */
    private String img21;
    
    private String img53;
    
    private String img;
    
    /**
     * Distinct from commentTime declared below. Both are plain strings with no format enforced,
     * and each must be set on its own.
     */
    private String userCommentTime;
    
    public String getUserCommentTime() {
		return userCommentTime;
	}

	public void setUserCommentTime(String userCommentTime) {
		this.userCommentTime = userCommentTime;
	}

	/**
     * 从GP过来的
     */
    private Integer fromGP;
    
    /**
     * 退款张数
     */
    private Integer refundedCount;
    
    /**
     * 评论时间（一个月内不只看订单）
     */
    private String commentTime;
    
    /**
     * The deal behind this order is null until set, so callers must check it before reading deal
     * attributes through it.
     */
    private MyGroup_New_Groupons_Bean groupon;
    
    /**
     * This single String is a separate field from the stocks list declared below; setting one
     * leaves the other unchanged.
     */
    private String stock;

    /**
     * 运费
     */
    private Integer postage;
    
    private String speTips;
    
    /**
     * This is the order's own refund setting, independent of groupon.refundType; neither is copied
     * into the other.
     */
    private Integer refundType;
    
    /**
     * 商户信息
     */
    private MyGroup_OrderDetail_MercInfo mercInfo;
    
    /**
     * 验证码数组
     */
    private ArrayList<MyGroup_OrderDetail_Tokens> tokens;
    
    /**
     * 物流信息
     */
    private ArrayList<MyGroup_OrderDetail_Stocks> stocks;
    
    /**
     * 美餐扩展订单信息
     */
    private MyGroup_Orders_ExtInfo extInfo;
    
    /**
     * Independent of both resource and groupon.resourceType, each stored only as set.
     */
    private Integer resourceType;
    
    /**
     * 订单状态
     */
    private String status;
    
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrgDealId() {
        return orgDealId;
    }

    public void setOrgDealId(String orgDealId) {
        this.orgDealId = orgDealId;
    }

    public String getGrouponId() {
        return grouponId;
    }

    public void setGrouponId(String gouponId) {
        this.grouponId = gouponId;
    }

    public String getGrouponName() {
        return grouponName;
    }

    public void setGrouponName(String grouponName) {
        this.grouponName = grouponName;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    /**
     * count, usedCount, availableCount and refundedCount are not checked against each other; for
     * example, count 3 with usedCount 5 is accepted as given.
     */
    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getValidTime() {
        return validTime;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Integer getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Integer unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Integer getDiscount() {
        return discount;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    /**
     * Returns the stored list itself, so adding to or clearing it changes this bean. It returns
     * null if the list was never set.
     */
    public ArrayList<MyGroup_OrderDetail_Tokens> getTokens() {
        return tokens;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
     * that list show through this bean.
     */
    public void setTokens(ArrayList<MyGroup_OrderDetail_Tokens> tokens) {
        this.tokens = tokens;
    }

    /**
     * Like getTokens, returns the live stored list (or null), so changes to it affect this bean.
     */
    public ArrayList<MyGroup_OrderDetail_Stocks> getStocks() {
        return stocks;
    }

    public void setStocks(ArrayList<MyGroup_OrderDetail_Stocks> stocks) {
        this.stocks = stocks;
    }

    /**
     * Stored apart from totalPrice; nothing here adds postage into the total or subtracts it out.
     */
    public Integer getPostage() {
        return postage;
    }

    public void setPostage(Integer postage) {
        this.postage = postage;
    }

    public MyGroup_OrderDetail_MercInfo getMercInfo() {
        return mercInfo;
    }

    public void setMercInfo(MyGroup_OrderDetail_MercInfo mercInfo) {
        this.mercInfo = mercInfo;
    }

    public Integer getResourceType() {
        return resourceType;
    }

    public void setResourceType(Integer resourceType) {
        this.resourceType = resourceType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(Integer usedCount) {
        this.usedCount = usedCount;
    }

    public Integer getAvailableCount() {
        return availableCount;
    }

    public void setAvailableCount(Integer availableCount) {
        this.availableCount = availableCount;
    }

    public MyGroup_Orders_ExtInfo getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(MyGroup_Orders_ExtInfo extInfo) {
        this.extInfo = extInfo;
    }

    public Integer getCashCouponDiscount() {
        return cashCouponDiscount;
    }

    public void setCashCouponDiscount(Integer cashCouponDiscount) {
        this.cashCouponDiscount = cashCouponDiscount;
    }

    /**
     * Not derived from other fields: with unitPrice 500 and count 2, totalPrice still returns only
     * what setTotalPrice last stored, or null.
     */
    public Integer getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Integer totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getSpeTips() {
        return speTips;
    }

    public void setSpeTips(String speTips) {
        this.speTips = speTips;
    }

    public Integer getRefundType() {
        return refundType;
    }

    public void setRefundType(Integer refundType) {
        this.refundType = refundType;
    }

    public String getImg21() {
        return img21;
    }

    public void setImg21(String img21) {
        this.img21 = img21;
    }

    public String getImg53() {
        return img53;
    }

    public void setImg53(String img53) {
        this.img53 = img53;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
    
    /**
     * Null when the field was never set, which by its convention means not deleted. Check for null
     * before comparing with 0, since unboxing a null Integer throws NullPointerException.
     */
    public Integer getIsUnpaid() {
        return isUnpaid;
    }

    public void setIsUnpaid(Integer isUnpaid) {
        this.isUnpaid = isUnpaid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getResource() {
        return resource;
    }

    public void setResource(Integer resource) {
        this.resource = resource;
    }

    public Integer getPayAgentType() {
        return payAgentType;
    }

    public void setPayAgentType(Integer payAgentType) {
        this.payAgentType = payAgentType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAwardName() {
        return awardName;
    }

    public void setAwardName(String awardName) {
        this.awardName = awardName;
    }

    public Integer getFromGP() {
        return fromGP;
    }

    public void setFromGP(Integer fromGP) {
        this.fromGP = fromGP;
    }

    public Integer getRefundedCount() {
        return refundedCount;
    }

    public void setRefundedCount(Integer refundedCount) {
        this.refundedCount = refundedCount;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    /**
     * Returns the nested bean by reference, so setters called on it change the deal data held by
     * this order.
     */
    public MyGroup_New_Groupons_Bean getGroupon() {
		return groupon;
	}

	public void setGroupon(MyGroup_New_Groupons_Bean groupon) {
		this.groupon = groupon;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}
    
	
    
}
