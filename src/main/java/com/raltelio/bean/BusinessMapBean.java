/*
 * Pairs a ShopBean with a MapInfo in one serializable object, filled either through the
 * two-argument constructor or through the setters.
 */
package com.raltelio.bean;

import java.io.Serializable;

public class BusinessMapBean implements Serializable {

    private static final long serialVersionUID = 4821540826910554619L;
    private ShopBean shopBean;
    private MapInfo mapInfo;
    public BusinessMapBean() {
    }
    /**
     * Stores both references as given, with no copy or null check, so later changes to the passed
     * objects show through this bean.
     */
    public BusinessMapBean(ShopBean shopBean,MapInfo  mapInfo) {
        this.shopBean = shopBean;
        this.mapInfo = mapInfo;
    }
    public ShopBean getShopBean() {
        return shopBean;
    }
    public void setShopBean(ShopBean shopBean) {
        this.shopBean = shopBean;
    }
    public MapInfo getMapInfo() {
        return mapInfo;
    }
    public void setMapInfo(MapInfo mapInfo) {
        this.mapInfo = mapInfo;
    }
    
   
}
