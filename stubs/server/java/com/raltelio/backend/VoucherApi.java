package com.raltelio.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the backend replacement: the user's vouchers (cash coupons). cash_coupon/fetch gives the user one
 * voucher of a batch of data/vouchers.json (-100048 already taken, -100049 new users only, -100051 run out);
 * cash_coupon/list pages the user's vouchers, newest first, with isExpired / isExpiring (ends within 3 days).
 * A stored voucher (Store.vouchers) has the fields of the app's VoucherBean.
 */
final class VoucherApi {

	static void register() {
		Backend.route("cash_coupon/list", VoucherApi::list);
		Backend.route("cash_coupon/fetch", VoucherApi::fetch);
	}

	private static void list(Call c) throws Exception {
		String uin = c.signed();
		List<JsonObject> all = new ArrayList<JsonObject>(Store.vouchers.getOrDefault(uin, new ArrayList<JsonObject>()));
		Collections.reverse(all);
		int page = (int) Math.max(1, c.longParam("page", 1)), size = (int) Math.max(1, c.longParam("size", 10));
		long now = System.currentTimeMillis() / 1000;
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject stored : Call.page(all, page, size)) {
			JsonObject v = stored.deepCopy();
			long end = v.get("endTime").getAsLong();
			v.addProperty("isExpired", end < now ? 1 : 0);
			v.addProperty("isExpiring", end >= now && end - now < 3 * 86400 ? 1 : 0);
			list.add(v);
		}
		JsonObject o = new JsonObject();
		o.add("list", Backend.GSON.toJsonTree(list));
		o.addProperty("page", page);
		o.addProperty("pageCount", (all.size() + size - 1) / size);
		o.addProperty("totalCount", all.size());
		c.okEnc(o);
	}

	private static void fetch(Call c) throws Exception {
		String uin = c.signed(), batchId = c.param("batchId", "");
		JsonObject batch = null;
		for (JsonElement e : Backend.data("vouchers.json").getAsJsonArray()) {
			if (e.getAsJsonObject().get("batchId").getAsString().equals(batchId)) {
				batch = e.getAsJsonObject();
			}
		}
		if (batch == null) {
			throw new Call.ApiError(-100050, "代金券不存在");
		}
		int taken = 0;
		for (List<JsonObject> vouchers : Store.vouchers.values()) {
			for (JsonObject v : vouchers) {
				taken += v.has("batchId") && v.get("batchId").getAsString().equals(batchId) ? 1 : 0;
			}
		}
		for (JsonObject v : Store.vouchers.getOrDefault(uin, new ArrayList<JsonObject>())) {
			if (v.has("batchId") && v.get("batchId").getAsString().equals(batchId)) {
				throw new Call.ApiError(-100048, "您已领取过该代金券");
			}
		}
		if (taken >= batch.get("total").getAsInt()) {
			throw new Call.ApiError(-100051, "代金券已领完");
		}
		for (JsonObject o : Store.orders) {
			if (batch.get("newOnly").getAsInt() == 1 && o.get("uin").getAsString().equals(uin)) {
				throw new Call.ApiError(-100049, "该代金券仅限新用户领取");
			}
		}
		JsonObject v = new JsonObject();
		v.addProperty("cashCouponId", String.valueOf(Store.nextId()));
		v.addProperty("batchId", batchId);
		for (String k : new String[] { "name", "discount", "minConsumption", "usage" }) {
			v.add(k, batch.get(k));
		}
		v.addProperty("beginTime", batch.get("beginTime").getAsString());
		v.addProperty("endTime", batch.get("endTime").getAsString());
		v.addProperty("url", "");
		v.addProperty("isUsed", 0);
		v.addProperty("isAvailable", 1);
		Store.vouchers.computeIfAbsent(uin, k -> new CopyOnWriteArrayList<JsonObject>()).add(v);
		c.ok(null);
	}
}
