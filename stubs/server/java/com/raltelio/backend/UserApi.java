package com.raltelio.backend;

import com.google.gson.JsonObject;
import com.raltelio.util.SecurityUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Part of the backend replacement, sign-in (a plain stand-in): captcha (a PNG of 4 digits drawn as bars, its
 * code kept in Store.captchas under the capSes header), user/register, user/login (a captcha is asked for from
 * the third wrong password on), user/union/login (signs in only the QQ/Alipay tokens of Store.unionTokens),
 * and the user agreement page (app/agreement).
 */
final class UserApi {

	/** The seven bars (a..g) each digit lights */
	private static final int[] DIGITS = { 0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f };
	/** x, y, width, height of bars a..g in a digit of 12x20 */
	private static final int[][] BARS = { { 0, 0, 12, 3 }, { 9, 0, 3, 10 }, { 9, 10, 3, 10 }, { 0, 17, 12, 3 },
			{ 0, 10, 3, 10 }, { 0, 0, 3, 10 }, { 0, 9, 12, 3 } };
	private static final Random random = new Random();

	static void register() {
		Backend.route("captcha", UserApi::captcha);
		Backend.route("user/register", UserApi::register);
		Backend.route("user/login", UserApi::login);
		Backend.route("user/union/login", UserApi::unionLogin);
		Backend.route("app/agreement", c -> c.send(200, "text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\">"
				+ "<title>用户协议</title></head><body><h3>用户协议</h3><p>注册即表示您同意遵守本站的服务条款，"
				+ "妥善保管账号和密码，并对账号下的行为负责。</p></body></html>").getBytes(StandardCharsets.UTF_8)));
	}

	private static void captcha(Call c) throws Exception {
		String code = String.format("%04d", random.nextInt(10000)), capSes = UUID.randomUUID().toString().replace("-", "");
		Store.captchas.put(capSes, code);
		BufferedImage img = new BufferedImage(80, 32, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 32);
		g.setColor(Color.DARK_GRAY);
		for (int i = 0; i < 4; i++) {
			for (int b = 0; b < 7; b++) {
				if ((DIGITS[code.charAt(i) - '0'] >> b & 1) == 1) {
					g.fillRect(8 + i * 18 + BARS[b][0], 6 + BARS[b][1], BARS[b][2], BARS[b][3]);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		c.ex.getResponseHeaders().set("capSes", capSes);
		c.send(200, "image/png", png.toByteArray());
	}

	/** cdata's pairs (AES keyed on md5 of the email); a used captcha is gone, -400006 unless it was right. */
	private static Map<String, String> cdata(Call c, String email, boolean captcha) {
		Map<String, String> pairs = Call.form(SecurityUtil.desEncrypt(email, c.param("cdata", ""), true),
				new LinkedHashMap<String, String>(), false);
		if (captcha) {
			String code = Store.captchas.remove(pairs.getOrDefault("capSes", ""));
			if (code == null || !code.equals(pairs.get("captcha"))) {
				throw new Call.ApiError(-400006, "验证码错误");
			}
		}
		return pairs;
	}

	private static JsonObject user(String email) {
		for (JsonObject u : Store.users.values()) {
			if (u.get("email").getAsString().equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	private static void register(Call c) throws Exception {
		String email = c.param("email", "");
		Map<String, String> pairs = cdata(c, email, true);
		if (user(email) != null) {
			throw new Call.ApiError(-400010, "该邮箱已被注册");
		}
		JsonObject u = new JsonObject();
		u.addProperty("uin", String.valueOf(Store.nextId()));
		u.addProperty("email", email);
		u.addProperty("nickName", c.param("nickName", ""));
		u.addProperty("gender", c.param("gender", ""));
		u.addProperty("password", pairs.get("password"));
		u.addProperty("wrongTimes", 0);
		Store.users.put(u.get("uin").getAsString(), u);
		JsonObject o = new JsonObject();
		o.addProperty("success", 1);
		c.ok(o);
	}

	private static void login(Call c) throws Exception {
		String email = c.param("email", "");
		JsonObject u = user(email);
		if (u == null) {
			throw new Call.ApiError(-400005, "该邮箱尚未注册");
		}
		Map<String, String> pairs = cdata(c, email, u.get("wrongTimes").getAsInt() >= 3);
		JsonObject o = new JsonObject();
		if (!u.get("password").getAsString().equals(pairs.get("password"))) {
			u.addProperty("wrongTimes", u.get("wrongTimes").getAsInt() + 1);
			o.add("wrongTimes", u.get("wrongTimes"));
			c.reply(-400002, "密码错误", enc(email, o, true));
			return;
		}
		u.addProperty("wrongTimes", 0);
		o.add("uin", u.get("uin"));
		o.addProperty("skey", Store.newSession(u.get("uin").getAsString()));
		o.add("nickName", u.get("nickName"));
		c.ok(enc(email, o, true));
	}

	/** QQ (accessToken) or Alipay (type=alipay, authToken): cdata is AES keyed on the openId / alipayUserId. */
	private static void unionLogin(Call c) throws Exception {
		JsonObject union = Store.unionTokens.get("alipay".equals(c.param("type")) ? c.param("authToken", "") : c.param("accessToken", ""));
		if (union == null) {
			throw new Call.ApiError(-400001, "授权已失效");
		}
		JsonObject o = new JsonObject();
		o.add("uin", union.get("uin"));
		o.addProperty("skey", Store.newSession(union.get("uin").getAsString()));
		o.add("nickName", union.get("nickName"));
		o.add("email", union.get("email"));
		c.ok(enc(union.get("id").getAsString(), o, false));
	}

	/** retData {cdata: AES of o's JSON} */
	private static JsonObject enc(String key, JsonObject o, boolean md5) {
		JsonObject retData = new JsonObject();
		retData.addProperty("cdata", SecurityUtil.encrypt(key, o.toString(), md5));
		return retData;
	}
}
