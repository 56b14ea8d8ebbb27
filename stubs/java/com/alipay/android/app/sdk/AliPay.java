/*
 * Stand-in for the Alipay client's pay call (the Alipay app can't be had here). pay() answers unpaid
 * (resultStatus 6001, the user left the cashier) unless a test's own call payNext() set the next payment paid:
 * then it plays Alipay's server, posting the trade's success to the order info's notify_url, and answers 9000.
 */
package com.alipay.android.app.sdk;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliPay {

	private static volatile boolean payNext;

	public AliPay(Context context) {
	}

	/** The next pay() pays (a test's call). */
	public static void payNext() {
		payNext = true;
	}

	/** Pays the order info (k="v"&amp;...), blocking; answers resultStatus={..};memo={..};result={..}. */
	public String pay(String orderInfo) {
		if (!payNext) {
			return "resultStatus={6001};memo={操作已经取消。};result={}";
		}
		payNext = false;
		try {
			String form = "out_trade_no=" + URLEncoder.encode(value(orderInfo, "out_trade_no"), "UTF-8")
					+ "&total_fee=" + URLEncoder.encode(value(orderInfo, "total_fee"), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS";
			HttpURLConnection conn = (HttpURLConnection) new URL(value(orderInfo, "notify_url")).openConnection();
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			if (conn.getResponseCode() != 200) {
				return "resultStatus={4000};memo={系统异常};result={}";
			}
		} catch (Exception e) {
			return "resultStatus={4000};memo={系统异常};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	private static String value(String orderInfo, String key) {
		Matcher m = Pattern.compile("(^|&)" + key + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(2) : "";
	}
}
