/*
 * Aggregates a deal's detail data: the main DetailInfo, linked DealBean items, a DetailComment, a
 * merchant count, a Long list of sell cities and a MercInfo.
 */
package com.raltelio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailBean implements Serializable {

    private static final long serialVersionUID = 3768881685636245681L;
    private DetailInfo result;
    private ArrayList<DealBean> itemlink;
    private DetailComment comment;
    /**
     * Plain int count kept apart from the MercInfo object; nothing here ties the two together.
     */
    private int mercInfoNum;
    private ArrayList<Long> sellCityList;
    /**
     * The field is named memcInfo, but it is read and written only through getMercInfo and
     * setMercInfo.
     */
    private MercInfo memcInfo;
    
    public DetailInfo getResult() {
        return result;
    }
    public void setResult(DetailInfo result) {
        this.result = result;
    }
    public ArrayList<DealBean> getItemlink() {
        return itemlink;
    }
    public void setItemlink(ArrayList<DealBean> itemlink) {
        this.itemlink = itemlink;
    }
    public DetailComment getComment() {
        return comment;
    }
    public void setComment(DetailComment comment) {
        this.comment = comment;
    }
    public int getMercInfoNum() {
        return mercInfoNum;
    }
    public void setMercInfoNum(int mercInfoNum) {
        this.mercInfoNum = mercInfoNum;
    }
    public ArrayList<Long> getSellCityList() {
        return sellCityList;
    }
    public void setSellCityList(ArrayList<Long> sellCityList) {
        this.sellCityList = sellCityList;
    }

    
    /**
     * Static accessor for this class's serialization version constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    public MercInfo getMercInfo() {
        return memcInfo;
    }
    public void setMercInfo(MercInfo mercInfo) {
        this.memcInfo = mercInfo;
    }
    
    
}
