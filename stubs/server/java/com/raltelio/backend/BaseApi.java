package com.raltelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the backend replacement: base data (base/cities, base/area, base/categories, base/hotel_hot_cities,
 * base/delivery_type, each with hashdata = md5 of its JSON), version/latest (verifyResult: the current hash of
 * each verify path), the banners (app/banner) and the images (img/..., solid PNGs of data/img).
 */
final class BaseApi {

	static void register() {
		Backend.route("base/cities", c -> c.ok(base(c.path, c.params)));
		Backend.route("base/area", c -> c.ok(base(c.path, c.params)));
		Backend.route("base/categories", c -> c.ok(base(c.path, c.params)));
		Backend.route("base/hotel_hot_cities", c -> c.ok(base(c.path, c.params)));
		Backend.route("base/delivery_type", c -> c.ok(base(c.path, c.params)));
		Backend.route("version/latest", BaseApi::latest);
		Backend.route("app/banner", c -> c.ok(Backend.data("banners.json")));
		Backend.route("img/", BaseApi::image);
	}

	/** An image: img/banner/x.png is data/img/banner/x.png; a deal's img/deal/1001/290 (any width) is data/img/deal/1001.png. */
	static void image(Call c) throws IOException {
		String[] p = c.path.split("/");
		String name = c.path.endsWith(".png") ? c.path : p[0] + "/" + p[1] + "/" + p[2] + ".png";
		try (InputStream in = Backend.class.getResourceAsStream("data/" + name)) {
			if (in == null) {
				c.send(404, "text/plain", ("no image: " + c.path).getBytes(StandardCharsets.UTF_8));
			} else {
				c.send(200, "image/png", in.readAllBytes());
			}
		}
	}

	/** The base data of a path ("base/area" with cityId), its hashdata first; null for another path. */
	static JsonObject base(String path, Map<String, String> params) {
		JsonObject data;
		switch (path) {
		case "base/cities":
			data = new JsonObject();
			JsonArray all = new JsonArray(), hot = new JsonArray();
			for (JsonElement e : Backend.data("cities.json").getAsJsonArray()) {
				all.add(cityBean(e.getAsJsonObject()));
				if (e.getAsJsonObject().get("hot").getAsInt() == 1) {
					hot.add(cityBean(e.getAsJsonObject()));
				}
			}
			data.add("cities", all);
			data.add("hotCities", hot);
			break;
		case "base/area":
			JsonObject city = city(params.get("cityId"));
			if (city == null) {
				throw new Call.ApiError(-1, "城市不存在");
			}
			data = new JsonObject();
			data.add("id", city.get("actualCityId"));
			data.add("name", city.get("cityCnName"));
			JsonObject areas = Backend.data("areas.json").getAsJsonObject().getAsJsonObject(city.get("actualCityId").getAsString());
			data.add("cate", areas.get("cate"));
			data.add("areas", areas.get("areas"));
			break;
		case "base/categories":
			data = Backend.data("categories.json").getAsJsonObject();
			break;
		case "base/hotel_hot_cities": // the hot cities grouped by their first letter
			data = new JsonObject();
			JsonObject groups = new JsonObject();
			for (JsonElement e : Backend.data("cities.json").getAsJsonArray()) {
				JsonObject c = e.getAsJsonObject();
				String letter = c.get("cityName").getAsString().substring(0, 1).toUpperCase();
				if (c.get("hot").getAsInt() == 1) {
					if (!groups.has(letter)) {
						groups.add(letter, new JsonArray());
					}
					groups.getAsJsonArray(letter).add(cityBean(c));
				}
			}
			data.add("cities", groups);
			for (Map.Entry<String, JsonElement> e : Backend.data("hotel.json").getAsJsonObject().entrySet()) {
				data.add(e.getKey(), e.getValue());
			}
			break;
		case "base/delivery_type":
			data = Backend.data("delivery_type.json").getAsJsonObject();
			break;
		default:
			return null;
		}
		JsonObject o = new JsonObject();
		o.addProperty("hashdata", Backend.md5(data.toString()));
		for (Map.Entry<String, JsonElement> e : data.entrySet()) {
			o.add(e.getKey(), e.getValue());
		}
		return o;
	}

	/** A city of cities.json by its actualCityId (with lo, la: its centre), or null. */
	static JsonObject city(String actualCityId) {
		for (JsonElement e : Backend.data("cities.json").getAsJsonArray()) {
			if (e.getAsJsonObject().get("actualCityId").getAsString().equals(actualCityId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A city as the app's CityBean: without the server's own fields. */
	private static JsonObject cityBean(JsonObject city) {
		JsonObject bean = city.deepCopy();
		bean.remove("hot");
		bean.remove("lo");
		bean.remove("la");
		return bean;
	}

	private static void latest(Call c) throws Exception {
		JsonObject o = new JsonObject(), verify = new JsonObject();
		o.addProperty("forceUpdate", Store.forceUpdate);
		o.addProperty("latestVer", Store.latestVer);
		o.addProperty("downloadUrl", "http://mapi.deals.example/download/raltelio_" + Store.latestVer + ".apk");
		o.addProperty("releaseDate", "2013-06-01");
		o.addProperty("changeLog", "1. 新增附近团购地图\n2. 优化下单和支付流程");
		o.addProperty("msg", "发现新版本" + Store.latestVer + "，建议立即更新");
		for (String p : c.param("verify", "").split("\\|")) {
			int q = p.indexOf('?');
			Map<String, String> params = Call.form(q < 0 ? null : p.substring(q + 1), new HashMap<String, String>(), false);
			try {
				JsonObject data = base(p.substring(0, q < 0 ? p.length() : q).replaceFirst("^/+", ""), params);
				if (data != null) {
					verify.add(p, data.get("hashdata"));
				}
			} catch (Call.ApiError e) { // a city it doesn't know: no hash
			}
		}
		o.add("verifyResult", verify);
		c.ok(o);
	}
}
