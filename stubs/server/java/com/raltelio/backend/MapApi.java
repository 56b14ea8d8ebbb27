package com.raltelio.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend replacement: the deals near a position on the map (groupon/near). Every shop of a deal on
 * sale (of classId as groupon/search takes it: "0" all, a category, a top one or its "全部") within dist metres
 * of lo/la is a point "lo_la" (its dist in whole metres, its deals); points are ordered by sortKey and sort as
 * groupon/search orders its deals (DealsApi.order, on the shop's distance; distance unless given) and paged by
 * pageSize; a page past the last has no points.
 */
final class MapApi {

	static void register() {
		Backend.route("groupon/near", MapApi::near);
	}

	private static void near(Call c) throws Exception {
		double lo = Double.parseDouble(c.param("lo", "0")), la = Double.parseDouble(c.param("la", "0"));
		long dist = c.longParam("dist", 2000), page = c.longParam("page", 1), pageSize = c.longParam("pageSize", 30);
		JsonObject categories = Backend.data("categories.json").getAsJsonObject();
		String classId = DealsApi.topCategory(categories, c.param("classId", "0"), true);
		// each shop in reach with its deal (dist: the shop's), in the asked order
		List<JsonObject[]> found = new ArrayList<JsonObject[]>();
		for (JsonElement e : Backend.data("deals.json").getAsJsonArray()) {
			JsonObject deal = OrderApi.counted(e.getAsJsonObject());
			if (!DealsApi.onSale(deal, categories, classId)) {
				continue;
			}
			for (JsonElement s : deal.getAsJsonObject("merchant").getAsJsonArray("shops")) {
				long d = Math.round(DealsApi.distance(lo, la, s.getAsJsonObject()));
				if (d <= dist) {
					JsonObject hit = deal.deepCopy();
					hit.addProperty("dist", d);
					found.add(new JsonObject[] { s.getAsJsonObject(), hit });
				}
			}
		}
		Comparator<JsonObject> order = DealsApi.order(c.param("sortKey", "100004"), c.param("sort"));
		if (order != null) {
			found.sort(Comparator.comparing(f -> f[1], order));
		}
		JsonObject points = new JsonObject();
		Map<String, JsonObject> deals = new LinkedHashMap<String, JsonObject>();
		for (JsonObject[] f : found) {
			DealsApi.point(points, f[0], f[1].get("dist").getAsLong(), f[1]);
			deals.put(f[1].get("grouponId").getAsString(), f[1]);
		}
		// the page's points and their deals
		JsonObject o = new JsonObject(), pagePoints = new JsonObject(), groupons = new JsonObject();
		List<String> keys = new ArrayList<String>(points.keySet());
		for (String key : Call.page(keys, page, pageSize)) {
			pagePoints.add(key, points.get(key));
			for (JsonElement id : points.getAsJsonObject(key).getAsJsonArray("groupons")) {
				JsonObject deal = deals.get(id.getAsJsonObject().get("grouponId").getAsString()), g = new JsonObject();
				for (String k : new String[] { "grouponName", "categoryId", "presentPrice", "img" }) {
					g.add(k, deal.get(k));
				}
				groupons.add(deal.get("grouponId").getAsString(), g);
			}
		}
		o.addProperty("count", keys.size());
		o.add("points", pagePoints);
		o.add("groupons", groupons);
		c.ok(o);
	}
}
