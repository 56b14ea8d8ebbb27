package com.raltelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Part of the backend replacement: my orders (user/my, order/list, order/detail, order/delete, order/express,
 * order/qrcode) from Store.orders, and the orders of the older systems (orderhistory/list, orderhistory/detail)
 * from Store.historyOrders. A stored order (JsonObject, as OrderApi's order/create makes it) carries the fields of
 * the app's MyGroup_New_Orders_Bean (orderId, grouponId, fromGP, count, unitPrice, totalPrice, cashCouponDiscount,
 * postage, stock, mobile, createTime, payAgentType, bankType, refundPrice, refundedCount; a goods order's
 * extInfo{name, phone, address, expressId}) and the server's own: uin, status (1 paid, 2 unpaid, 3 expired,
 * 4 refunded: order/list's type), tokens (issued when a paid order is first read), expressName and trace (a shipped
 * goods order). An order of an older system has the same fields and orderType (1 示例团购, 2 QQ团购, 3 F团).
 */
final class OrdersApi {

	private static final Random RANDOM = new Random();

	static void register() {
		Backend.route("user/my", OrdersApi::my);
		Backend.route("order/list", OrdersApi::list);
		Backend.route("orderhistory/list", OrdersApi::historyList);
		Backend.route("orderhistory/detail", c -> {
			c.signed();
			c.okEnc(detail(order(c, true)));
		});
		Backend.route("order/detail", c -> {
			c.signed();
			c.okEnc(detail(order(c, false)));
		});
		Backend.route("order/delete", OrdersApi::delete);
		Backend.route("order/express", OrdersApi::express);
		Backend.route("order/qrcode", OrdersApi::qrcode);
	}

	private static void my(Call c) throws Exception {
		String uin = c.signed();
		JsonObject counts = new JsonObject();
		int available = 0;
		for (int state = 1; state <= 4; state++) {
			counts.addProperty(String.valueOf(state), 0);
		}
		for (JsonObject o : orders(uin, false)) {
			String state = o.get("status").getAsString();
			counts.addProperty(state, counts.get(state).getAsInt() + 1);
			available += "1".equals(state) ? availableCount(o) : 0; // only a paid order's codes can still be used
		}
		JsonObject my = new JsonObject();
		my.add("ordersCount", counts);
		int vouchers = 0;
		for (JsonObject v : Store.vouchers.getOrDefault(uin, new ArrayList<JsonObject>())) {
			vouchers += OrderApi.usable(v) == 0 ? 1 : 0;
		}
		my.addProperty("cashCouponCount", vouchers);
		my.addProperty("availableCount", available);
		c.okEnc(my);
	}

	/** The user's orders of a state (type), with their deals. */
	private static void list(Call c) throws Exception {
		JsonObject groupons = new JsonObject();
		JsonObject r = page(c, false, "status", o -> {
			JsonObject bean = o.deepCopy();
			for (String k : new String[] { "uin", "status", "tokens", "expressName", "trace" }) {
				bean.remove(k);
			}
			bean.addProperty("availableCount", availableCount(o));
			groupons.add(o.get("grouponId").getAsString(), groupon(deal(o)));
			return bean;
		});
		r.add("groupons", groupons);
		c.okEnc(r);
	}

	/** The user's orders of an older system (type). */
	private static void historyList(Call c) throws Exception {
		c.okEnc(page(c, true, "orderType", o -> {
			JsonObject deal = deal(o), bean = new JsonObject();
			bean.add("orderId", o.get("orderId"));
			bean.add("orderType", o.get("orderType"));
			bean.add("grouponNameTip", deal.get("grouponNameTip"));
			bean.addProperty("count", o.get("count").getAsString());
			bean.add("img", deal.get("img"));
			bean.addProperty("unitPrice", o.get("unitPrice").getAsString());
			bean.addProperty("totalPrice", o.get("totalPrice").getAsString());
			return bean;
		}));
	}

	/**
	 * A page (page, size) of the signed-in user's orders (of the older systems with history) whose field is the
	 * call's type, newest first, each as bean makes it: {totalCount, orders}.
	 */
	private static JsonObject page(Call c, boolean history, String field, Function<JsonObject, JsonObject> bean) {
		List<JsonObject> all = ofType(orders(c.signed(), history), field, c.param("type"));
		JsonArray page = new JsonArray();
		for (JsonObject o : Call.page(all, c.longParam("page", 1), c.longParam("size", 10))) {
			page.add(bean.apply(o));
		}
		JsonObject r = new JsonObject();
		r.addProperty("totalCount", all.size());
		r.add("orders", page);
		return r;
	}

