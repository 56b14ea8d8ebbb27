package com.raltelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend replacement: buying. groupon/buy (what the order screen needs: stocks, properties, the
 * user's addresses, the deal), the vouchers a user can use on a deal, order/create (checks the deal, the count,
 * the stock, the address and the voucher; stores the order unpaid in Store.orders).
 * A stored order has the fields of the app's MyGroup_New_Orders_Bean plus uin, status (1 paid, 2 unpaid, as
 * order/list's type), stockId, cashCouponId, deliveryType and addressId. Stock left and sold counts are the
 * data's less what the stored orders hold.
 */
final class OrderApi {

	static final int PAID = 1;
	static final int UNPAID = 2;

	static void register() {
		Backend.route("groupon/buy", OrderApi::buy);
		Backend.route("cash_coupon/available", OrderApi::availableVouchers);
		Backend.route("order/create", OrderApi::create);
	}

	private static void buy(Call c) throws Exception {
		String uin = c.signed();
		JsonObject deal = sellable(c.param("grouponId", ""));
		int bought = bought(uin, deal), singleLimit = deal.get("singleLimit").getAsInt();
		if (singleLimit > 0 && bought >= singleLimit) {
			throw new Call.ApiError(-100106, "已达到购买上限");
		}
		JsonObject item = new JsonObject();
		for (String k : new String[] { "grouponId", "grouponName", "grouponNameTip", "originalPrice", "presentPrice",
				"discount", "conditionId", "lowerLimit", "totalLimit", "singleLimit", "resourceType", "postage",
				"postageFreeNum", "sellType", "refundType", "img" }) {
			item.add(k, deal.get(k));
		}
		item.addProperty("singleLimitAtLeast", deal.has("singleLimitAtLeast") ? deal.get("singleLimitAtLeast").getAsInt() : 1);
		item.addProperty("totalSellCount", sold(deal));
		JsonArray stocks = new JsonArray();
		for (JsonElement e : deal.getAsJsonArray("stocks")) {
			JsonObject s = e.getAsJsonObject().deepCopy();
			s.addProperty("remainCount", remain(deal, s));
			for (int i = 1; i <= 5; i++) {
				if (!s.has("property" + i)) {
					s.addProperty("property" + i, "");
				}
			}
			stocks.add(s);
		}
		JsonObject o = new JsonObject();
		o.addProperty("alreadyBought", bought);
		JsonObject user = Store.users.get(uin);
		o.addProperty("mobile", user == null || !user.has("mobile") ? "" : user.get("mobile").getAsString());
		o.add("stocks", stocks);
		o.add("property", deal.get("property"));
		o.add("addresses", Backend.GSON.toJsonTree(Store.addresses.getOrDefault(uin, new ArrayList<JsonObject>())));
		o.add("item", item);
		c.okEnc(o);
	}

	/** The user's vouchers that can be used now (the app keeps those whose minConsumption the order reaches). */
	private static void availableVouchers(Call c) throws Exception {
		String uin = c.signed();
		sellable(c.param("grouponId", ""));
		List<JsonObject> list = new ArrayList<JsonObject>(), all = Store.vouchers.getOrDefault(uin, new ArrayList<JsonObject>());
		for (JsonObject v : all) {
			if (usable(v) == 0) {
				list.add(v);
			}
		}
		JsonObject o = new JsonObject();
		o.add("list", Backend.GSON.toJsonTree(list));
		o.addProperty("avaliableCount", list.size());
		o.addProperty("totalCount", all.size());
		c.okEnc(o);
	}

