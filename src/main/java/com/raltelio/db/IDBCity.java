/*
 * Declares a city store for CityBean records: adding, lookups by name, short name or spelling,
 * filtered suggestions, listing, deleting, releasing resources and initializing from a context or
 * list.
 */
package com.raltelio.db;

import android.content.Context;

import com.raltelio.bean.CityBean;

import java.util.ArrayList;

public interface IDBCity {

	public void addCity(CityBean city);

	public void addCity(ArrayList<CityBean> citys);

	public ArrayList<CityBean> getSuggestCitys(String filterString);

	public CityBean getCityByName(String cityName);
	public CityBean getCityByShortName(String shortName);
	public String[] getCitys();

	public void deleteAllCity();

	public void release();
	
	public void initRawDb(Context context);
	public String getCitynameBySpellname(String spellname);
	public void initCityTable(final ArrayList<CityBean> cityList);

}