	/** Only an unpaid order can be deleted. */
	private static void delete(Call c) throws Exception {
		c.signed();
		JsonObject o = order(c, false);
		if (o.get("status").getAsInt() != 2) {
			throw new Call.ApiError(-100041, "订单已支付");
		}
		Store.orders.remove(o);
		c.ok(null);
	}

	private static void express(Call c) throws Exception {
		c.signed();
		JsonObject o = order(c, false), ext = o.getAsJsonObject("extInfo");
		if (ext == null || !ext.has("expressId") || ext.get("expressId").getAsString().isEmpty()) {
			throw new Call.ApiError(-120000, "订单尚未发货");
		}
		JsonObject r = new JsonObject();
		r.add("expressName", o.get("expressName"));
		r.add("expressId", ext.get("expressId"));
		r.add("trace", o.get("trace"));
		c.okEnc(r);
	}

	/**
	 * The QR image of a token (qrCode "/order/qrcode|orderId=..&token=..") of an order, or of an order of the older
	 * systems: base64 PNG with -_. for +/=.
	 */
	private static void qrcode(Call c) throws Exception {
		c.signed();
		String token = c.param("token", "");
		boolean found = false;
		JsonObject o = find(orders(c.uin, false), "orderId", c.param("orderId"));
		for (JsonElement t : tokens(o != null ? o : order(c, true))) {
			found |= t.getAsJsonObject().get("token").getAsString().equals(token);
		}
		if (!found) {
			throw new Call.ApiError(-100014, "券不存在");
		}
		JsonObject r = new JsonObject();
		r.addProperty("img", Base64.getEncoder().encodeToString(codeImage(token)).replace('+', '-').replace('/', '_')
				.replace('=', '.'));
		c.okEnc(r);
	}

