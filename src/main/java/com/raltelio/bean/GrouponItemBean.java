/*
 * Holds a light deal list item with name, category id and price as strings, plus an image URL with
 * a fixed default.
 */
package com.raltelio.bean;

import java.io.Serializable;

/**
 * Implements Serializable without declaring serialVersionUID, so the runtime derives one from the
 * class structure and changing the class can make earlier serialized instances unreadable.
 */
public class GrouponItemBean implements Serializable {

    private String grouponName;
    private String categoryId;
    private String presentPrice;
    /**
     * Every new instance starts with this default URL until setImg replaces it, so getImg returns
     * null only if null is set explicitly.
     */
    private String img ="http://ptg.tc.qq.com/qtuan2/0/_abcompat_c3cff16145d96d1908f514fd3ac0aeb0/";
    public String getGrouponName() {
        return grouponName;
    }
    public void setGrouponName(String grouponName) {
        this.grouponName = grouponName;
    }
    public String getCategoryId() {
        return categoryId;
    }
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
    public String getPresentPrice() {
        return presentPrice;
    }
    public void setPresentPrice(String presentPrice) {
        this.presentPrice = presentPrice;
    }
    public String getImg() {
        return img;
    }
    public void setImg(String img) {
        this.img = img;
    }
    @Override
    public String toString() {
        return "GrouponItemBean [grouponName=" + grouponName + ", categoryId=" + categoryId + ", presentPrice=" + presentPrice + ", img=" + img + "]";
    }
    
    
}
