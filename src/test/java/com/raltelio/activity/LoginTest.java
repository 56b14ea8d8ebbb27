package com.raltelio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.raltelio.AppTestSupport;
import com.raltelio.R;
import com.raltelio.backend.Store;
import com.raltelio.data.Config;
import com.raltelio.util.SecurityUtil;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login (email and password, the captcha after wrong passwords, QQ), Alipay-wallet login, and register. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTestSupport.backendInBeijing();
	}

	private static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** A user the server knows (password: its md5, as the app sends it). */
	private static void user(String email, String password) {
		JsonObject u = new JsonObject();
		u.addProperty("uin", "10000001");
		u.addProperty("email", email);
		u.addProperty("nickName", "小王");
		u.addProperty("password", SecurityUtil.getMd5Str(password));
		u.addProperty("wrongTimes", 0);
		Store.users.put("10000001", u);
	}

	private void login(Activity_Login login, String email, String password) {
		type(login.getWindow().getDecorView(), R.id.EditT_email, email);
		type(login.getWindow().getDecorView(), R.id.EditT_password, password);
		login.findViewById(R.id.Btn_login).performClick();
	}

	/** The code of the captcha the screen shows, once it shows another image than shown (the server's only one). */
	private static String captcha(View screen, Drawable shown) {
		ImageView image = (ImageView) screen.findViewById(R.id.ImageV_captcha);
		AppTestSupport.waitFor(() -> image.getDrawable() != shown && Store.captchas.size() == 1);
		return Store.captchas.values().iterator().next();
	}

	/** Fills in the register form (nickname 小王, password abc123, the captcha shown) and sends it. */
	private static void fill(Activity_Register register, String email, int gender) {
		View form = register.getWindow().getDecorView();
		type(form, R.id.EditT_email, email);
		type(form, R.id.EditT_nickname, "小王");
		type(form, R.id.EditT_password, "abc123");
		type(form, R.id.EditT_confirm_password, "abc123");
		type(form, R.id.EditT_captcha, captcha(form, null));
		register.findViewById(R.id.TextV_gender).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(gender).performClick();
		register.findViewById(R.id.Btn_register).performClick();
	}

	@Test
	public void registerThenLoginOpensMyGroup() {
		Intent start = new Intent(app, ActivityMain.class);
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, start).setup();
		main.get().findViewById(R.id.my_group).performClick();
		Activity_Login login = (Activity_Login) AppTestSupport.next(main.get());

		login.findViewById(R.id.Btn_register).performClick();
		Activity_Register register = (Activity_Register) AppTestSupport.next(login);
		fill(register, "wang@example.com", R.id.male);
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppTestSupport.waitFor(register::isFinishing);
		JsonObject user = Store.users.values().iterator().next();
		assertEquals("1", user.get("gender").getAsString());

		login(login, "wang@example.com", "abc123");
		AppTestSupport.waitFor(login::isFinishing);
		String uin = Config.getStringPreferences(app, "uin");
		assertEquals(user.get("uin").getAsString(), uin);
		assertEquals(uin, Store.sessions.get(Config.getStringPreferences(app, "skey")));
		assertEquals("小王", Config.getStringPreferences(app, "nickName"));
		Intent back = shadowOf(login).getNextStartedActivity();
		assertTrue(back.getBooleanExtra("isFromLogin", false));
		main.newIntent(back);
		assertTrue(main.get().getLocalActivityManager().getCurrentActivity() instanceof Activity_MyGroup);
	}

	@Test
	public void threeWrongPasswordsAskForTheCaptcha() {
		user("wang@example.com", "abc123");
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		View captchaRow = login.findViewById(R.id.RelativeL_captcha);
		for (int n = 1; n <= 3; n++) {
			assertEquals(View.GONE, captchaRow.getVisibility());
			ShadowToast.reset();
			login(login, "wang@example.com", "abc124");
			AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.VISIBLE, captchaRow.getVisibility());
		View screen = login.getWindow().getDecorView();
		String code = captcha(screen, null);
		type(screen, R.id.EditT_captcha, code.equals("0000") ? "1111" : "0000");
		Drawable shown = ((ImageView) login.findViewById(R.id.ImageV_captcha)).getDrawable();
		login(login, "wang@example.com", "abc123");
		String next = captcha(screen, shown); // a wrong captcha: another one
		assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(Config.getIsLogin(app));
		type(screen, R.id.EditT_captcha, next);
		login.findViewById(R.id.Btn_login).performClick();
		AppTestSupport.waitFor(login::isFinishing);
		assertEquals("10000001", Config.getStringPreferences(app, "uin"));
	}

	@Test
	public void emptyOrMalformedEmailIsRefusedBeforeAnyRequest() {
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		login(login, "", "abc123");
		assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
		login(login, "wang@example", "abc123");
		AppTestSupport.idle(200); // the server would say 该邮箱尚未注册
		assertEquals("邮箱格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.EditT_email).isFocused());
		Activity_Register register = Robolectric.buildActivity(Activity_Register.class).setup().get();
		fill(register, "wang.example.com", R.id.female);
		AppTestSupport.idle(200);
		assertEquals("邮箱格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(Store.users.isEmpty());
		// neither screen showed the loading dialog it shows while it asks the server
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog));
	}

	@Test
	public void qqAndAlipayWalletSignIn() {
		JsonObject qq = new JsonObject();
		qq.addProperty("id", "QQOPENID01");
		qq.addProperty("uin", "10000002");
		qq.addProperty("nickName", "企鹅");
		qq.addProperty("email", "");
		Store.unionTokens.put("QQTOKEN", qq);
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		login.findViewById(R.id.LinearL_qq_login).performClick();
		Bundle auth = new Bundle();
		auth.putString("access_token", "QQTOKEN"); // what QQ's sign-in page broadcasts
		app.sendBroadcast(new Intent("com.tencent.auth.BROWSER").putExtras(auth));
		AppTestSupport.waitFor(() -> TencentOpenAPI.lastCallback != null);
		Callback openid = TencentOpenAPI.lastCallback;
		openid.onSuccess(new OpenId("QQOPENID01"));
		AppTestSupport.waitFor(() -> TencentOpenAPI.lastCallback != openid);
		TencentOpenAPI.lastCallback.onSuccess(new UserInfo("企鹅"));
		AppTestSupport.waitFor(login::isFinishing);
		assertEquals("10000002", Config.getStringPreferences(app, "uin"));
		assertEquals("qq", Config.getStringPreferences(app, "loginType"));

		JsonObject alipay = qq.deepCopy();
		alipay.addProperty("id", "2088000000000001");
		alipay.addProperty("uin", "10000003");
		Store.unionTokens.put("AUTHCODE1", alipay);
		Intent wallet = new Intent(app, Activity_Launch.class).putExtra("alipay_user_id", "2088000000000001").putExtra("auth_code", "AUTHCODE1");
		Robolectric.buildActivity(Activity_Launch.class, wallet).setup();
		AppTestSupport.waitFor(() -> "10000003".equals(Config.getStringPreferences(app, "uin")));
		assertEquals("alipay", Config.getStringPreferences(app, "loginType"));
		assertEquals("10000003", Store.sessions.get(Config.getStringPreferences(app, "skey")));
	}
}
