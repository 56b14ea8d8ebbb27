/*
 * Holds the full detail of one deal as a serializable bean, with a getter and setter for each
 * field. Ids, prices, times and counts are numeric longs or ints here, while DealBean keeps the
 * same-named fields as strings, so converting between the two beans means parsing or formatting
 * each value. Text fields carry names, merchant name, detail and description strings, and several
 * image strings. DetailBean holds one instance as its result.
 */
package com.raltelio.bean;

import java.io.Serializable;

public class DetailInfo implements Serializable {

    /**
     * Serialization version constant; changing it rejects instances serialized with the old value.
     */
    private static final long serialVersionUID = 923384182082187698L;

    private long              grouponId;
    private String            grouponName;
    private String            grouponNameTip;
    private String            grouponMainName;
    /**
     * Prices are longs, so they hold no fraction; this class fixes no unit, and nothing here
     * relates presentPrice to originalPrice.
     */
    private long              originalPrice;
    private long              presentPrice;
    /**
     * Discount is an int, unlike DealBean where it is a string; it stays 0 when never set.
     */
    private int               discount;
    /**
     * The five time fields are longs with no unit or epoch fixed here; nothing orders beginTime
     * before endTime or sellBeginTime before sellEndTime.
     */
    private long              beginTime;
    private long              endTime;
    private long              okTime;
    private long              sellBeginTime;
    private long              sellEndTime;
    /**
     * lowerLimit is an int, while totalLimit and singleLimit are longs; assigning a long limit to
     * an int needs a cast and overflows past 2147483647.
     */
    private int               lowerLimit;
    private long              totalLimit;
    private long              singleLimit;
    private long              totalSellCount;
    /**
     * Type codes such as resourceType, refundType, sellType and conditionId are plain ints whose
     * values this bean does not interpret.
     */
    private int               resourceType;
    private String            supplierSubClass;
    private String            mercName;
    /**
     * Detail and description strings are stored as given; the bean neither trims nor escapes them.
     */
    private String            grouponDetails;
    private String            grouponWapTitle;
    private String            wapDesc;
    private int               refundType;
    private String            speTips;
    private int               sellType;
    private int               conditionId;
    private String            img21;
    private String            img32;
    private String            img;
    /**
     * Sold-out flag as an int, defaulting to 0; as in DealBean, the bean leaves its meaning to
     * callers.
     */
    private int               isSoldOut;
    private String            img53;

    /**
     * Returns the id as a long; DealBean.getGrouponId returns a string, so an equality check
     * between the two needs a conversion, e.g. "42" parsed to 42L.
     */
    public long getGrouponId() {
        return grouponId;
    }

    public void setGrouponId(long grouponId) {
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

    public String getGrouponMainName() {
        return grouponMainName;
    }

    public void setGrouponMainName(String grouponMainName) {
        this.grouponMainName = grouponMainName;
    }

    public long getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(long originalPrice) {
        this.originalPrice = originalPrice;
    }

    public long getPresentPrice() {
        return presentPrice;
    }

    public void setPresentPrice(long presentPrice) {
        this.presentPrice = presentPrice;
    }

    /**
     * Returns the int discount; with the field never set this yields 0, which looks the same as an
     * explicit zero discount.
     */
    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getOkTime() {
        return okTime;
    }

    public void setOkTime(long okTime) {
        this.okTime = okTime;
    }

    public int getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(int lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public long getTotalLimit() {
        return totalLimit;
    }

    public void setTotalLimit(long totalLimit) {
        this.totalLimit = totalLimit;
    }

    public long getSingleLimit() {
        return singleLimit;
    }

    public void setSingleLimit(long singleLimit) {
        this.singleLimit = singleLimit;
    }

    public long getTotalSellCount() {
        return totalSellCount;
    }

    public void setTotalSellCount(long totalSellCount) {
        this.totalSellCount = totalSellCount;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getSupplierSubClass() {
        return supplierSubClass;
    }

    public void setSupplierSubClass(String supplierSubClass) {
        this.supplierSubClass = supplierSubClass;
    }

    public String getMercName() {
        return mercName;
    }

    public void setMercName(String mercName) {
        this.mercName = mercName;
    }

    public String getGrouponDetails() {
        return grouponDetails;
    }

    public void setGrouponDetails(String grouponDetails) {
        this.grouponDetails = grouponDetails;
    }

    public String getGrouponWapTitle() {
        return grouponWapTitle;
    }

    public void setGrouponWapTitle(String grouponWapTitle) {
        this.grouponWapTitle = grouponWapTitle;
    }

    public String getWapDesc() {
        return wapDesc;
    }

    public void setWapDesc(String wapDesc) {
        this.wapDesc = wapDesc;
    }

    public int getRefundType() {
        return refundType;
    }

    public void setRefundType(int refundType) {
        this.refundType = refundType;
    }

    public String getSpeTips() {
        return speTips;
    }

    public void setSpeTips(String speTips) {
        this.speTips = speTips;
    }

    public int getSellType() {
        return sellType;
    }

    public void setSellType(int sellType) {
        this.sellType = sellType;
    }

    public int getConditionId() {
        return conditionId;
    }

    public void setConditionId(int conditionId) {
        this.conditionId = conditionId;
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

    public String getImg53() {
        return img53;
    }

    public void setImg53(String img53) {
        this.img53 = img53;
    }

    /**
     * Static accessor for this class's serialization version constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public int getIsSoldOut() {
        return isSoldOut;
    }

    public void setIsSoldOut(int isSoldOut) {
        this.isSoldOut = isSoldOut;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * Sell begin and end times are separate from beginTime and endTime; the bean keeps all four
     * independently.
     */
    public long getSellBeginTime() {
        return sellBeginTime;
    }

    public void setSellBeginTime(long sellBeginTime) {
        this.sellBeginTime = sellBeginTime;
    }

    public long getSellEndTime() {
        return sellEndTime;
    }

    public void setSellEndTime(long sellEndTime) {
        this.sellEndTime = sellEndTime;
    }
}
