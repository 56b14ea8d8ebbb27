package com.raltelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the backend replacement: a deal's detail (groupon/detail, DetailBean; -100040 once its endTime has
 * passed), its merchant's shops (groupon/merc_info), and the web pages of a deal (app/deal, picture and text)
 * and of its comments (app/comments, with a raltelio:// link to the shops screen). Shops are ordered by their
 * distance from lo/la when given.
 */
final class DetailApi {

	static void register() {
		Backend.route("groupon/detail", DetailApi::detail);
		Backend.route("groupon/merc_info", DetailApi::mercInfo);
		Backend.route("app/deal", DetailApi::dealPage);
		Backend.route("app/comments", DetailApi::commentsPage);
	}

	/** The deal of deals.json with this grouponId; -1 when there is none. */
	static JsonObject deal(String grouponId) {
		JsonObject deal = DealsApi.find(grouponId);
		if (deal == null) {
			throw new Call.ApiError(-1, "团购不存在");
		}
		return deal;
	}

	private static void detail(Call c) throws Exception {
		JsonObject deal = OrderApi.counted(deal(c.param("grouponId", "")));
		if (deal.get("endTime").getAsLong() < System.currentTimeMillis() / 1000) {
			throw new Call.ApiError(-100040, "团购已结束");
		}
		JsonObject merchant = deal.getAsJsonObject("merchant");
		JsonObject result = deal.deepCopy();
		for (String k : new String[] { "merchant", "comment", "stocks", "property" }) {
			result.remove(k);
		}
		result.add("mercName", merchant.get("mercName"));

		JsonArray itemlink = new JsonArray();
		for (JsonElement e : Backend.data("deals.json").getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("cityId").equals(deal.get("cityId")) && !o.get("grouponId").equals(deal.get("grouponId"))
					&& o.get("endTime").getAsLong() >= System.currentTimeMillis() / 1000) {
				itemlink.add(DealsApi.dealBean(OrderApi.counted(o)));
			}
		}

		JsonObject grouponComment = new JsonObject(), comment = new JsonObject();
		grouponComment.add("commentCount", deal.getAsJsonObject("comment").get("commentCount"));
		// 评分以百分之一分计
		grouponComment.addProperty("score", Math.round(deal.getAsJsonObject("comment").get("score").getAsDouble() * 100));
		comment.addProperty("commentType", 1);
		comment.add("grouponComment", grouponComment);

		JsonObject o = new JsonObject();
		o.add("result", result);
		o.add("itemlink", itemlink);
		o.add("comment", comment);
		JsonArray shops = shops(c, deal);
		o.addProperty("mercInfoNum", shops.size());
		JsonArray sellCityList = new JsonArray();
		sellCityList.add(deal.get("cityId"));
		o.add("sellCityList", sellCityList);
		if (shops.size() > 0) {
			o.add("memcInfo", shops.get(0));
		}
		c.ok(o);
	}

	private static void mercInfo(Call c) throws Exception {
		JsonObject deal = deal(c.param("grouponId", ""));
		JsonObject merc = deal.getAsJsonObject("merchant").deepCopy();
		JsonArray shops = new JsonArray(), map = new JsonArray();
		for (JsonElement e : shops(c, deal)) {
			JsonObject shop = new JsonObject(), point = new JsonObject();
			for (String k : new String[] { "name", "addr", "tel", "bus", "metro", "mapUrl" }) {
				shop.add(k, e.getAsJsonObject().get(k));
			}
			for (String k : new String[] { "longitude", "latitude", "actualCityId", "dist", "isNearest" }) {
				point.add(k, e.getAsJsonObject().get(k));
			}
			shops.add(shop);
			map.add(point);
		}
		merc.add("shops", shops);
		merc.add("map", map);
		JsonObject o = new JsonObject();
		o.add("mercInfo", merc);
		c.ok(o);
	}

	/** The deal's shops as MercInfo (shop, point, dist in metres from lo/la), the nearest first when lo/la given. */
	private static JsonArray shops(Call c, JsonObject deal) {
		String lo = c.param("lo"), la = c.param("la");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : deal.getAsJsonObject("merchant").getAsJsonArray("shops")) {
			JsonObject shop = e.getAsJsonObject().deepCopy();
			double slo = shop.get("longitude").getAsDouble(), sla = shop.get("latitude").getAsDouble();
			shop.addProperty("mapUrl", "http://map.deals.example/?ll=" + slo + "," + sla);
			shop.add("actualCityId", deal.get("cityId"));
			shop.addProperty("dist", lo == null || la == null ? 0
					: Math.round(DealsApi.distance(Double.parseDouble(lo), Double.parseDouble(la), shop)));
			shop.addProperty("isNearest", 0);
			list.add(shop);
		}
		list.sort(Comparator.comparingLong(s -> s.get("dist").getAsLong()));
		if (lo != null && la != null && !list.isEmpty()) {
			list.get(0).addProperty("isNearest", 1);
		}
		JsonArray shops = new JsonArray();
		list.forEach(shops::add);
		return shops;
	}

	/** 图文详情页 */
	private static void dealPage(Call c) throws Exception {
		JsonObject deal = deal(c.param("grouponId", ""));
		page(c, deal.get("grouponName").getAsString(), "<h3>" + deal.get("grouponNameTip").getAsString() + "</h3>"
				+ deal.get("grouponDetails").getAsString() + "<h4>特别提示</h4><p>" + deal.get("speTips").getAsString() + "</p>");
	}

	/** 评价页：评价人数、平均分，及查看商家分店的链接 */
	private static void commentsPage(Call c) throws Exception {
		JsonObject deal = deal(c.param("grouponId", ""));
		JsonObject comment = deal.getAsJsonObject("comment");
		page(c, deal.get("grouponName").getAsString() + " 评价", "<p>共" + comment.get("commentCount").getAsInt()
				+ "人评价，平均" + comment.get("score").getAsString() + "分</p><p><a href=\"raltelio://Activity_MercInfo?grouponId="
				+ deal.get("grouponId").getAsString() + "&cityId=" + deal.get("cityId").getAsString() + "\">查看商家分店</a></p>");
	}

	private static void page(Call c, String title, String body) throws Exception {
		c.send(200, "text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
