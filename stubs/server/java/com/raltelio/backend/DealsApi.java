package com.raltelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend replacement: the deals (data/deals.json).
 * groupon/search: the deals on sale (now between beginTime and endTime) of a city (cityId; customClass, a hotel city, stands for the city instead), of an
 * area (areaId: the city itself, an area or a business), of a category (classId: "0" = all; a top category or
 * its "全部" entry covers its sub-categories), matching a keyword (key: in the deal's, merchant's and
 * category names), within dist metres of lo/la; sorted by sortKey (90000 newest, 100001 sales, 100002 price,
 * 100003 discount, 100004 distance; sort desc descending, else ascending; none = the data's order), one page (page from 1, pageSize).
 * retData {count, list: [deal as DealBean, every field a string, prices in cents; dist in metres with lo/la;
 * totalSellCount and isSoldOut as OrderApi.counted makes them],
 * points: {"lo_la": {dist, groupons: [{grouponId}]}} for the shops of the page's deals}.
 */
final class DealsApi {

	static void register() {
		Backend.route("groupon/search", DealsApi::search);
	}

	private static void search(Call c) throws Exception {
		String city = c.param("customClass", c.param("cityId", ""));
		String area = c.param("areaId", city);
		String key = c.param("key", "").trim().toLowerCase();
		boolean located = c.param("lo") != null && c.param("la") != null;
		double lo = located ? Double.parseDouble(c.param("lo")) : 0, la = located ? Double.parseDouble(c.param("la")) : 0;
		long maxDist = c.longParam("dist", 0);
		JsonObject categories = Backend.data("categories.json").getAsJsonObject();
		String classId = topCategory(categories, c.param("classId", "0"), true);

		List<JsonObject> deals = new ArrayList<JsonObject>();
		for (JsonElement e : Backend.data("deals.json").getAsJsonArray()) {
			JsonObject d = OrderApi.counted(e.getAsJsonObject());
			if (!onSale(d, categories, classId) || !d.get("cityId").getAsString().equals(city)
					|| !(area.equals(city) || area.equals(d.get("areaId").getAsString()) || area.equals(d.get("businessId").getAsString()))
					|| !key.isEmpty() && !names(d, categories).contains(key)) {
				continue;
			}
			if (located) {
				double dist = nearest(d, lo, la);
				if (maxDist > 0 && !(dist <= maxDist)) {
					continue;
				}
				if (!Double.isNaN(dist)) {
					d.addProperty("dist", dist);
				}
			}
			deals.add(d);
		}

		Comparator<JsonObject> order = order(c.param("sortKey", ""), c.param("sort"));
		if (order != null) {
			deals.sort(order);
		}

		JsonArray list = new JsonArray();
		JsonObject points = new JsonObject();
		for (JsonObject d : Call.page(deals, c.longParam("page", 1), c.longParam("pageSize", 10))) {
			list.add(dealBean(d));
			for (JsonElement s : d.getAsJsonObject("merchant").getAsJsonArray("shops")) {
				point(points, s.getAsJsonObject(), located ? Math.round(distance(lo, la, s.getAsJsonObject())) : 0, d);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("count", deals.size());
		o.add("list", list);
		o.add("points", points);
		c.ok(o);
	}

	/** The deal of deals.json with this grouponId, or null. */
	static JsonObject find(String grouponId) {
		for (JsonElement e : Backend.data("deals.json").getAsJsonArray()) {
			if (e.getAsJsonObject().get("grouponId").getAsString().equals(grouponId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Adds the deal to the shop's point of points ("lo_la": {dist, groupons: [{grouponId}]}), made with dist when new. */
	static void point(JsonObject points, JsonObject shop, long dist, JsonObject deal) {
		String at = shop.get("longitude").getAsString() + "_" + shop.get("latitude").getAsString();
		if (!points.has(at)) {
			JsonObject point = new JsonObject();
			point.addProperty("dist", dist);
			point.add("groupons", new JsonArray());
			points.add(at, point);
		}
		JsonObject groupon = new JsonObject();
		groupon.addProperty("grouponId", deal.get("grouponId").getAsString());
		points.getAsJsonObject(at).getAsJsonArray("groupons").add(groupon);
	}

	/** A deal as the list's DealBean/SearchDealBean: its plain fields as strings, dist a number, the image prefixes. */
	static JsonObject dealBean(JsonObject d) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> e : d.entrySet()) {
			if (e.getValue().isJsonPrimitive()) {
				o.addProperty(e.getKey(), e.getValue().getAsString());
			}
		}
		o.add("isSoldOut", d.get("isSoldOut"));
		if (d.has("dist")) {
			o.add("dist", d.get("dist"));
		}
		for (String size : new String[] { "img21", "img32", "img53" }) {
			o.add(size, d.get("img"));
		}
		return o;
	}

	/**
	 * On sale now (beginTime to endTime) and of classId (as topCategory(.., true) makes it): "0" all, a category, or
	 * a top category with those under it.
	 */
	static boolean onSale(JsonObject d, JsonObject categories, String classId) {
		long now = System.currentTimeMillis() / 1000;
		String category = d.get("categoryId").getAsString();
		return now >= d.get("beginTime").getAsLong() && now <= d.get("endTime").getAsLong()
				&& ("0".equals(classId) || classId.equals(category) || classId.equals(topCategory(categories, category, false)));
	}

	/**
	 * The top category a category id lies under (a sub-category's parent, else the id itself). With whole, only a
	 * "全部" entry (its parent as a whole) leads to the parent: another sub-category stays itself.
	 */
	static String topCategory(JsonObject categories, String id, boolean whole) {
		for (Map.Entry<String, JsonElement> top : categories.entrySet()) {
			for (JsonElement sub : top.getValue().getAsJsonObject().getAsJsonArray("category")) {
				if (sub.getAsJsonObject().get("id").getAsString().equals(id)) {
					return !whole || "全部".equals(sub.getAsJsonObject().get("name").getAsString()) ? top.getKey() : id;
				}
			}
		}
		return id;
	}

	/** The names a keyword is looked for in (lower case): the deal's, its merchant's, its category's and its top's. */
	private static String names(JsonObject d, JsonObject categories) {
		StringBuilder s = new StringBuilder();
		for (String f : new String[] { "grouponName", "grouponNameTip", "grouponMainName" }) {
			s.append(d.get(f).getAsString()).append('\n');
		}
		s.append(d.getAsJsonObject("merchant").get("mercName").getAsString()).append('\n');
		String category = d.get("categoryId").getAsString();
		for (Map.Entry<String, JsonElement> top : categories.entrySet()) {
			for (JsonElement sub : top.getValue().getAsJsonObject().getAsJsonArray("category")) {
				if (sub.getAsJsonObject().get("id").getAsString().equals(category)) {
					s.append(sub.getAsJsonObject().get("name").getAsString()).append('\n');
					s.append(top.getValue().getAsJsonObject().get("name").getAsString());
				}
			}
		}
		return s.toString().toLowerCase();
	}

	/**
	 * The deals' order of sortKey (90000 newest, 100001 sales, 100002 price, 100003 discount, 100004 distance: the
	 * deal's dist): descending when sort is "desc", else ascending; a deal without the field last. null for no or
	 * another sortKey.
	 */
	static Comparator<JsonObject> order(String sortKey, String sort) {
		String field = sortField(sortKey);
		if (field == null) {
			return null;
		}
		Comparator<JsonObject> order = Comparator.comparingDouble(d -> d.has(field) ? d.get(field).getAsDouble() : Double.MAX_VALUE);
		return "desc".equals(sort) ? order.reversed() : order;
	}

	private static String sortField(String sortKey) {
		switch (sortKey) {
		case "90000":
			return "beginTime";
		case "100001":
			return "totalSellCount";
		case "100002":
			return "presentPrice";
		case "100003":
			return "discount";
		case "100004":
			return "dist";
		default:
			return null;
		}
	}

	/** Metres from lo/la to the deal's nearest shop; NaN for a deal without shops. */
	private static double nearest(JsonObject d, double lo, double la) {
		double best = Double.NaN;
		for (JsonElement s : d.getAsJsonObject("merchant").getAsJsonArray("shops")) {
			double m = Math.round(distance(lo, la, s.getAsJsonObject()));
			best = Double.isNaN(best) ? m : Math.min(best, m);
		}
		return best;
	}

	/** Great-circle distance in metres. */
	static double distance(double lo, double la, JsonObject shop) {
		double la1 = Math.toRadians(la), la2 = Math.toRadians(shop.get("latitude").getAsDouble());
		double dLa = la2 - la1, dLo = Math.toRadians(shop.get("longitude").getAsDouble() - lo);
		double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
