package com.raltelio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MercInfoListBean implements Serializable
{
    private static final long serialVersionUID = -1336365812019522889L;
    
    /**
     * 实体类型
     */
    private int type;
    
    /**
     * 多店商户下的店铺信息
     */
    private ArrayList<ShopBean> shops;
    
    /**
     * 商户经纬
     */
    private ArrayList<MapInfo> map;
    
    /**
     * 商户名
     */
    private String mercName;
    
    /**
     * 非多店商户/餐厅电话（没有在商户周边13里范围内的商户时才会出现非多店商户）
     */
    private String mercNoShopTel;
    
    /**
     * 多店商户公用的URL
     */
    private String sUrl;
    
    /**
     * 多店商户所属城市id|多店商户是否有外卖
     */
    private String otherInfo;

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
    
	/**
	 * @return type 实体类型
	 */
	public int getType()
	{
	    return type;
	}

	/**
	 *@param type 要设置的 实体类型 
	 */
	public void setType(int type)
	{
	    this.type = type;
	}

	/**
	 * @return shops 多店商户下的店铺信息
	 */
	public ArrayList<ShopBean> getShops()
	{
	    return shops;
	}

	/**
	 *@param shops 要设置的 多店商户下的店铺信息 
	 */
	public void setShops(ArrayList<ShopBean> shops)
	{
	    this.shops = shops;
	}

	/**
	 * @return map 商户经纬
	 */
	public ArrayList<MapInfo> getMap()
	{
	    return map;
	}

	/**
	 *@param map 要设置的 商户经纬 
	 */
	public void setMap(ArrayList<MapInfo> map)
	{
	    this.map = map;
	}

	/**
	 * @return mercName 商户名
	 */
	public String getMercName()
	{
	    return mercName;
	}

	/**
	 *@param mercName 要设置的 商户名 
	 */
	public void setMercName(String mercName)
	{
	    this.mercName = mercName;
	}

	/**
	 * @return mercNoShopTel 非多店商户/餐厅电话（没有在商户周边13里范围内的商户时才会出现非多店商户）
	 */
	public String getMercNoShopTel()
	{
	    return mercNoShopTel;
	}

	/**
	 *@param mercNoShopTel 要设置的 非多店商户/餐厅电话（没有在商户周边13里范围内的商户时才会出现非多店商户） 
	 */
	public void setMercNoShopTel(String mercNoShopTel)
	{
	    this.mercNoShopTel = mercNoShopTel;
	}

	/**
	 * @return sUrl 多店商户公用的URL
	 */
	public String getsUrl()
	{
	    return sUrl;
	}

	/**
	 *@param sUrl 要设置的 多店商户公用的URL 
	 */
	public void setsUrl(String sUrl)
	{
	    this.sUrl = sUrl;
	}

	/**
	 * @return otherInfo 多店商户所属城市id|多店商户是否有外卖
	 */
	public String getOtherInfo()
	{
	    return otherInfo;
	}

	/**
	 *@param otherInfo 要设置的 多店商户所属城市id|多店商户是否有外卖 
	 */
	public void setOtherInfo(String otherInfo)
	{
	    this.otherInfo = otherInfo;
	}
    
    
}