	/** A plain image of the code: a row of black and white modules for each character's bits, in a margin. */
	private static byte[] codeImage(String code) throws Exception {
		int m = 6, w = (8 + 2) * m, h = (code.length() + 2) * m;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int row = y / m - 1, bit = x / m - 1;
				boolean dark = row >= 0 && row < code.length() && bit >= 0 && bit < 8
						&& (code.charAt(row) >> (7 - bit) & 1) == 1;
				img.setRGB(x, y, dark ? 0x000000 : 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** MyGroup_OrderDetail_Bean of an order (order/detail and orderhistory/detail). */
	private static JsonObject detail(JsonObject o) {
		JsonObject deal = deal(o), d = new JsonObject();
		boolean history = o.has("orderType");
		for (String k : new String[] { "orderId", "grouponId", "count", "createTime", "totalPrice", "unitPrice",
				"cashCouponDiscount", "mobile", "payAgentType", "fromGP", "refundedCount", "stock", "postage", "extInfo" }) {
			d.add(k, o.get(k));
		}
		JsonArray tokens = tokens(o);
		int used = 0;
		for (JsonElement t : tokens) {
			used += t.getAsJsonObject().get("isUsed").getAsInt();
		}
		d.addProperty("availableCount", availableCount(o));
		d.addProperty("usedCount", used);
		d.addProperty("isUnpaid", o.get("status").getAsInt() == 2 ? 1 : 0);
		d.addProperty("resource", !history || o.get("orderType").getAsInt() == 1 ? 1 : 2);
		d.add("orgDealId", o.get("grouponId"));
		d.add("grouponName", deal.get("grouponName"));
		d.add("discount", deal.get("discount"));
		d.addProperty("validTime", deal.get("okTime").getAsString());
		d.add("img", deal.get("img"));
		d.add("img53", deal.get("img"));
		d.add("speTips", deal.get("speTips"));
		d.add("refundType", deal.get("refundType"));
		d.add("resourceType", deal.get("resourceType"));
		d.addProperty("status", status(o, deal));
		d.add("groupon", groupon(deal));
		JsonObject merc = new JsonObject();
		merc.add("mercName", deal.getAsJsonObject("merchant").get("mercName"));
		merc.add("shops", deal.getAsJsonObject("merchant").get("shops"));
		d.add("mercInfo", merc);
		d.add("tokens", tokens);
		return d;
	}

	/** The state the order detail shows (the app compares it with its strings can_use, had_send ...). */
	private static String status(JsonObject o, JsonObject deal) {
		if (deal.get("resourceType").getAsInt() == 3) {
			JsonObject ext = o.getAsJsonObject("extInfo");
			return ext != null && ext.has("expressId") && !ext.get("expressId").getAsString().isEmpty() ? "已发货" : "未发货";
		}
		switch (o.get("status").getAsInt()) {
		case 2:
			return "未支付";
		case 4:
			return "已退款";
		default:
			if (deal.get("okTime").getAsLong() * 1000 < System.currentTimeMillis() || o.get("status").getAsInt() == 3) {
				return "已过期";
			}
			return availableCount(o) > 0 ? "可使用" : "已使用";
		}
	}

	/** The vouchers of a paid voucher order, issued (count of them) when first read. */
	private static synchronized JsonArray tokens(JsonObject o) {
		if (!o.has("tokens")) {
			JsonArray tokens = new JsonArray();
			if (o.get("status").getAsInt() != 2 && deal(o).get("resourceType").getAsInt() != 3) {
				for (int i = 0; i < o.get("count").getAsInt(); i++) {
					String token = String.format("%06d%06d", RANDOM.nextInt(1000000), RANDOM.nextInt(1000000));
					JsonObject t = new JsonObject();
					t.addProperty("token", token);
					t.addProperty("serial", String.format("%06d", RANDOM.nextInt(1000000)));
					t.addProperty("qrCode", "/order/qrcode|orderId=" + o.get("orderId").getAsString() + "&token=" + token);
					t.addProperty("vPass", "V" + token);
					t.addProperty("isUsed", 0);
					t.addProperty("isRefund", 0);
					t.addProperty("applyState", 0);
					t.addProperty("useTime", "");
					t.add("subTokens", new JsonObject());
					tokens.add(t);
				}
			}
			o.add("tokens", tokens);
		}
		return o.getAsJsonArray("tokens");
	}

	private static int availableCount(JsonObject o) {
		int n = 0;
		for (JsonElement t : tokens(o)) {
			n += t.getAsJsonObject().get("isUsed").getAsInt() == 0 && t.getAsJsonObject().get("isRefund").getAsInt() == 0 ? 1 : 0;
		}
		return n;
	}

	/** MyGroup_New_Groupons_Bean of a deal. */
	private static JsonObject groupon(JsonObject deal) {
		JsonObject g = new JsonObject();
		for (String k : new String[] { "grouponName", "grouponNameTip", "originalPrice", "img", "resourceType",
				"refundType" }) {
			g.add(k, deal.get(k));
		}
		g.addProperty("isSoldOut", OrderApi.soldOut(deal) ? 1 : 0);
		g.addProperty("validTime", deal.get("okTime").getAsString());
		g.addProperty("endTime", deal.get("endTime").getAsString());
		g.addProperty("isExpired", deal.get("endTime").getAsLong() * 1000 < System.currentTimeMillis() ? 1 : 0);
		g.addProperty("isOffline", 0);
		g.addProperty("tokenVerifyType", 1);
		return g;
	}

	private static JsonObject deal(JsonObject order) {
		JsonObject deal = DealsApi.find(order.get("grouponId").getAsString());
		if (deal == null) {
			throw new Call.ApiError(-100041, "订单不存在");
		}
		return deal;
	}

	/** The user's order named by orderId (of the older systems or not); -100014 when it isn't there. */
	private static JsonObject order(Call c, boolean history) {
		JsonObject o = find(orders(c.uin, history), "orderId", c.param("orderId"));
		if (o == null) {
			throw new Call.ApiError(-100041, "订单不存在");
		}
		return o;
	}

	/** The first of the orders whose field (orderId, cashierToken ...) holds the value, or null. */
	static JsonObject find(List<JsonObject> orders, String field, String value) {
		for (JsonObject o : orders) {
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The user's orders, newest first. */
	private static List<JsonObject> orders(String uin, boolean history) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : history ? Store.historyOrders : Store.orders) {
			if (uin.equals(o.get("uin").getAsString())) {
				list.add(0, o);
			}
		}
		return list;
	}

	/** The orders whose field (status, orderType) is the type asked for. */
	private static List<JsonObject> ofType(List<JsonObject> orders, String field, String type) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : orders) {
			if (o.get(field).getAsString().equals(type)) {
				list.add(o);
			}
		}
		return list;
	}
}
