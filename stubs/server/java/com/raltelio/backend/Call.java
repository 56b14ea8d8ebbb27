package com.raltelio.backend;

import com.google.gson.JsonObject;
import com.raltelio.util.SecurityUtil;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend replacement: one request (its path and params) and its answer, in the envelope
 * {retCode, retMsg, retData, time}; retData is always there (the app reads it before retCode), "" when there is none.
 */
public class Call {

	/** Thrown by a route: answered as the error envelope with this retCode and retMsg. */
	public static class ApiError extends RuntimeException {
		final int code;

		public ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public final HttpExchange ex;
	/** The path without its leading '/', e.g. "base/area". */
	public final String path;
	/** GET query and POST form (UTF-8) params; after signed() also the pairs of cdata. */
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** The signed-in user, set by signed(). */
	public String uin;

	Call(HttpExchange ex) throws IOException {
		this.ex = ex;
		path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		form(ex.getRequestURI().getRawQuery(), params, true);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(ex.getRequestMethod()) && (type == null || type.contains("form-urlencoded"))) {
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params, true);
		}
	}

	/** Reads k=v&k=v pairs into the map (URL-decoded if asked). */
	public static Map<String, String> form(String text, Map<String, String> into, boolean urlEncoded) {
		if (text != null) {
			for (String kv : text.split("&")) {
				int i = kv.indexOf('=');
				if (kv.isEmpty() || i == 0) {
					continue;
				}
				String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
				into.put(urlEncoded ? URLDecoder.decode(k, StandardCharsets.UTF_8) : k,
						urlEncoded ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
			}
		}
		return into;
	}

	/** The page (from 1; less is the first) of size items (less than 0 is none) of the list. */
	public static <T> List<T> page(List<T> all, long page, long size) {
		long from = (Math.max(1, page) - 1) * Math.max(0, size), to = from + Math.max(0, size);
		return all.subList((int) Math.min(from, all.size()), (int) Math.min(to, all.size()));
	}

	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public long longParam(String name, long def) {
		try {
			return Long.parseLong(param(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * A signed call: skey names the session, cdata is AES (keyed on its uin) of "k=v&...&uin=N". Adds cdata's
	 * pairs to params and returns the uin; -100002 (logs the app out) when the session or cdata don't match.
	 */
	public String signed() {
		String u = Store.sessions.get(param("skey", ""));
		String plain = u == null || param("cdata") == null ? null : SecurityUtil.desEncrypt(u, param("cdata"), false);
		Map<String, String> pairs = form(plain, new LinkedHashMap<String, String>(), false);
		if (plain == null || !u.equals(pairs.get("uin"))) {
			throw new ApiError(-100002, "登录已失效，请重新登录");
		}
		params.putAll(pairs);
		return uin = u;
	}

	/** retCode 0 with retData (any object Gson writes, or a JsonElement). */
	public void ok(Object retData) throws IOException {
		reply(0, "", retData);
	}

	/** retCode 0 with retData = AES (keyed on the uin of signed()) of its JSON. */
	public void okEnc(Object retData) throws IOException {
		reply(0, "", SecurityUtil.encrypt(uin, Backend.GSON.toJson(retData), false));
	}

	public void error(int retCode, String retMsg) throws IOException {
		reply(retCode, retMsg, null);
	}

	public void reply(int retCode, String retMsg, Object retData) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("retCode", retCode);
		o.addProperty("retMsg", retMsg);
		o.add("retData", Backend.GSON.toJsonTree(retData == null ? "" : retData));
		o.addProperty("time", System.currentTimeMillis() / 1000);
		send(200, "application/json;charset=UTF-8", Backend.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	public void send(int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
