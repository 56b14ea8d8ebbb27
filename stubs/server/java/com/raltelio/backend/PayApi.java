package com.raltelio.backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Part of the backend replacement: paying an order (payment itself is a plain stand-in; an order is paid only
 * when a test tells a stand-in cashier to pay).
 * - pay/seller_info: what the Alipay client (partner, seller, notifyUrl) or WeChat (a PayReq) needs for an order.
 * - pay/alipay_notify: Alipay's notice of a paid trade (sent by the Alipay client stand-in once a test paid).
 * - pay/wap_url: the web cashier's URL for an order; pay/cashier is that page: action=pay leads to pay/callback
 *   with retCode=0, action=cancel with retCode=-1.
 * - pay/wx_cashier: WeChat's cashier for a prepayId: action=pay answers the result page's URL (the returnKey
 *   WeChat hands to the app), action=cancel an empty one.
 * - pay/callback and pay/empty_callback: the result pages; retCode=0 with the cashier's token marks the order paid.
 */
final class PayApi {

	private static final String HOST = "http://mapi.shop.example/";

	static void register() {
		Backend.route("pay/seller_info", PayApi::sellerInfo);
		Backend.route("pay/alipay_notify", PayApi::alipayNotify);
		Backend.route("pay/wap_url", PayApi::wapUrl);
		Backend.route("pay/cashier", PayApi::cashier);
		Backend.route("pay/wx_cashier", PayApi::wxCashier);
		Backend.route("pay/callback", PayApi::callback);
		Backend.route("pay/empty_callback", PayApi::callback);
	}

	private static void sellerInfo(Call c) throws Exception {
		JsonObject order = unpaid(c.signed(), c.param("orderId", "")), o = new JsonObject();
		if ("4".equals(c.param("payAgentType"))) {
			String prepayId = "wx" + token();
			order.addProperty("prepayId", prepayId);
			o.addProperty("appId", "wxraltelio");
			o.addProperty("partnerId", "1900000109");
			o.addProperty("prepayId", prepayId);
			o.addProperty("nonceStr", token());
			o.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
			o.addProperty("packageValue", "Sign=WXPay");
			o.addProperty("sign", Backend.md5(o.toString()).toUpperCase());
		} else {
			o.addProperty("partner", "2088000000000000");
			o.addProperty("seller", "pay@tuan.example");
			o.addProperty("notifyUrl", HOST + "pay/alipay_notify");
		}
		c.okEnc(o);
	}

	private static void alipayNotify(Call c) throws Exception {
		JsonObject order = OrdersApi.find(Store.orders, "orderId", c.param("out_trade_no", ""));
		boolean ok = order != null && "TRADE_SUCCESS".equals(c.param("trade_status"))
				&& new BigDecimal(c.param("total_fee", "-1")).movePointRight(2).intValue() == order.get("totalPrice").getAsInt();
		if (ok) {
			order.addProperty("status", OrderApi.PAID);
		}
		c.send(200, "text/plain", (ok ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
	}

	private static void wapUrl(Call c) throws Exception {
		JsonObject order = unpaid(c.signed(), c.param("orderId", "")), o = new JsonObject();
		if (!order.has("cashierToken")) { // one cashier page an order, until it is paid
			order.addProperty("cashierToken", token());
		}
		o.addProperty("redirectUrl", HOST + "pay/cashier?token=" + order.get("cashierToken").getAsString());
		c.okEnc(o);
	}

	private static void cashier(Call c) throws Exception {
		JsonObject order = OrdersApi.find(Store.orders, "cashierToken", c.param("token", ""));
		if (order == null) {
			throw new Call.ApiError(-100041, "订单不存在");
		}
		String action = c.param("action", "");
		if (action.isEmpty()) {
			String self = HOST + "pay/cashier?token=" + c.param("token");
			page(c, "<p>订单 " + order.get("orderId").getAsString() + " 应付 " + yuan(order) + " 元</p><a href=\"" + self
					+ "&action=pay\">确认支付</a> <a href=\"" + self + "&action=cancel\">取消</a>");
		} else {
			c.ex.getResponseHeaders().set("Location", HOST + "pay/callback?" + result(order, "pay".equals(action)));
			c.send(302, "text/html", new byte[0]);
		}
	}

	private static void wxCashier(Call c) throws Exception {
		JsonObject order = OrdersApi.find(Store.orders, "prepayId", c.param("prepayId", ""));
		if (order == null) {
			throw new Call.ApiError(-100041, "订单不存在");
		}
		String returnKey = "pay".equals(c.param("action")) ? HOST + "pay/empty_callback?" + result(order, true) : "";
		c.send(200, "text/plain;charset=UTF-8", returnKey.getBytes(StandardCharsets.UTF_8));
	}

	private static void callback(Call c) throws Exception {
		for (JsonObject o : Store.orders) {
			if ("0".equals(c.param("retCode")) && c.param("token", "").equals(o.has("paidToken") ? o.get("paidToken").getAsString() : null)) {
				o.addProperty("status", OrderApi.PAID);
				o.remove("paidToken");
			}
		}
		page(c, "0".equals(c.param("retCode")) ? "支付成功" : "支付未完成");
	}

	/** The query of a result page: retCode=0 and a token that pays the order, or retCode=-1. */
	private static String result(JsonObject order, boolean paid) {
		if (!paid) {
			return "retCode=-1";
		}
		String token = token();
		order.addProperty("paidToken", token);
		return "retCode=0&token=" + token;
	}

	/** The user's order that is not paid yet: -100041 unknown, -100014 paid. */
	private static JsonObject unpaid(String uin, String orderId) {
		JsonObject order = OrdersApi.find(Store.orders, "orderId", orderId);
		if (order == null || !uin.equals(order.get("uin").getAsString())) {
			throw new Call.ApiError(-100041, "订单不存在");
		}
		if (order.get("status").getAsInt() == OrderApi.PAID) {
			throw new Call.ApiError(-100014, "订单已支付");
		}
		return order;
	}

	private static String yuan(JsonObject order) {
		return BigDecimal.valueOf(order.get("totalPrice").getAsInt(), 2).toPlainString();
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static void page(Call c, String body) throws Exception {
		c.send(200, "text/html;charset=UTF-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
