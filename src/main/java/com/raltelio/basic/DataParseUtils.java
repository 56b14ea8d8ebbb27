/*
 * Turns raw server response strings into typed beans with Gson and org.json, and hands each result
 * to the caller's Handler as a Message whose what is the request's string resource id. parseData
 * is the single entry point and switches on that id. The base-data types (cities, hotel hot
 * cities, areas, categories, delivery types) are read from a JSONObject with its hashdata field
 * removed. The version check compares server hashes with those stored through ShareFileUtils and
 * asks BasicNetDownloadUtils to refetch stale entries. Private helpers map a cache key back to a
 * request id and a parameter map, sort area and business maps by key, and flatten grouped hot
 * cities into lists.
 */
package com.raltelio.basic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.raltelio.R;
import com.raltelio.bean.AddressBean;
import com.raltelio.bean.AreasParseBean;
import com.raltelio.bean.CategoryBean;
import com.raltelio.bean.CityBean;
import com.raltelio.bean.CityListBean;
import com.raltelio.bean.HotelHotCitiesBean;
import com.raltelio.bean.HotelHotCitiesParseBean;
import com.raltelio.bean.LatestBean;
import com.raltelio.bean.User_All_Voucher_Bean;
import com.raltelio.bean.User_Avaliable_Voucher_Bean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DataParseUtils {
	private static String TAG = "DataParseUtils";

	/**
	 * Parses str according to dataType and posts the outcome to mHandler when it is not null. It
	 * returns true on success, with what set to dataType. On any exception it returns false and
	 * sends what -1 with a null obj. An id with no case still succeeds, but with a null obj.
	 */
	public static boolean parseData(Context con, int dataType, String str,
			Handler mHandler) {
		Message mes = new Message();

		try {
			Gson gson = new Gson();

			switch (dataType) {

			
			// Besides returning the LatestBean, this case triggers background refreshes of cached
			// base data as a side effect.
			case R.string.version_latest:

				JSONObject jObj = new JSONObject(str);
				jObj.remove("hashdata");

				LatestBean latestBean = gson.fromJson(str,
						new TypeToken<LatestBean>() {
						}.getType());

				HashMap<String, String> verifyResult = latestBean.verifyResult;

				if (verifyResult != null && verifyResult.size() > 0) {

					// Re-download any cached basic data whose stored hash no longer matches
					for (Map.Entry<String, String> m : verifyResult.entrySet()) {

						// The first character of each verifyResult key is dropped before it is
						// used as the ShareFileUtils key and parsed as "path?query".
						String key = m.getKey().substring(1,
								m.getKey().length());
						// The stored value holds the hash before the first "|", so only that
						// segment is compared with the server's hash.
						String hashcode = ShareFileUtils.getString(key, "| ")
								.split("\\|")[0];

						if (!hashcode.equals(m.getValue())) {
							String[] cache = key.split("\\?");
							// getDataType returns -1 when the path matches no base-data type, and
							// such keys are skipped.
							int sendDataType = getDataType(con, cache[0]);

							if (sendDataType == -1) {
								continue;
							}

							Map<String, String> datas = null;
							if (cache.length > 1) {
								datas = getSendDatas(con, cache[1]);
							}

							// Only a stale categories refresh reports to this caller's handler;
							// the other refreshes are sent with a null handler, so their results
							// never reach it.
							if (sendDataType == R.string.base_categories) {
								BasicNetDownloadUtils.getBasicNetDownloadUtils()
										.downloadBasicData(con, sendDataType,
												datas, mHandler);
								continue;
							}

							BasicNetDownloadUtils.getBasicNetDownloadUtils()
									.downloadBasicData(con, sendDataType,
											datas, null);
						}
					}
				}

				mes.obj = latestBean;
				break;
			// Both arrays must be present, because getString throws on a missing key; that sends
			// the failure message instead of a partial bean.
			case R.string.base_cities:
				JSONObject jCitiesObj = new JSONObject(str);
				jCitiesObj.remove("hashdata");

				CityListBean citiesBean = new CityListBean();
				citiesBean.cities = gson.fromJson(jCitiesObj.getString("cities"),
						new TypeToken<ArrayList<CityBean>>() {
						}.getType());
				citiesBean.hotCities = gson.fromJson(jCitiesObj.getString("hotCities"),
						new TypeToken<ArrayList<CityBean>>() {
						}.getType());
				mes.obj = citiesBean;
				break;

			case R.string.base_hotel_hot_cities:

				JSONObject jHotelObj = new JSONObject(str);
				jHotelObj.remove("hashdata");

				HotelHotCitiesParseBean hHotelHotCitiesParse = gson.fromJson(
						jHotelObj.toString(),
						new TypeToken<HotelHotCitiesParseBean>() {
						}.getType());
				// The keyed JSON maps are reshaped into lists here, and the hot cities are ordered
				// by their group key.
				HotelHotCitiesBean hotelHotCities = hotCityDataMapToList(hHotelHotCitiesParse);

				mes.obj = hotelHotCities;
				break;

			case R.string.base_area:
				JSONObject jAreaObj = new JSONObject(str);
				jAreaObj.remove("hashdata");

				AreasParseBean areas = gson.fromJson(jAreaObj.toString(),
						new TypeToken<AreasParseBean>() {
						}.getType());
				// Rebuilds the area and business maps in key order before the bean is sent.
				sortArea(areas);
				mes.obj = areas;
				break;

			case R.string.base_categories:
				JSONObject jCategoryObj = new JSONObject(str);
				jCategoryObj.remove("hashdata");

				HashMap<String, CategoryBean> categoryMap = gson.fromJson(
						jCategoryObj.toString(),
						new TypeToken<HashMap<String, CategoryBean>>() {
						}.getType());
				mes.obj = categoryMap;
				break;

			case R.string.base_delivery_type:
				JSONObject jDeliveryTypeObj = new JSONObject(str);
				jDeliveryTypeObj.remove("hashdata");

				HashMap<String, String> deliveryType = gson.fromJson(
						jDeliveryTypeObj.toString(),
						new TypeToken<HashMap<String, String>>() {
						}.getType());
				mes.obj = deliveryType;
				break;

			case R.string.user_address_list:
				ArrayList<AddressBean> addresses = gson.fromJson(str,
						new TypeToken<ArrayList<AddressBean>>() {
						}.getType());
				mes.obj = addresses;
				break;

			// Boolean.valueOf yields true only for the text "true" in any letter case; any other
			// reply, including null, becomes false.
			case R.string.user_address_default:
				mes.obj = Boolean.valueOf(str);
				break;
			case R.string.user_voucher_list:
				mes.obj = gson.fromJson(
						str,
						new TypeToken<User_All_Voucher_Bean>() {
						}.getType());
				break;
			case R.string.user_available_voucher:
				mes.obj = gson.fromJson(
						str,
						new TypeToken<User_Avaliable_Voucher_Bean>() {
						}.getType());
				break;
			// The cdata value is passed on as whatever JSON type it has, for example a JSONObject
			// or a String.
			case R.string.union_login:
				JSONObject json = new JSONObject(str);
				mes.obj = json.get("cdata");
				break;
			case R.string.user_address_add:
				JSONObject obj_add = new JSONObject(str);
				mes.obj = obj_add.getString("addressID");
				break;
			case R.string.user_address_update:
				JSONObject obj_up = new JSONObject(str);
				mes.obj = obj_up.getString("addressID");
				break;
			case R.string.user_address_delete:
				mes.obj = Boolean.valueOf(str);
				break;
			}

			// Set only after the switch completes, so a parse failure never carries the request
			// id.
			mes.what = dataType;

		} catch (Exception e) {
			mes.what = -1;
			mes.obj = null;

			if (mHandler != null) {
				mHandler.sendMessage(mes);
			}

			return false;
		}

		if (mHandler != null) {
			mHandler.sendMessage(mes);
		}

		return true;
	}

	/**
	 * Maps the path part of a cache key to a base-data request id by substring match against the
	 * resource strings. Checks run in the order shown and the first hit wins, so a path containing
	 * two of the strings resolves to the earlier one.
	 */
	private static int getDataType(Context con, String str) {
		if (str.contains(con.getString(R.string.base_cities))) {
			return R.string.base_cities;
		}

		if (str.contains(con.getString(R.string.base_categories))) {
			return R.string.base_categories;
		}

		if (str.contains(con.getString(R.string.base_area))) {
			return R.string.base_area;
		}

		if (str.contains(con.getString(R.string.base_hotel_hot_cities))) {
			return R.string.base_hotel_hot_cities;
		}

		if (str.contains(con.getString(R.string.base_delivery_type))) {
			return R.string.base_delivery_type;
		}

		return -1;
	}

	/**
	 * Parses a query string into a map. For example, "city=10&flag&name=" gives {city=10,
	 * name=""}: "flag" is skipped because it lacks "=", and the -1 split limit keeps the empty
	 * value. An empty or null input returns null rather than an empty map.
	 */
	private static Map<String, String> getSendDatas(Context con, String str) {
		if (str == null || str.equals("")) {
			return null;
		}

		Map<String, String> map = new HashMap<String, String>();

		String[] datas = str.split("\\&");
		for (String s : datas) {
			if (!s.contains("=")) {
				continue;
			}

			// Only the text between the first and second "=" is kept as the value, so "a=1=2"
			// stores a=1.
			map.put(s.split("\\=", -1)[0], s.split("\\=", -1)[1]);
		}

		return map;
	}

	/**
	 * Reorders area.areas, and each area's businesses, by ascending key using String comparison.
	 * That is lexicographic order, so "10" sorts before "2". The bean's maps are replaced in
	 * place.
	 */
	private static void sortArea(AreasParseBean area) {

		if (area == null || area.areas == null || area.areas.size() == 0) {
			return;
		}

		List<Map.Entry<String, AreasParseBean.AreaParseBean>> areaList = new ArrayList<Map.Entry<String, AreasParseBean.AreaParseBean>>(
				area.areas.entrySet());

		Collections.sort(areaList,
				new Comparator<Map.Entry<String, AreasParseBean.AreaParseBean>>() {

					@Override
					public int compare(
							Map.Entry<String, AreasParseBean.AreaParseBean> o1,
							Map.Entry<String, AreasParseBean.AreaParseBean> o2) {
						return (o1.getKey().toString().compareTo(o2.getKey()));
					}
				});

		// A LinkedHashMap keeps insertion order, so filling it from the sorted list fixes the
		// iteration order seen by consumers.
		area.areas = new LinkedHashMap<String, AreasParseBean.AreaParseBean>();
		for (Map.Entry<String, AreasParseBean.AreaParseBean> m : areaList) {
			area.areas.put(m.getKey(), m.getValue());

			// Areas without businesses are still kept in the rebuilt map; only the nested sort is
			// skipped.
			if (m.getValue() == null || m.getValue().businesses == null
					|| m.getValue().businesses.size() == 0) {
				continue;
			}

			List<Map.Entry<String, AreasParseBean.BusinessParse>> businessList = new ArrayList<Map.Entry<String, AreasParseBean.BusinessParse>>(
					m.getValue().businesses.entrySet());

			Collections
					.sort(businessList,
							new Comparator<Map.Entry<String, AreasParseBean.BusinessParse>>() {

								@Override
								public int compare(
										Map.Entry<String, AreasParseBean.BusinessParse> o1,
										Map.Entry<String, AreasParseBean.BusinessParse> o2) {
									return (o1.getKey().toString()
											.compareTo(o2.getKey()));
								}
							});

			m.getValue().businesses = new LinkedHashMap<String, AreasParseBean.BusinessParse>();

			for (Map.Entry<String, AreasParseBean.BusinessParse> n : businessList) {
				m.getValue().businesses.put(n.getKey(), n.getValue());
			}
		}
	}

	/**
	 * Converts the parse bean's maps into list-based fields. Keywords and prices are added in the
	 * source map's iteration order, without sorting. City groups are sorted lexicographically by
	 * key and their cities are concatenated. A null argument throws, and parseData turns that into
	 * its failure message.
	 */
	private static HotelHotCitiesBean hotCityDataMapToList(
			HotelHotCitiesParseBean hotelHotCitiesParse) {
		HotelHotCitiesBean hotelHotCities = new HotelHotCitiesBean();

		if (hotelHotCitiesParse.keywords != null
				&& hotelHotCitiesParse.keywords.size() > 0) {
			hotelHotCities.keywords = new ArrayList<HotelHotCitiesBean.Keyword>();
			for (Map.Entry<String, HotelHotCitiesParseBean.KeywordParse> m : hotelHotCitiesParse.keywords
					.entrySet()) {
				hotelHotCities.keywords.add(new HotelHotCitiesBean.Keyword(m
						.getKey(), m.getValue()));
			}
		}

		if (hotelHotCitiesParse.price != null
				&& hotelHotCitiesParse.price.size() > 0) {
			hotelHotCities.price = new ArrayList<HotelHotCitiesBean.Price>();
			for (Map.Entry<String, HotelHotCitiesParseBean.PriceParse> m : hotelHotCitiesParse.price
					.entrySet()) {
				hotelHotCities.price.add(new HotelHotCitiesBean.Price(m
						.getKey(), m.getValue()));
			}
		}

		if (hotelHotCitiesParse.cities == null
				|| hotelHotCitiesParse.cities.size() < 0) {
			return hotelHotCities;
		}

		List<Map.Entry<String, ArrayList<CityBean>>> cityList = new ArrayList<Map.Entry<String, ArrayList<CityBean>>>(
				hotelHotCitiesParse.cities.entrySet());

		Collections.sort(cityList,
				new Comparator<Map.Entry<String, ArrayList<CityBean>>>() {

					@Override
					public int compare(
							Map.Entry<String, ArrayList<CityBean>> o1,
							Map.Entry<String, ArrayList<CityBean>> o2) {
						return (o1.getKey().toString().compareTo(o2.getKey()));
					}
				});

		// Cities keep their order within each group; for groups "A" and "B", all of A's cities
		// come first.
		hotelHotCities.cities = new ArrayList<CityBean>();
		for (Map.Entry<String, ArrayList<CityBean>> n : cityList) {
			for (CityBean city : n.getValue()) {
				hotelHotCities.cities.add(city);
			}
		}

		return hotelHotCities;
	}
}
