/*
 * Drives the sign-in screen: an email/password login, a Tencent OpenAPI login and a handler branch
 * that finishes a login begun by Activity_Launch, all ending in Config.userLogin and a return to
 * ActivityMain when the screen was opened from there. Network callbacks never touch the views;
 * they store results in fields (uin, skey, nickName, wrongTime, capSes, mCaptcha) and post a
 * message code to the shared handler, which updates the UI. The Tencent path is a chain: auth()
 * opens the auth view, AuthReceiver gets the token, an openid call leads to getQQInfo, MSG_QQ_OK,
 * and then qq_login. A captcha row is hidden until the server's wrong-password count reaches 3 or
 * it reports a captcha error; after that every login must send the captcha and its capSes session
 * value.
 */
package com.raltelio.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.data.Config;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;
import com.raltelio.net.HttpResponseDataListener;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.DialogUtil;
import com.raltelio.util.SecurityUtil;
import com.raltelio.util.Utils;
import com.raltelio.view.MyEditText;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.TDebug;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class Activity_Login extends ActivityBased implements View.OnClickListener {

	/**
	 * Message codes for the handler; the handler also switches on other values: -3, -4, -2,
	 * -120000, 120000 and two R.string ids.
	 */
	private static final int NETWORK_ERROR = 1;
	private static final int SERVER_ERROR = 2;
	private static final int LOGIN_FAIL = 3;
	private static final int LOGIN_SUCCESS = 4;
	private static final int GET_CAPTCHA_FAIL = 5;
	private static final int GET_CAPTCHA_SUCCESS = 6;
	private static final int QQ_LOGIN_FAIL = 7;
	/**
	 * Negative so it cannot clash with QQ_LOGIN_FAIL (7).
	 */
	private static final int QQ_LOGIN_SUCCESSS = -7;
	private static final int MSG_QQ_OK = 8;
	private static final int CAPTCHA_ERROR = 9;

	private AlertDialog mDialog;

	private Context ctx;

	private ImageView mImageV_bg;
	private ImageButton mImageB_back;
	private ImageView mImageV_captcha;
	private Button mBtn_login, mBtn_register;
	private MyEditText mEditT_captcha;
	private LinearLayout mLienearL_qq_login;
	private MyEditText mEditT_email, mEditT_password;
	private TextView mTextV_title;

	private String captcha;
	private String password;
	private String email, nickName;

	/**
	 * Once true, the captcha is read from its field, checked by check() and sent by login(); it is
	 * set by the handler when wrongTime reaches 3 or on CAPTCHA_ERROR, and nothing resets it.
	 */
	private boolean haveCaptcha;
	private RelativeLayout mRelativeL_captcha;
	/**
	 * The captcha bitmap currently shown; replaced by getCaptcha() and recycled in onDestroy.
	 */
	private Bitmap mCaptcha;
	/**
	 * Set by the state callback in getCaptcha(); the header callback reads capSes only while it is
	 * true.
	 */
	private boolean get_Captcha;
	/**
	 * Captcha session value from the captcha response header; login() must send it with the
	 * captcha text, or the two cannot be matched.
	 */
	private String capSes;
	private int retCode;
	private String uin, skey;
	private String alipayUserId;
	private boolean isFromActivityMain;
	/**
	 * Wrong-password count reported by the server; 3 is the value at which the handler shows the
	 * captcha row, and both success cases reset it to 0.
	 */
	private int wrongTime;

	/**
	 * Keys match analytic_Values by index: channel, platform id, current city id.
	 */
	private String[] analytic_Keys = { "ChannelId", "PlatformId", "CityId" };
	private String[] analytic_Values;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		/**
		 * 判断是否从ActivityMain跳转过来
		 */
		Intent getIntent = getIntent();
		if (getIntent != null) {
			isFromActivityMain = getIntent.getBooleanExtra("isFromActivityMain",
					false);
		}

		// init() must run first: it sets ctx, which the city id lookup and analytics call below
		// use.
		init();

		analytic_Values = new String[3];
		analytic_Values[0] = getString(R.string.app_channel);
		analytic_Values[1] = getString(R.string.app_platform_id);
		analytic_Values[2] = Config.getCurrentCityId(ctx)+"";
		AnalyticUtil.onEvents(ctx, "login", analytic_Keys, analytic_Values);
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		// ctx must be set before anything that uses it; the receiver is registered here so a token
		// broadcast can arrive at any time while the screen exists.
		ctx = this;
		registerIntentReceivers();

		mImageB_back = (ImageButton) findViewById(R.id.titleBar_back);
		mTextV_title = (TextView) findViewById(R.id.titleBar_title);
		mBtn_register = (Button) findViewById(R.id.Btn_register);
		mBtn_login = (Button) findViewById(R.id.Btn_login);

		mEditT_email = (MyEditText) findViewById(R.id.EditT_email);
		mEditT_password = (MyEditText) findViewById(R.id.EditT_password);
		mEditT_captcha = (MyEditText) findViewById(R.id.EditT_captcha);

		mImageV_captcha = (ImageView) findViewById(R.id.ImageV_captcha);
		mImageV_bg = (ImageView) findViewById(R.id.ImageV_bg);

		mRelativeL_captcha = (RelativeLayout) findViewById(R.id.RelativeL_captcha);

		mLienearL_qq_login = (LinearLayout) findViewById(R.id.LinearL_qq_login);

		mTextV_title.setText(R.string.login);

		mImageB_back.setOnClickListener(this);
		mBtn_register.setOnClickListener(this);
		mBtn_login.setOnClickListener(this);
		mImageV_captcha.setOnClickListener(this);
		mLienearL_qq_login.setOnClickListener(this);

	}

	/**
	 * Checks the email, password, captcha (only when haveCaptcha is set) and email format in that
	 * order, and stops at the first failure, marking that field and, for the empty cases, showing
	 * a toast. Returns true only when every check passes; empty strings fail the same way null
	 * does.
	 */
	private boolean check() {
		boolean isEffect = false;
		if (email == null || "".equals(email)) {
			mEditT_email.isShowWarnning();
			Utils.showToast(ctx, R.string.email_null);
		} else if (password == null || "".equals(password)) {
			mEditT_password.isShowWarnning();
			Utils.showToast(ctx, R.string.password_null);
		} else if (haveCaptcha
				&& (captcha == null || "".equals(captcha))) {
			mEditT_captcha.isShowWarnning();
			Utils.showToast(ctx, R.string.captcha_null);
		} else if (!Utils.checkEmail(ctx, mEditT_email)) {
			mEditT_email.isShowWarnning();
		} else {
			isEffect = true;
		}
		return isEffect;
	}

	/**
	 * Token and open id for the Tencent path; set by AuthReceiver and read by getQQInfo and
	 * MSG_QQ_OK.
	 */
	public String mAccessToken;
	public String mOpenId;

	/**
	 * True only when both mAccessToken and mOpenId are non-null and non-empty.
	 */
	public boolean satisfyConditions() {
		return (mAccessToken != null && mOpenId != null)
				&& (!mAccessToken.equals("") && !mOpenId.equals(""));

	}

	/**
	 * Shows a progress dialog and disables both login controls so a second attempt cannot start;
	 * if the token or id is missing they are enabled again at once. On success the nickname is
	 * stored and MSG_QQ_OK is posted, which enables the controls and calls qq_login. On failure
	 * the controls are enabled again and the code and message are shown.
	 */
	public void getQQInfo(final String id, final Button btn_login,
			final LinearLayout ll_qq_login) {
		DialogUtil.progressDialogShow(Activity_Login.this,
				getResources().getString(R.string.wariting));
		mOpenId = id;
		btn_login.setEnabled(false);
		ll_qq_login.setEnabled(false);
		if (!satisfyConditions()) {
			DialogUtil.progressDialogDismiss();
			btn_login.setEnabled(true);
			ll_qq_login.setEnabled(true);
		} else {
			TencentOpenAPI.userInfo(
					mAccessToken,
					getResources().getString(R.string.qq_appid),
					mOpenId,
					new com.tencent.tauth.http.Callback() {

						@Override
						public void onSuccess(final Object obj) {
							// The library callback may run off the UI thread, so the result is
							// moved onto it before fields and the handler are touched.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									nickName = ((UserInfo) obj).getNickName();
									handler.sendEmptyMessage(MSG_QQ_OK);
								}
							});
						}

						@Override
						public void onFail(final int ret, final String msg) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									DialogUtil.progressDialogDismiss();
									btn_login.setEnabled(true);
									ll_qq_login.setEnabled(true);
									TDebug.msg(ret + ": " + msg,
											Activity_Login.this);
								}
							});
						}

						@Override
						public void onCancel(int arg0) {
							DialogUtil.progressDialogDismiss();
						}
					});
		}
	}

	/**
	 * Posts the Tencent access token to the union login endpoint. On retCode 0, retData.cdata is
	 * passed through SecurityUtil.desEncrypt with openId; a non-null result is parsed for uin,
	 * skey and nickName and QQ_LOGIN_SUCCESSS is posted, while a null result posts QQ_LOGIN_FAIL.
	 * A retCode of -120000 forwards retMsg as message 120000 so the server's text is shown; a null
	 * body or bad JSON posts SERVER_ERROR.
	 */
	public void qq_login(final String accessToken, final String openId) {
		DialogUtil.progressDialogShow(Activity_Login.this,
				getResources().getString(R.string.logining));
		StringBuffer url = new StringBuffer();
		url.append("https://mapi.shop.example/user/");
		url.append("union/login");
		HttpHandler http = new DataHttpHandler(this,
				3, 0, false, false);
		http.addPostParamete("clientId", getString(R.string.app_platform_id));
		http.addPostParamete("clientVer", getString(R.string.app_version_name));
		http.addPostParamete("version", getString(R.string.mapi_version));
		http.addPostParamete("accessToken", accessToken);
		http.setRequestUrl(url.toString());
		http.setHttpHandlerListener(new HttpHandlerStateListener() {

			@Override
			public void setHttpResponseState(HttpHandler http, int state) {

			}
		});
		http.setHttpListener(new HttpConnectionListener() {

			@Override
			public void downloadEnd(HttpHandler http, final Object data) {
				// Dismissed before any branch, so every outcome closes the dialog.
				DialogUtil.progressDialogDismiss();
				if (data == null) {
					handler.sendEmptyMessage(SERVER_ERROR);
				} else {
					try {
						JSONObject jObj0 = new JSONObject(data.toString());
						if (jObj0.getInt("retCode") == 0) {
							String cdata_enc = jObj0.getJSONObject(
									"retData").getString("cdata");
							final String cdata = SecurityUtil.desEncrypt(
									openId, cdata_enc, false);
							if (cdata != null) {
								JSONObject jObj = new JSONObject(cdata);
								uin = jObj.getString("uin");
								skey = jObj.getString("skey");
								nickName = jObj.getString("nickName");
								handler.sendEmptyMessage(QQ_LOGIN_SUCCESSS);
							} else {
								handler.sendEmptyMessage(QQ_LOGIN_FAIL);
							}
						} else if ((jObj0.getInt("retCode")==-120000)) {
							Message msg = handler.obtainMessage();
							msg.what = 120000;
							msg.obj = jObj0.getString("retMsg");
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(QQ_LOGIN_FAIL);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				}
			}
		});
		http.execute();
	}

	private AuthReceiver mReceiver;

	/**
	 * Starts the Tencent auth view with the app id, scope and target from resources; the token
	 * comes back by broadcast to AuthReceiver, not as an activity result.
	 */
	private void auth() {
		Intent intent = new Intent(this, TAuthView.class);
		intent.putExtra("client_id", getResources()
				.getString(R.string.qq_appid));
		intent.putExtra("scope", getResources().getString(
				R.string.qq_scop));
		intent.putExtra("target", getResources().getString(
				R.string.qq_target));
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Listens for the auth view's broadcast; onDestroy unregisters it.
	 */
	private void registerIntentReceivers() {
		mReceiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		registerReceiver(mReceiver, filter);
	}

	private void unregisterIntentReceivers() {
		unregisterReceiver(mReceiver);
	}

	/**
	 * Of the extras read, only access_token is kept; with a token it requests the open id, stores
	 * it and goes on to getQQInfo. With no token nothing happens and the screen stays as it is.
	 */
	public class AuthReceiver extends BroadcastReceiver {
		private static final String TAG = "AuthReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle exts = intent.getExtras();
			exts.getString("raw");
			String access_token = exts.getString("access_token");// 获得access_token
			exts.getString("expires_in");
			exts.getString("error");
			exts.getString("error_description");

			if (access_token != null) {
				mAccessToken = access_token;
				TencentOpenAPI.openid(access_token,
						new com.tencent.tauth.http.Callback() {

							@Override
							public void onSuccess(final Object obj) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										OpenId oi = (OpenId) obj;
										mOpenId = oi.getOpenId();
										getQQInfo(mOpenId, mBtn_login,
												mLienearL_qq_login);
									}
								});
							}

							@Override
							public void onFail(int ret, final String msg) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										TDebug.msg(msg,
												getApplicationContext());
									}
								});
							}

							@Override
							public void onCancel(int arg0) {

							}
						});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is created in init, so this is set for any activity that got past onCreate.
		if (mReceiver != null) {
			unregisterIntentReceivers();
		}
		// mCaptcha is null when no captcha was ever loaded; the exception from calling recycle on
		// it is caught so onDestroy still finishes.
		try {
			mCaptcha.recycle();
		} catch (Exception e) {}
		mCaptcha = null;
		try {
			System.gc();
		} catch (Exception e) {}
	}

	/**
	 * Posts GET_CAPTCHA_FAIL at once when there is no network. Otherwise three callbacks work
	 * together: the state callback sets get_Captcha on status 200, or posts GET_CAPTCHA_FAIL; the
	 * header callback stores the first capSes header only when get_Captcha is set; the body
	 * callback decodes the image.
	 */
	private void getCaptcha() {
		if (Utils.checkNetwork(ctx)) {
			StringBuffer url = new StringBuffer();
			url.append("http://mapi.shop.example/");
			url.append("captcha");
			HttpHandler http = new DataHttpHandler(this,
					0, 0);
			http.addPostParamete("clientId",
					getString(R.string.app_platform_id));
			http.addPostParamete("clientVer",
					getString(R.string.app_version_name));
			http.addPostParamete("version", getString(R.string.mapi_version));
			http.setRequestUrl(url.toString());
			http.setHttpHandlerListener(new HttpHandlerStateListener() {

				@Override
				public void setHttpResponseState(HttpHandler http, int state) {
					if (state == 200) {
						get_Captcha = true;
					} else {
						get_Captcha = false;
						handler.sendEmptyMessage(GET_CAPTCHA_FAIL);
					}

				}
			});

			http.setHttpResponseDataListener(new HttpResponseDataListener() {

				@Override
				public void setHttpResponseHeader(HttpResponse response) {
					if (get_Captcha) {
						capSes = response.getHeaders("capSes")[0]
								.getValue();
					}
				}

				@Override
				public void setHttpResponseByte(byte[] bytes) {
					// The old bitmap is not recycled here but sent with the message, so the
					// handler can recycle it only after the ImageView shows the new one.
					Bitmap old = mCaptcha;
					try {
						System.gc();
					} catch (Exception e) {
					}
					mCaptcha = null;
					mCaptcha = BitmapFactory.decodeByteArray(bytes, 0,
							bytes.length);
					handler.obtainMessage(GET_CAPTCHA_SUCCESS, old).sendToTarget();
				}

			});
			http.execute();

		} else {
			handler.sendEmptyMessage(GET_CAPTCHA_FAIL);
		}
	}

	/**
	 * Shows a progress dialog, then posts NETWORK_ERROR at once if there is no network. The
	 * password goes only as an MD5 hash inside cdata, which SecurityUtil.encrypt seals with the
	 * email. With a captcha the plain text is "password=<md5>&captcha=ab12&capSes=<header>";
	 * without one it is just the password part.
	 */
	private void login(String email, String password, String captcha) {
		DialogUtil.progressDialogShow(Activity_Login.this,
				getResources().getString(R.string.logining));
		if (Utils.checkNetwork(ctx)) {
			StringBuffer url = new StringBuffer();
			url.append("https://mapi.shop.example/user/");
			url.append("login");
			HttpHandler http = new DataHttpHandler(this,
					3, 0, false, false);
			http.addPostParamete("clientId",
					getString(R.string.app_platform_id));
			http.addPostParamete("clientVer",
					getString(R.string.app_version_name));
			http.addPostParamete("version", getString(R.string.mapi_version));
			http.addPostParamete("email", email);

			StringBuffer cData = new StringBuffer();
			cData.append("password").append("=")
					.append(SecurityUtil.getMd5Str(password));
			if (haveCaptcha) {
				cData.append("&captcha=").append(captcha);
				cData.append("&capSes=").append(capSes);
			}

			http.addPostParamete("cdata",
					SecurityUtil.encrypt(email, cData.toString(), true));

			http.setRequestUrl(url.toString());

			http.setHttpListener(new HttpConnectionListener() {

				@Override
				public void downloadEnd(HttpHandler http, final Object data) {
					DialogUtil.progressDialogDismiss();
					if (data == null) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						try {
							JSONObject jObj0 = new JSONObject(data.toString());
							if (jObj0.getInt("retCode") == 0) {
								String cdata_enc = jObj0.getJSONObject(
										"retData").getString("cdata");
								// The reply's cdata is decoded with the same email used to seal
								// the request; a missing or null nickName becomes an empty string.
								final String cdata = SecurityUtil.desEncrypt(
										email, cdata_enc, true);
								JSONObject jObj = new JSONObject(cdata);
								uin = jObj.getString("uin");
								skey = jObj.getString("skey");
								if(jObj.isNull("nickName")){
									nickName = "";
								}else{
									nickName = jObj.getString("nickName");
								}
								
								handler.sendEmptyMessage(LOGIN_SUCCESS);
							} else if ("-120000".equals(jObj0
									.getString("retCode"))) {
								Message msg = handler.obtainMessage();
								msg.what = 120000;
								msg.obj = jObj0.getString("retMsg");
								handler.sendMessage(msg);
							} else if ("-400006".equals(jObj0
									.getString("retCode"))) {
								handler.sendEmptyMessage(CAPTCHA_ERROR);
							} else {
								// retCode goes into msg.obj as an Integer, which the LOGIN_FAIL
								// case unboxes.
								Message msg = Message.obtain();
								msg.what = LOGIN_FAIL;
								msg.obj = jObj0.getInt("retCode");
								// For -400002 the new wrongTimes count is read from the encrypted
								// retData, but only until it is 3; once 3 it stays there so the
								// captcha keeps being required. Example: the server reports 3,
								// wrongTime becomes 3, and the handler then shows the captcha row
								// and fetches an image.
								if ("-400002".equals(jObj0
										.getString("retCode"))
										&& wrongTime != 3) {
									String cdata_enc = jObj0
											.getJSONObject("retData")
											.getString("cdata");
									String cdata = SecurityUtil.desEncrypt(
											email, cdata_enc, true);
									JSONObject jObj = new JSONObject(cdata);
									wrongTime = jObj.getInt("wrongTimes");
								}
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(SERVER_ERROR);
						}
					}
				}
			});
			http.execute();
		} else {
			handler.sendEmptyMessage(NETWORK_ERROR);
		}
	}

	/**
	 * Returns true as soon as one installed package matches. Because && binds before ||, the first
	 * name must have versionCode 37 or more, while the second name matches at any version.
	 */
	private boolean checkAlipayWallet() {
		boolean isSupportAlipayWallet = true;
		PackageManager pm = getPackageManager();
		List<PackageInfo> pkgList = pm.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if (pI.packageName.equalsIgnoreCase("com.eg.android.AlipayGphone")
					&& pI.versionCode >= 37
					|| pI.packageName.equalsIgnoreCase("com.alipay.android.app"))
				return isSupportAlipayWallet;
		}
		isSupportAlipayWallet = false;
		return isSupportAlipayWallet;
	}

	/**
	 * Back goes to ActivityMain with isFromLogin when this screen was opened from there, then
	 * finishes; the key is still passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFromActivityMain) {
				Intent i = new Intent(ctx, ActivityMain.class);
				i.putExtra("isFromLogin", true);
				startActivity(i);
			}
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The parameters shadow the fields of the same names. With a null dialog a new one is built
	 * and shown each time; confirm opens a fixed download address in a viewer and cancel only
	 * closes it.
	 */
	private void showDialogTogetAlipayWallet(Context ctx, AlertDialog mDialog) {
		if (mDialog == null) {
			new AlertDialog.Builder(ctx)
					.setTitle(ctx.getString(R.string.toast))
					.setMessage(R.string.tip_to_download_lasted_alipay_wallet)
					.setPositiveButton(ctx.getString(R.string.confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									openBrower();
								}
							})
					.setNegativeButton(ctx.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		} else {
			mDialog.show();
		}
	}

	/**
	 * Hands the fixed address to any app that handles ACTION_VIEW for it.
	 */
	private void openBrower() {
		Uri uri = Uri.parse("http://download.alipay.com/mgw/and/1/alipay_5160.apk");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Runs on the main thread and is the only place where network results change views or login
	 * state.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NETWORK_ERROR:
				DialogUtil.progressDialogDismiss();
				showWarning(ctx.getString(R.string.connect_network_ex));
				break;
			case SERVER_ERROR:
				DialogUtil.progressDialogDismiss();
				showWarning(ctx.getString(R.string.service_error_relogin));
				break;
			case LOGIN_FAIL:
				// The count is checked before the error code, so reaching 3 shows the captcha row
				// even when the toast is for another code.
				if(wrongTime == 3){
					mRelativeL_captcha.setVisibility(View.VISIBLE);
					haveCaptcha = true;
				}
				retCode = (Integer) msg.obj;
				if (-400002 == retCode) {
					Utils.showToast(ctx, R.string.password_error);
					// Fetches a fresh image after every wrong password once the captcha is on,
					// since the previous one has been used.
					if (haveCaptcha)
						getCaptcha();
				} else if (-400003 == retCode) {
					Utils.showToast(ctx, R.string.account_need_merge);
				}else if (-400004 == retCode) {
					Utils.showToast(ctx, R.string.email_not_activate);
					
				}else if (-400005 == retCode) {
					Utils.showToast(ctx, R.string.email_no_exist);
				}else if (-400011 == retCode) {
					Utils.showToast(ctx,R.string.account_had_locked);
				}else if (-400014 == retCode) {
					Utils.showToast(ctx, R.string.web_login_first);
				}else if (-500000 == retCode) {
					Utils.showToast(ctx,R.string.service_busying);
				}else {
					Utils.showToast(ctx, R.string.login_faile);
				}
				break;
			case LOGIN_SUCCESS:
				wrongTime = 0;
				// The last argument marks the login source: empty for email, "qq" and "alipay" in
				// the other two success paths.
				Config.userLogin(ctx, uin, skey, nickName,email,"");
				
				if (isFromActivityMain) {
					Intent i = new Intent(ctx, ActivityMain.class);
					i.putExtra("isFromLogin", true);
					startActivity(i);
				}
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				
				break;
			case GET_CAPTCHA_FAIL:
				mImageV_bg.setVisibility(View.VISIBLE);
				Utils.showToast(ctx, R.string.get_captcha_fail);
				break;
			case GET_CAPTCHA_SUCCESS:
				mImageV_bg.setVisibility(View.INVISIBLE);
				mImageV_captcha.setImageBitmap(mCaptcha);
				// Recycles the bitmap replaced in getCaptcha(), only when it exists and is not the
				// one now shown.
				if (msg.obj != null && msg.obj != mCaptcha) {
					((Bitmap) msg.obj).recycle();
				}
				break;
			case QQ_LOGIN_SUCCESSS:
				wrongTime = 0;
				Config.userLogin(ctx, uin, skey, nickName,email,"qq");
				
				if(isFromActivityMain){
					Intent i = new Intent(ctx,ActivityMain.class);
					i.putExtra("isFromLogin", true);
					startActivity(i);
				}
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

				break;
			case QQ_LOGIN_FAIL:
				// Clears any stored session, so a failed Tencent login leaves the user logged out.
				Config.userExit(ctx);
				Utils.showToast(Activity_Login.this, R.string.qq_login_fail);
				break;

			case R.string.alipay_login:
				// msg.obj is text split on "|": the second part is the user id, the first part,
				// trimmed with its first eight characters dropped, is the auth token; the result
				// comes back as R.string.union_login.
				String[] infos = ((String) msg.obj).split("\\|");
				alipayUserId = infos[1].trim();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type", "alipay");
				params.put("authToken", infos[0].trim().substring(8));
				Activity_Launch.alipayLogin(ctx, params, alipayUserId,
						handler, R.string.union_login);
				break;
			case R.string.union_login:
				// Decoded with the user id from the alipay_login step, so that step must have run
				// first; a null or bad result posts -3, which goes to
				// Activity_Launch.alipayLoginFail.
				String cdata = SecurityUtil.desEncrypt(alipayUserId,
						(String) msg.obj, false);
				if (cdata == null) {
					handler.sendEmptyMessage(-3);
				} else {
					try {
						JSONObject jObj = new JSONObject(cdata);
						// The old session is cleared before the new one is stored.
						Config.userExit(ctx);
						Config.userLogin(ctx, jObj.getString("uin"),
								jObj.getString("skey"),
								jObj.getString("nickName"),jObj.getString("email"),"alipay");
						
						if(isFromActivityMain){
							Intent i = new Intent(ctx,ActivityMain.class);
							i.putExtra("isFromLogin", true);
							startActivity(i);
						}
						finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

					} catch (JSONException e) {
						handler.sendEmptyMessage(-3);
					}
				}
				break;
			case -3:// 这里是做了-3处理过滤客户端错误
			case -4:// 这里是做了-4处理过滤客户端错误
			case -2:
			case -120000:
				Activity_Launch.alipayLoginFail(getApplicationContext(), msg);
				break;
			// Positive 120000 carries the server's retMsg from either login path and is shown as
			// is.
			case 120000://服务端提示信息
				Utils.showToast(ctx, (String)msg.obj);
				break;
			// Posted by getQQInfo after the nickname lookup; enables the controls that getQQInfo
			// turned off.
			case MSG_QQ_OK:
				mBtn_login.setEnabled(true);
				mLienearL_qq_login.setEnabled(true);
				qq_login(mAccessToken, mOpenId);
				break;
			// Forces the captcha on (wrongTime 3, row shown) and loads a fresh image so the user
			// can enter it again.
			case CAPTCHA_ERROR:
				Utils.showToast(ctx, R.string.captcha_error);
				mRelativeL_captcha.setVisibility(View.VISIBLE);
				wrongTime = 3;
				haveCaptcha = true;
				getCaptcha();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBar_back:
			AnalyticUtil.onEvent(ctx,"login_return","login_return");
			if(isFromActivityMain){
				Intent i = new Intent(ctx,ActivityMain.class);
				i.putExtra("isFromLogin", true);
				startActivity(i);
			}
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.Btn_register:

			AnalyticUtil.onEvent(ctx,"login_register","login_register");

			Intent intent0 = new Intent(ctx, Activity_Register.class);
			startActivity(intent0);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.ImageV_captcha:
			getCaptcha();
			break;
		case R.id.Btn_login:
			// Inputs are trimmed; the captcha is read only when haveCaptcha is set, otherwise it
			// keeps its last value, and login() does not send it then.
			email = mEditT_email.getText().toString().trim();
			password = mEditT_password.getText().toString().trim();
			if (haveCaptcha) {
				captcha = mEditT_captcha.getText().toString().trim();
			}

			// 用户登录的时候先进行退出功能，退掉当前已经登录的旧用户
			if (check()) {
				// The current user is logged out only after the input passes check().
				Config.userExit(ctx);
				AnalyticUtil.onEvent(ctx,"login_MailLogin","login_MailLogin");
				login(email, password, captcha);
			}

			break;
		case R.id.LinearL_qq_login:
			AnalyticUtil.onEvent(ctx,"login_QQlogin","login_QQlogin");
			// The result comes back through AuthReceiver.
			auth();
			break;
		}
	}
}
