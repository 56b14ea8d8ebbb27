package com.raltelio.backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the backend replacement: in memory, what the server creates (sessions, users, orders, addresses)
 * and what it is configured with; reset() forgets it all (tests).
 */
public final class Store {

	/** skey -> uin */
	public static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** uin -> user */
	public static final Map<String, JsonObject> users = new ConcurrentHashMap<String, JsonObject>();
	public static final List<JsonObject> orders = new CopyOnWriteArrayList<JsonObject>();
	/** the users' orders of the older systems (OrdersApi: orderhistory/...) */
	public static final List<JsonObject> historyOrders = new CopyOnWriteArrayList<JsonObject>();
	/** uin -> that user's addresses */
	public static final Map<String, List<JsonObject>> addresses = new ConcurrentHashMap<String, List<JsonObject>>();
	/** uin -> that user's vouchers (cash coupons) */
	public static final Map<String, List<JsonObject>> vouchers = new ConcurrentHashMap<String, List<JsonObject>>();

	/** capSes -> the code its captcha image shows (until a register or login uses it) */
	public static final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
	/** QQ accessToken or Alipay authToken -> {id: the openId or alipayUserId, uin, nickName, email}: only these sign in */
	public static final Map<String, JsonObject> unionTokens = new ConcurrentHashMap<String, JsonObject>();

	/** version/latest answers this version (not newer than the app's 1.0 by default) */
	public static volatile String latestVer;
	/** version/latest's forceUpdate, "0" or "1" */
	public static volatile String forceUpdate;

	private static final AtomicLong ids = new AtomicLong();

	static {
		reset();
	}

	/** A new id (uins, orders, addresses ...), at least 8 digits: SecurityUtil needs keys of 6 chars or more. */
	public static long nextId() {
		return ids.incrementAndGet();
	}

	/** Signs the user in: a new skey for the uin. */
	public static String newSession(String uin) {
		String skey = UUID.randomUUID().toString().replace("-", "");
		sessions.put(skey, uin);
		return skey;
	}

	static synchronized void reset() {
		sessions.clear();
		users.clear();
		orders.clear();
		historyOrders.clear();
		addresses.clear();
		vouchers.clear();
		captchas.clear();
		unionTokens.clear();
		ids.set(10000000);
		latestVer = "1.0";
		forceUpdate = "0";
	}
}
