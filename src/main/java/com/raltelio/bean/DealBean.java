/*
 * Holds one deal as a serializable bean with a getter and setter per field. Prices, discount,
 * times, limits and sales count are kept as strings, so callers must parse them before any
 * arithmetic or comparison. Four image strings sit beside them, while isSoldOut is an int flag and
 * dist a double. DetailBean keeps a list of these as its linked items.
 */
package com.raltelio.bean;

import java.io.Serializable;

public class DealBean implements Serializable {

    /**
     * Serialization version constant; keeping it unchanged lets instances serialized before a
     * field change still be read, as long as the change is compatible.
     */
    private static final long serialVersionUID = 4835893327381587050L;
    /**
     * Stored as a string here, whereas DetailInfo keeps the same-named grouponId as a long, so
     * moving values between the two needs a conversion.
     */
    private String            grouponId;
    private String            grouponName;
    private String            grouponNameTip;
    /**
     * Both prices are strings, so comparing them as text orders "9" after "10"; parse them to
     * numbers before comparing.
     */
    private String            originalPrice;
    private String            presentPrice;
    private String            discount;
    /**
     * Begin, end and ok times are opaque strings here; DetailInfo holds the same fields as longs.
     */
    private String            beginTime;
    private String            endTime;
    private String            okTime;
    /**
     * The three limits are strings with no validation, so an empty or non-numeric value passes
     * through unchanged.
     */
    private String            lowerLimit;
    private String            totalLimit;
    private String            singleLimit;
    private String            totalSellCount;
    private String            resourceType;
    private String            supplierSubClass;
    /**
     * Map info is a single string here, unlike BusinessMapBean which holds a MapInfo object.
     */
    private String            mapInfo;

    private String            img21;
    private String            img32;
    private String            img;
    private String            img53;
    /**
     * Plain int flag with no enforced range; it is 0 when never set.
     */
    private int isSoldOut;
    // 距离
    private double            dist;

    public String getGrouponId() {
        return grouponId;
    }

    public void setGrouponId(String grouponId) {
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

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getPresentPrice() {
        return presentPrice;
    }

    public void setPresentPrice(String presentPrice) {
        this.presentPrice = presentPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getOkTime() {
        return okTime;
    }

    public void setOkTime(String okTime) {
        this.okTime = okTime;
    }

    public String getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(String lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public String getTotalLimit() {
        return totalLimit;
    }

    public void setTotalLimit(String totalLimit) {
        this.totalLimit = totalLimit;
    }

    public String getSingleLimit() {
        return singleLimit;
    }

    public void setSingleLimit(String singleLimit) {
        this.singleLimit = singleLimit;
    }

    public String getTotalSellCount() {
        return totalSellCount;
    }

    public void setTotalSellCount(String totalSellCount) {
        this.totalSellCount = totalSellCount;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getSupplierSubClass() {
        return supplierSubClass;
    }

    public void setSupplierSubClass(String supplierSubClass) {
        this.supplierSubClass = supplierSubClass;
    }

    public String getMapInfo() {
        return mapInfo;
    }

    public void setMapInfo(String mapInfo) {
        this.mapInfo = mapInfo;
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

    public String getImg53() {
        return img53;
    }

    public void setImg53(String img53) {
        this.img53 = img53;
    }

    /**
     * Returns the raw int flag; the bean itself does not interpret which values mean sold out.
     */
    public int getIsSoldOut() {
        return isSoldOut;
    }

    public void setIsSoldOut(int isSoldOut) {
        this.isSoldOut = isSoldOut;
    }

    /**
     * Returns the distance as stored; it is 0.0 until setDist is called, and this class fixes no
     * unit for it.
     */
    public double getDist() {
        return dist;
    }

    public void setDist(double dist) {
        this.dist = dist;
    }

    

    
}
