package com.raltelio.activity;

import static com.raltelio.AppTestSupport.next;
import static com.raltelio.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.raltelio.AppTestSupport;
import com.raltelio.R;
import com.raltelio.data.Config;
import com.raltelio.data.OrderState;
import com.raltelio.util.SecurityUtil;
import com.raltelio.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Paying an order: the Alipay client, WeChat and web pay, the pay result and paying again. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Before
	public void signedIn() {
		AppTestSupport.backend();
		AppTestSupport.signIn(OrderTest.UIN);
	}

	/** Submits an order of the voucher deal 1001 with the pay way (its row's id) and pays it; the result screen. */
	static Activity order(int payWay, boolean paid) throws Exception {
		Activity submit = OrderTest.submit(1);
		submit.findViewById(payWay).performClick();
		submit.findViewById(R.id.Btn_order_submit).performClick();
		return pay(submit, payWay, paid);
	}

	/** Pays through the way the screen handed the order to, paid or left unpaid; the result screen. */
	static Activity pay(Activity screen, int payWay, boolean paid) throws Exception {
		return payWay == R.id.LinearL_tenpay_WX ? wechat(screen, paid) : payWay == R.id.LinearL_alipay_client
				? alipay(screen, paid) : web(screen, paid);
	}

	/** The Alipay client, set paid or not, answers; the pay result screen. */
	static Activity alipay(Activity screen, boolean paid) {
		if (paid) {
			AliPay.payNext();
		}
		return next(screen);
	}

	/** Plays WeChat: its cashier pays or is left, WeChat hands its result to the app; the pay result screen. */
	static Activity wechat(Activity screen, boolean paid) throws Exception {
		waitFor(() -> WXAPIFactory.lastReq != null);
		String returnKey = get("http://mapi.shop.example/pay/wx_cashier?action=" + (paid ? "pay" : "cancel") + "&prepayId="
				+ ((PayReq) WXAPIFactory.lastReq).prepayId);
		WXAPIFactory.lastReq = null;
		Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtra("returnKey", returnKey)).setup().get();
		WebView view = (WebView) entry.findViewById(R.id.mWebV_payResult);
		if (!returnKey.isEmpty()) {
			browse(view, shadowOf(view).getLastLoadedUrl());
		}
		return next(screen);
	}

	/** Pays (or leaves) on the web cashier the pay screen opened; the pay result screen. */
	static Activity web(Activity screen, boolean paid) throws Exception {
		Activity webview = next(screen);
		WebView view = (WebView) webview.findViewById(R.id.webview);
		String page = get(shadowOf(view).getLastLoadedUrl());
		Matcher link = Pattern.compile("href=\"([^\"]*)\">" + (paid ? "确认支付" : "取消")).matcher(page);
		link.find();
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
		browse(view, shadowOf(view).getLastLoadedUrl());
		return next(webview);
	}

	/** The web view loads the url as a browser: each page of its redirects starts in the view's client. */
	static void browse(WebView view, String url) throws Exception {
		while (url != null) {
			shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			url = c.getResponseCode() == 302 ? c.getHeaderField("Location") : null;
		}
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The result screen shows paid or not, and the server lists the order among the user's paid or unpaid ones. */
	static void assertResult(Activity result, boolean paid) throws Exception {
		assertEquals(result.getString(paid ? R.string.pay_success : R.string.pay_fail),
				((TextView) result.findViewById(R.id.TextV_pay_result)).getText().toString());
		String orderId = ((TextView) result.findViewById(R.id.TextV_orderId)).getText().toString();
		assertTrue(orders(paid ? 1 : 2).contains("\"orderId\":\"" + orderId + "\""));
	}

	/** The signed-in user's orders of a type (1 paid, 2 unpaid) as order/list gives them to the my-orders screen. */
	static String orders(int type) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String uin = Config.getStringPreferences(app, "uin");
		HttpURLConnection c = (HttpURLConnection) new URL("https://mapi.shop.example/order/list").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("skey=" + Config.getStringPreferences(app, "skey") + "&cdata=" + URLEncoder.encode(
				SecurityUtil.encrypt(uin, "type=" + type + "&page=1&size=10&uin=" + uin, false), "UTF-8")).getBytes());
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return SecurityUtil.desEncrypt(uin, new JSONObject(body).getString("retData"), false);
	}

	@Test
	public void eachWayUnpaidEndsOnTheUnpaidResult() throws Exception {
		for (int way : new int[] { R.id.LinearL_alipay_client, R.id.LinearL_tenpay_WX, R.id.LinearL_alipay_web }) {
			assertResult(order(way, false), false);
		}
	}

	@Test
	public void paidEndsOnThePaidResult() throws Exception {
		for (int way : new int[] { R.id.LinearL_alipay_client, R.id.LinearL_tenpay_WX, R.id.LinearL_alipay_web }) {
			assertResult(order(way, true), true);
		}
	}

	@Test
	public void payAgainFromTheResult() throws Exception {
		Activity result = order(R.id.LinearL_tenpay_web, false);
		result.findViewById(R.id.btn).performClick();
		Activity pay = next(result);
		assertEquals(((TextView) result.findViewById(R.id.TextV_orderId)).getText(),
				pay.getIntent().getBundleExtra("orderDataBundle").getString("orderid"));
		pay.findViewById(R.id.Btn_pay).performClick();
		assertResult(web(pay, true), true);
	}

	@Test
	public void unpaidWebOrderPaidAgainFromMyUnpaidOrdersReachesTheCashierAgain() throws Exception {
		order(R.id.LinearL_alipay_web, false);
		Activity unpaid = MyOrdersTest.list("OrderState", OrderState.STAY_PAY);
		assertEquals(1, MyOrdersTest.titles(unpaid).size());
		MyOrdersTest.listItem(unpaid, 0).findViewById(R.id.Btn_action).performClick();
		Activity result = web(unpaid, false);
		result.findViewById(R.id.btn).performClick();
		assertResult(web(result, true), true);
	}
}
