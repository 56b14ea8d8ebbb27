/*
 * Maps one city row of the ORMLite table citytable, holding a Chinese name, spelled full and short
 * names, a province name, two ids and a list value. Several constructors fill different subsets of
 * fields, and a getter and setter pair exists for every column, including the generated id.
 */
package com.raltelio.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "citytable")
public class CityBean implements Serializable {

	/**
	 * Fixed version number checked during Java deserialization; changing it makes previously
	 * serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
     * 表示城市Id
     */
    @DatabaseField(generatedId = true)
    private Integer           id;

    /**
     * 表示城市中文名
     */
    @DatabaseField(columnName = "ChineseName", index = true)
    private String            cityCnName;

    /**
     * 表示英文名城市
     */
    @DatabaseField(columnName = "SpellFullName")
    private String            cityName;
    /**
     * 縮寫
     */
    @DatabaseField(columnName = "SpellShortName")
    private String            spellshortname;
    /**
     * Stored in the ProvinceName column; set only by the seven-argument constructor or by
     * setProvinceName.
     */
    @DatabaseField(columnName = "ProvinceName")
    private String            provinceName;

    /**
     * 实际城市ID
     */
    @DatabaseField(columnName = "ActualCityId")
    private Long           actualCityId;

    /**
     * 省份
     */
    @DatabaseField(columnName = "ProvinceId")
    private Long           provinceId;

    /**
     * 列表
     */
    @DatabaseField(columnName = "List")
    private Integer           list;
    /**
     * No-argument constructor, which ORMLite needs to build instances when reading rows; id stays
     * null until the database generates it on insert.
     */
    public CityBean() {
        
    }
    /**
     * Stores the argument in cityCnName; all other fields stay null.
     */
    public CityBean(String cityName) {
        this.cityCnName = cityName;
    }
    
    /**
     * Sets only the Chinese name and the actual city id; every other field stays null.
     */
    public CityBean(String cityName, Long actualcityId) {
        this.cityCnName = cityName;
        this.actualCityId = actualcityId;
    }
    
    public CityBean(String cityName,String cityen,String provinceName) {
    	this.cityCnName=provinceName;
    	this.cityName=cityName;
    	this.spellshortname=cityen;
    }
    
    /**
     * Fills every column except id, which is left null for the database to generate on insert.
     */
    public CityBean(String cityCnName,String cityName,String cityEnShortName,String provinceName,
    		Long actualCityId,Long provinceId,Integer list) {
    	this.cityCnName=cityCnName;
        this.cityName = cityName;
        this.spellshortname = cityEnShortName;
        this.provinceName = provinceName;
        this.actualCityId = actualCityId;
        this.provinceId = provinceId;
        this.list = list;
    }
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCityCnName() {
        return cityCnName;
    }

    public void setCityCnName(String cityCnName) {
        this.cityCnName = cityCnName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getSpellshortname() {
        return spellshortname;
    }

    public void setSpellshortname(String spellshortname) {
        this.spellshortname = spellshortname;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public Long getActualCityId() {
        return actualCityId;
    }

    public void setActualCityId(Long actualCityId) {
        this.actualCityId = actualCityId;
    }

    public Long getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Long provinceId) {
        this.provinceId = provinceId;
    }

    public Integer getList() {
        return list;
    }

    public void setList(Integer list) {
        this.list = list;
    }

	/**
	 * Static accessor for the serialization version constant, always returning 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
    
    
    

}
