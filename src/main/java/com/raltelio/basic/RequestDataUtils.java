/*
 * Sends POST requests to an endpoint whose path comes from a string resource, then turns the JSON
 * reply into Handler messages. requestData shows a progress dialog, adds fixed client fields, lets
 * setSendData add the caller's fields in plain or encrypted form, and attaches an
 * mHttpConnectionListener before executing. When the download ends, the listener dismisses the
 * dialog, decrypts retData if the request was encrypted and hands it to DataParseUtils.parseData.
 * Failures become the negative status codes below, sent to the caller's Handler when one was
 * given; baseHandler receives most outcomes as well.
 */
package com.raltelio.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.raltelio.R;
import com.raltelio.data.Config;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.DialogUtil;
import com.raltelio.util.SecurityUtil;
import com.raltelio.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDataUtils {

	/**
	 * Sent to baseHandler as Message.what when a reply is accepted but the caller passed no
	 * Handler.
	 */
	public final static int NETWORK_OK = -1;
	/**
	 * 获取数据失败
	 */
	public final static int GETDATA_FAIL = -2;
	/**
	 * 连接失败
	 */
	public final static int NETWORK_ERROR = -3;
	/**
	 * 服务器异常
	 */
	public final static int SERVER_ERROR = -4;
	/**
	 * 登录态过期
	 */
	public final static int GETDATA_FAIL_120000 = -120000;

	/**
	 * Lazily created shared instance returned by getRequestDataUtils.
	 */
	private static RequestDataUtils basicMesDownload = null;

	public static RequestDataUtils getRequestDataUtils() {
		if (basicMesDownload == null) {
			synchronized (RequestDataUtils.class) {
				basicMesDownload = new RequestDataUtils();
			}
		}
		return basicMesDownload;
	}

	private RequestDataUtils() {
	}

	/**
	 * Receives status messages from every request, but its switch has only a default branch, so
	 * each message is consumed with no action.
	 */
	private Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}

		}
	};

	/**
	 * 请求数据
	 * 
	 * @param dataType
	 *            R资源文件
	 * @param datas
	 *            参数Map，可为null
	 * @param mHandler
	 *            成功后回调
	 * @param isEncrypt
	 *            是否加密
	 */
	public void requestData(Context ctx, int dataType,
			Map<String, String> datas, Handler mHandler, boolean isEncrypt) {
		// The two voucher endpoints run without the progress dialog; every other dataType casts
		// ctx to Activity, so callers must pass an Activity there.
		if (dataType != R.string.user_voucher_list
				&& dataType != R.string.user_available_voucher) {
			DialogUtil.progressDialogShow((Activity) ctx, ctx.getResources()
					.getString(R.string.downloading));
		}
		// A null map becomes empty so setSendData and the listener's copy constructor always get a
		// map.
		if (datas == null)
			datas = new HashMap<String, String>();

		StringBuffer url = new StringBuffer();
		url.append("https://mapi.dealsapp.example/");
		url.append(ctx.getString(dataType));

		HttpHandler http = new DataHttpHandler(ctx, 3, 0, true, false,
				(short) 1);
		// These three fields are always sent in plain, even when isEncrypt is true.
		http.addPostParamete("clientId",
				ctx.getString(R.string.app_platform_id));
		http.addPostParamete("clientVer", ctx
				.getString(R.string.app_version_name));
		http.addPostParamete("version", ctx.getString(R.string.mapi_version));
		setSendData(ctx, http, datas, isEncrypt);
		http.setRequestUrl(url.toString());
		http.setHttpListener(new mHttpConnectionListener(ctx, mHandler, datas,
				dataType, isEncrypt));
		http.execute();
	}

	/**
	 * 设置post的参数
	 */
	private static void setSendData(Context ctx, HttpHandler http,
			Map<String, String> datas, boolean isEncrypt) {
		if (datas != null) {
			// Joins the entries in map iteration order as key=value pairs and appends the stored
			// uin, e.g. {a=1} gives "a=1&uin=<uin>", then encrypts that text keyed by uin; skey
			// travels beside it in plain.
			if (isEncrypt) {
				StringBuffer cData = new StringBuffer();
				Iterator<Entry<String, String>> iter = datas.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Entry<String, String> m = iter.next();
					cData.append(m.getKey());
					cData.append("=");
					cData.append(m.getValue());
					cData.append("&");
				}
				cData.append("uin=");
				cData.append(Config.getStringPreferences(ctx, "uin"));
				http.addPostParamete("skey", Config.getStringPreferences(ctx, "skey"));// 密文加密传skey
				http.addPostParamete("cdata", SecurityUtil.encrypt(Config
						.getStringPreferences(ctx, "uin"),
						cData.toString(), false));
			} else {
				// Without encryption each entry becomes its own POST field.
				Iterator<Entry<String, String>> iter = datas.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Entry<String, String> m = iter.next();
					http.addPostParamete(m.getKey(), m.getValue());
				}
			}
		}

	}

	/**
	 * 请求结果回调
	 * 
	 */
	class mHttpConnectionListener implements HttpConnectionListener {
		Handler mHandler;
		int dataType;// 请求参数
		Map<String, String> datas;// 请求参数
		Context ctx;
		boolean isEncrypt;

		public mHttpConnectionListener(Context ctx, Handler mHandler,
				Map<String, String> datas, int dataType, boolean isEncrypt) {
			this.ctx = ctx;
			this.mHandler = mHandler;
			// The map is copied, so later changes the caller makes to datas do not reach this
			// listener.
			this.datas = new HashMap<String, String>(datas);
			this.dataType = dataType;
			this.isEncrypt = isEncrypt;
		}

		public void downloadEnd(HttpHandler http, Object data) {
			// Dismissed first so the dialog closes on every outcome below.
			DialogUtil.progressDialogDismiss();

			if (data == null) {
				// No data: a live network means the server failed, otherwise the connection did.
				if (Utils.checkNetwork(ctx)) {// 数据没获取
					baseHandler.sendEmptyMessage(SERVER_ERROR);
					if (mHandler != null)
						mHandler.sendEmptyMessage(SERVER_ERROR);
				} else {
					baseHandler.sendEmptyMessage(NETWORK_ERROR);
					if (mHandler != null)
						mHandler.sendEmptyMessage(NETWORK_ERROR);
				}
			} else {
				try {
					JSONObject jObj = new JSONObject(data.toString());
					// Success needs both a retData field and retCode "0".
					if (jObj.has("retData")
							&& "0".equals(jObj.getString("retCode")))// 返回数据
					{
						if (mHandler != null) {
							String json;
							if (isEncrypt) {
								// Decrypted with the same stored uin that keyed the request's
								// encryption.
								json = SecurityUtil.desEncrypt(
										Config.getStringPreferences(ctx,
												"uin"),
										jObj.getString("retData"), false);
							} else {
								json = jObj.getString("retData");
							}

							DataParseUtils.parseData(ctx, dataType, json,
									mHandler);
						} else {// 无监听handler，系统默认
							Message msg = baseHandler.obtainMessage();
							msg.what = NETWORK_OK;
							baseHandler.sendMessage(msg);
						}
					} else if (mHandler != null
							&& "-120000".equals(jObj.getString("retCode")))// 登录过期
					{
						Message msg = mHandler.obtainMessage();
						msg.what = GETDATA_FAIL_120000;
						msg.obj = jObj.getString("retMsg");
						mHandler.sendMessage(msg);
					} else if (mHandler != null) {
						Message msg = mHandler.obtainMessage();
						msg.what = GETDATA_FAIL;
						msg.obj = jObj.getString("retCode");
						mHandler.sendMessage(msg);

					}
				} catch (JSONException e) {// 数据不合法
					baseHandler.sendEmptyMessage(SERVER_ERROR);
					if (mHandler != null)
						mHandler.sendEmptyMessage(SERVER_ERROR);
				}
			}

		}
	}
}
