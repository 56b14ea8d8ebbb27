package com.raltelio.backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the backend replacement: the user's delivery addresses (Store.addresses, with the fields of the app's
 * AddressBean): user/address/list, add (the first one is the default), update, delete, default (makes the one of
 * addressId, or addressID, the default).
 */
final class AddressApi {

	private static final String[] FIELDS = { "province", "city", "district", "address", "name", "mobile", "zipcode", "phone" };

	static void register() {
		Backend.route("user/address/list", c -> c.okEnc(addresses(c.signed())));
		Backend.route("user/address/add", AddressApi::save);
		Backend.route("user/address/update", AddressApi::save);
		Backend.route("user/address/delete", c -> c.okEnc(addresses(c.signed()).remove(find(c.uin, c.param("addressID")))));
		Backend.route("user/address/default", AddressApi::setDefault);
	}

	private static List<JsonObject> addresses(String uin) {
		return Store.addresses.computeIfAbsent(uin, k -> new CopyOnWriteArrayList<JsonObject>());
	}

	/** The user's address of this addressID, or null. */
	static JsonObject find(String uin, String addressId) {
		for (JsonObject a : addresses(uin)) {
			if (a.get("addressID").getAsString().equals(addressId)) {
				return a;
			}
		}
		return null;
	}

	private static void save(Call c) throws Exception {
		List<JsonObject> list = addresses(c.signed());
		JsonObject a = c.path.endsWith("add") ? new JsonObject() : find(c.uin, c.param("addressID"));
		if (a == null) {
			throw new Call.ApiError(-120000, "收货地址不存在");
		}
		if (!a.has("addressID")) {
			a.addProperty("addressID", Store.nextId());
			a.addProperty("isDefault", list.isEmpty() ? 1 : 0);
			list.add(a);
		}
		for (String k : FIELDS) {
			a.addProperty(k, c.param(k, ""));
		}
		JsonObject o = new JsonObject();
		o.add("addressID", a.get("addressID"));
		c.okEnc(o);
	}

	private static void setDefault(Call c) throws Exception {
		String uin = c.signed();
		JsonObject chosen = find(uin, c.param("addressId", c.param("addressID", "")));
		if (chosen != null) {
			for (JsonObject a : addresses(uin)) {
				a.addProperty("isDefault", a == chosen ? 1 : 0);
			}
		}
		c.okEnc(chosen != null);
	}
}
