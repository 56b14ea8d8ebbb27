/*
 * Holds the deal details for an order-submission screen: prices, the groupon identity and name,
 * purchase limits, postage rules, several image strings, and sell and refund type codes. It is a
 * serializable bean with a getter and setter per field and no logic. Every numeric field is a
 * boxed Integer that stays null until set, so unboxing one into an int without a null check throws
 * NullPointerException.
 */
package com.raltelio.bean;

import java.io.Serializable;

public class OrderSubmitDealBean implements Serializable {
    /**
     * Fixed stream version for Java serialization, returned as well by getSerialversionuid.
     * Changing it makes previously serialized instances fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 628498661579806246L;

    private String grouponNameTip;
    /**
     * Both prices are Integers, so a missing price reads as null rather than zero. Compare them
     * with equals, not ==, because boxed values outside the small-integer cache are distinct
     * objects.
     */
    private Integer originalPrice;
    private Integer presentPrice;
    private Integer conditionId;
    private Integer grouponId;
    private String grouponName;
    /**
     * Unlike the prices, the discount is kept as a String, and nothing in this class computes it
     * from originalPrice and presentPrice.
     */
    private String discount;
    /**
     * The four limit fields are stored independently, and nothing here checks that
     * singleLimitAtLeast, singleLimit and totalLimit are consistent with one another.
     */
    private Integer lowerLimit;// 下限
    private Integer totalLimit;// 限购总数
    private Integer singleLimit;// 单笔限购数量
    private Integer singleLimitAtLeast;// 单笔最低限购
    private Integer totalSellCount;
    private Integer resourceType;// 类型
    /**
     * postage and postageFreeNum are separate values; any free-postage decision based on them is
     * made by callers, not by this bean.
     */
    private Integer postage;//邮费
    private Integer postageFreeNum;//一次购买该商品多少件以上免邮
    /**
     * The four image fields are plain strings with no relation between them enforced.
     */
    private String img21;
    private String img32;
    private String img;
    private String img53;
    /**
     * sellType and refundType are bare integer codes with no constants or validation in this
     * class.
     */
    private Integer sellType;
    private Integer refundType;

    public Integer getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(Integer originalPrice) {
        this.originalPrice = originalPrice;
    }

    public Integer getPresentPrice() {
        return presentPrice;
    }

    public void setPresentPrice(Integer presentPrice) {
        this.presentPrice = presentPrice;
    }

    public Integer getConditionId() {
        return conditionId;
    }

    public void setConditionId(Integer conditionId) {
        this.conditionId = conditionId;
    }

    public Integer getGrouponId() {
        return grouponId;
    }

    public void setGrouponId(Integer grouponId) {
        this.grouponId = grouponId;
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

    public void setGrouponNameTip(String grouponNameTip) {
        this.grouponNameTip = grouponNameTip;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public Integer getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(Integer lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public Integer getTotalLimit() {
        return totalLimit;
    }

    public void setTotalLimit(Integer totalLimit) {
        this.totalLimit = totalLimit;
    }

    public Integer getSingleLimit() {
        return singleLimit;
    }

    public void setSingleLimit(Integer singleLimit) {
        this.singleLimit = singleLimit;
    }

    public Integer getSingleLimitAtLeast() {
        return singleLimitAtLeast;
    }

    public void setSingleLimitAtLeast(Integer singleLimitAtLeast) {
        this.singleLimitAtLeast = singleLimitAtLeast;
    }

    public Integer getTotalSellCount() {
        return totalSellCount;
    }

    public void setTotalSellCount(Integer totalSellCount) {
        this.totalSellCount = totalSellCount;
    }

    public Integer getResourceType() {
        return resourceType;
    }

    public void setResourceType(Integer resourceType) {
        this.resourceType = resourceType;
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

    public Integer getPostage() {
        return postage;
    }

    public void setPostage(Integer postage) {
        this.postage = postage;
    }

    public Integer getPostageFreeNum() {
        return postageFreeNum;
    }

    public void setPostageFreeNum(Integer postageFreeNum) {
        this.postageFreeNum = postageFreeNum;
    }

    public Integer getSellType() {
        return sellType;
    }

    public void setSellType(Integer sellType) {
        this.sellType = sellType;
    }

    public Integer getRefundType() {
        return refundType;
    }

    public void setRefundType(Integer refundType) {
        this.refundType = refundType;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getImg53() {
        return img53;
    }

    public void setImg53(String img53) {
        this.img53 = img53;
    }
}
