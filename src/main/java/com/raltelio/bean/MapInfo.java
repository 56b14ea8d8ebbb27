package com.raltelio.bean;

import java.io.Serializable;

/**
 * 美餐中经纬信息的封装
 */
public class MapInfo implements Serializable
{
    private static final long serialVersionUID = 4576624962503235541L;
    
    /**
     * 经度
     */
    private double longitude;
    
    /**
     * 纬度
     */
    private double latitude;
    
    /**
     * 美餐定位点所属城市ID
     */
    private int actualCityId;
    
    /**
     * 距离当前点的距离
     */
    private double dist;
    
    /**
     * 1.代表这是距离所在地点最近团购店铺的点
     */
    private int isNearest;
    
    public MapInfo()
    {
    }
    
    public MapInfo(double longitude, double latitude, double dist, int actualCityId, int isNearest)
    {
        this.longitude = longitude;
        this.latitude = latitude;
        this.dist = dist;
        this.actualCityId = actualCityId;
        this.isNearest = isNearest;
    }
    
    /**
     * @return longitude 经度
     */
    public double getLongitude()
    {
        return longitude;
    }
    
    /**
     * @param longitude
     *            要设置的 经度
     */
    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }
    
    /**
     * @return latitude 纬度
     */
    public double getLatitude()
    {
        return latitude;
    }
    
    /**
     * @param latitude
     *            要设置的 纬度
     */
    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }
    
    /**
     * @return actualCityId 美餐定位点所属城市ID
     */
    public int getActualCityId()
    {
        return actualCityId;
    }
    
    /**
     * @param actualCityId
     *            要设置的 美餐定位点所属城市ID
     */
    public void setActualCityId(int actualCityId)
    {
        this.actualCityId = actualCityId;
    }
    
    /**
     * @return dist 距离当前点的距离
     */
    public double getDist()
    {
        return dist;
    }
    
    /**
     * @param dist
     *            要设置的 距离当前点的距离
     */
    public void setDist(double dist)
    {
        this.dist = dist;
    }
    
    /**
     * @return isNearest 1.代表这是距离所在地点最近团购店铺的点
     */
    public int getIsNearest()
    {
        return isNearest;
    }
    
    /**
     * @param isNearest
     *            要设置的 1.代表这是距离所在地点最近团购店铺的点
     */
    public void setIsNearest(int isNearest)
    {
        this.isNearest = isNearest;
    }

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
    
}