	private static void create(Call c) throws Exception {
		String uin = c.signed();
		JsonObject deal = sellable(c.param("grouponId", ""));
		int count = (int) c.longParam("count", 0), singleLimit = deal.get("singleLimit").getAsInt();
		int atLeast = deal.has("singleLimitAtLeast") ? deal.get("singleLimitAtLeast").getAsInt() : 1;
		if (count < atLeast || singleLimit > 0 && bought(uin, deal) + count > singleLimit) {
			throw new Call.ApiError(-120000, "购买数量超出限制");
		}
		JsonObject order = new JsonObject();
		JsonObject stock = deal.getAsJsonArray("stocks").get(0).getAsJsonObject();
		String stockText = "";
		if (deal.getAsJsonArray("property").size() > 0) {
			stock = null;
			Map.Entry<String, JsonElement> chosen = c.param("stockStr") == null ? null
					: JsonParser.parseString(c.param("stockStr")).getAsJsonObject().entrySet().iterator().next();
			for (JsonElement e : deal.getAsJsonArray("stocks")) {
				if (chosen != null && e.getAsJsonObject().get("stockId").getAsString().equals(chosen.getKey())) {
					stock = e.getAsJsonObject();
				}
			}
			if (stock == null) {
				throw new Call.ApiError(-120000, "请选择规格");
			}
			for (int i = 0; i < deal.getAsJsonArray("property").size(); i++) {
				stockText += (i == 0 ? "" : " ") + deal.getAsJsonArray("property").get(i).getAsJsonObject().get("itemname").getAsString()
						+ ":" + stock.get("property" + (i + 1)).getAsString();
			}
		}
		int totalLimit = deal.get("totalLimit").getAsInt();
		if (count > remain(deal, stock) || totalLimit > 0 && sold(deal) + count > totalLimit) {
			throw new Call.ApiError(-100017, "库存不足");
		}
		int price = deal.get("presentPrice").getAsInt(), postage = 0;
		JsonObject ext = new JsonObject();
		if (deal.get("resourceType").getAsInt() == 3) {
			JsonObject address = AddressApi.find(uin, c.param("addressId"));
			if (address == null) {
				throw new Call.ApiError(-120000, "请选择收货地址");
			}
			int freeNum = deal.get("postageFreeNum").getAsInt();
			postage = freeNum > 0 && count >= freeNum ? 0 : deal.get("postage").getAsInt();
			ext.add("name", address.get("name"));
			ext.add("phone", address.get("mobile"));
			ext.addProperty("address", address.get("province").getAsString() + address.get("city").getAsString()
					+ address.get("district").getAsString() + address.get("address").getAsString());
			ext.addProperty("expressId", "");
			order.add("addressId", address.get("addressID"));
			order.addProperty("deliveryType", c.param("deliveryType", "2"));
		} else if (!c.param("mobile", "").matches("1\\d{10}")) {
			throw new Call.ApiError(-120000, "请填写正确的手机号码");
		}
		int discount = 0;
		if (c.param("cashCouponId") != null) {
			JsonObject voucher = null;
			for (JsonObject v : Store.vouchers.getOrDefault(uin, new ArrayList<JsonObject>())) {
				if (v.get("cashCouponId").getAsString().equals(c.param("cashCouponId"))) {
					voucher = v;
				}
			}
			int state = voucher == null ? -2904 : usable(voucher);
			if (state != 0) {
				throw new Call.ApiError(state, "现金券不可用");
			}
			if (price * count < voucher.get("minConsumption").getAsInt()) {
				throw new Call.ApiError(-4001, "该团购不能使用现金券");
			}
			discount = voucher.get("discount").getAsInt();
			voucher.addProperty("isUsed", 1);
			voucher.addProperty("isAvailable", 0);
			order.add("cashCouponId", voucher.get("cashCouponId"));
		}
		String orderId = String.valueOf(Store.nextId());
		order.addProperty("orderId", orderId);
		order.addProperty("uin", uin);
		order.addProperty("status", UNPAID);
		order.addProperty("grouponId", deal.get("grouponId").getAsString());
		order.addProperty("fromGP", 1);
		order.addProperty("count", count);
		order.addProperty("unitPrice", price);
		order.addProperty("postage", postage);
		order.addProperty("cashCouponDiscount", discount);
		order.addProperty("totalPrice", Math.max(0, price * count + postage - discount));
		order.addProperty("refundPrice", 0);
		order.addProperty("refundedCount", 0);
		order.addProperty("availableCount", count);
		order.add("stockId", stock.get("stockId"));
		order.addProperty("stock", stockText);
		order.addProperty("mobile", c.param("mobile", ""));
		order.addProperty("createTime", String.valueOf(System.currentTimeMillis() / 1000));
		order.addProperty("payAgentType", (int) c.longParam("payAgentType", 4));
		order.addProperty("bankType", (int) c.longParam("bankType", 0));
		if (ext.size() > 0) {
			order.add("extInfo", ext);
		}
		Store.orders.add(order);
		JsonObject o = new JsonObject();
		o.addProperty("orderid", orderId);
		c.okEnc(o);
	}

	/** A deal of deals.json that is on sale: -100040 unknown, -100105 over, -100104 sold out. */
	static JsonObject sellable(String grouponId) {
		JsonObject deal = DealsApi.find(grouponId);
		if (deal == null) {
			throw new Call.ApiError(-100040, "团购不存在");
		}
		if (deal.get("sellEndTime").getAsLong() < System.currentTimeMillis() / 1000) {
			throw new Call.ApiError(-100105, "团购已结束");
		}
		if (soldOut(deal)) {
			throw new Call.ApiError(-100104, "已售罄");
		}
		return deal;
	}

	/** No stock left, or the deal's totalLimit sold. */
	static boolean soldOut(JsonObject deal) {
		int left = 0, totalLimit = deal.get("totalLimit").getAsInt();
		for (JsonElement s : deal.getAsJsonArray("stocks")) {
			left += remain(deal, s.getAsJsonObject());
		}
		return left <= 0 || totalLimit > 0 && sold(deal) >= totalLimit;
	}

	/**
	 * Sets the deal's totalSellCount and isSoldOut (1 or 0) to what the stored orders leave; call it once on a
	 * deal just read from the data. Returns the deal.
	 */
	static JsonObject counted(JsonObject deal) {
		boolean soldOut = soldOut(deal);
		deal.addProperty("totalSellCount", sold(deal));
		deal.addProperty("isSoldOut", soldOut ? 1 : 0);
		return deal;
	}

	/** The stock's count left: the data's less the stored orders of it. */
	private static int remain(JsonObject deal, JsonObject stock) {
		int n = stock.get("remainCount").getAsInt();
		for (JsonObject o : Store.orders) {
			if (o.get("stockId").getAsString().equals(stock.get("stockId").getAsString())) {
				n -= o.get("count").getAsInt();
			}
		}
		return n;
	}

	/** The deal's sold count: the data's and the stored orders'. */
	static int sold(JsonObject deal) {
		return deal.get("totalSellCount").getAsInt() + bought(null, deal);
	}

	/** The count of the deal in the user's stored orders (all users' for null). */
	private static int bought(String uin, JsonObject deal) {
		int n = 0;
		for (JsonObject o : Store.orders) {
			if (o.get("grouponId").getAsString().equals(deal.get("grouponId").getAsString())
					&& (uin == null || uin.equals(o.get("uin").getAsString()))) {
				n += o.get("count").getAsInt();
			}
		}
		return n;
	}

	/** 0 when the voucher can be used, else the error code: -2902 used, -2903 expired, -2802 not yet valid. */
	static int usable(JsonObject v) {
		long now = System.currentTimeMillis() / 1000;
		if (v.get("isUsed").getAsInt() == 1) {
			return -2902;
		}
		if (Long.parseLong(v.get("endTime").getAsString()) < now) {
			return -2903;
		}
		return Long.parseLong(v.get("beginTime").getAsString()) > now ? -2802 : 0;
	}
}
