/*
 * Builds city lists from a JSON response string whose "retData" object holds a "hotCities" object
 * and a "cities" object. getCitiesMap parses one of those two objects through JsonUtils into a map
 * keyed by letter, and getCityList flattens that map in A to Z order. The name-array and combined
 * helpers build on getCityList and place hot cities first. Every public call parses the string
 * again from the start. getCitiesFromRaw reads such a string from the bundled raw resource.
 */
package com.raltelio.data;

import android.content.Context;

import com.raltelio.R;
import com.raltelio.bean.CityBean;
import com.raltelio.util.JsonUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CityResources {
	/**
	 * Sets the order in which letter groups are read out of the parsed map; any map key not in
	 * this list is never included.
	 */
	public static String[] listKeys = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	/**
	 * Hot names come first, then regular names. With two hot and three regular cities the result
	 * has length 5, and the regular names sit at indices 2 to 4.
	 */
	public static String[] getAllArray(String root) {
		String[] HotArray = getCityNamesArray(root, true);
		String[] Array = getCityNamesArray(root, false);
		String[] TatalArray = new String[HotArray.length + Array.length];

		if (HotArray.length > 0) {
			for (int i = 0; i < HotArray.length; i++) {
				TatalArray[i] = HotArray[i];
			}
		}

		if (Array.length > 0) {
			for (int j = 0; j < Array.length; j++) {
				TatalArray[HotArray.length + j] = Array[j];
			}
		}

		return TatalArray;
	}

	public static List<CityBean> getAllCities(String root) {
		List<CityBean> list = new ArrayList<CityBean>();

		list.addAll(getCityList(root, true));

		list.addAll(getCityList(root, false));

		return list;
	}

	public static String[] getCityNamesArray(String root, boolean ishot) {
		List<CityBean> list = getCityList(root, ishot);
		String[] cityNames = new String[list.size()];
		String cityname;

		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				cityname = list.get(i).getCityCnName();
				cityNames[i] = cityname;
			}
		}

		return cityNames;
	}

	/**
	 * Returns an empty list, never null, when parsing fails or no letter group matches. For hot
	 * cities each bean's getCityCnName value gets a "#" prefix, so "Paris" becomes "#Paris" in the
	 * returned beans.
	 */
	public static List<CityBean> getCityList(String root, boolean ishot) {
		List<CityBean> list = new ArrayList<CityBean>();
		Map<String, List<CityBean>> map = getCitiesMap(root, ishot);

		if (map != null && map.size() > 0) {
			for (int i = 0; i < listKeys.length; i++) {
				List<CityBean> temp = map.get(listKeys[i]);

				if (temp != null && temp.size() > 0) {
					list.addAll(temp);
				} else {
					continue;
				}
			}
		}

		if (ishot && list.size() > 0) {
			for (int j = 0; j < list.size(); j++) {
				list.get(j).setCityCnName("#" + list.get(j).getCityCnName());
			}

			return list;
		}

		return list;
	}

	/**
	 * Returns null if the string is not valid JSON or either nested object is missing, because
	 * every exception is caught and only printed.
	 */
	public static Map<String, List<CityBean>> getCitiesMap(String root, boolean ishot) {
		Map<String, List<CityBean>> cities_map = null;
		try {
			JSONObject jsonobject = new JSONObject(root);
			JSONObject retData = jsonobject.getJSONObject("retData");
			JSONObject cities = retData.getJSONObject(ishot ? "hotCities" : "cities");
			cities_map = JsonUtils.paseCityList(cities.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cities_map;
	}

	/**
	 * readLine drops line breaks, so the lines are joined with no separator; a JSON document split
	 * across lines stays valid as long as no string literal spans two lines. Any read error gives
	 * an empty string, which getCitiesMap then turns into null.
	 */
	public static String getCitiesFromRaw(Context ctx) {
		InputStream in = ctx.getResources().openRawResource(R.raw.cities);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuffer temp = new StringBuffer();
		String line;

		try {
			while ((line = reader.readLine()) != null) {
				temp.append(line);
			}

			in.close();
		} catch (Exception e) {
			temp = new StringBuffer("");
		}

		return temp.toString();
	}

}
