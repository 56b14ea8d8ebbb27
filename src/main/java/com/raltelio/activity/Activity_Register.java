/*
 * Runs the email sign-up screen: it collects email, nickname, password, confirmation, captcha and
 * gender, checks them locally, then posts a registration request. A captcha image is fetched when
 * the screen opens, when the image is tapped and after each failed attempt. The captcha response
 * header supplies the capSes value that a later registration request sends back. Network callbacks
 * only post messages to the shared handler, which does all toasts, dialogs and image swaps. As a
 * result, a captcha fetch should succeed before registering, or the capSes value is missing or
 * stale.
 */
package com.raltelio.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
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

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Register extends ActivityBased implements
		View.OnClickListener {

	/**
	 * Codes for the handler messages. The handler also takes -120000 directly, reusing the
	 * server's retCode as the message code.
	 */
	private static final int NETWORK_ERROR = 1;
	private static final int SERVER_ERROR = 2;
	private static final int REGISTER_FAIL = 3;
	private static final int REGISTER_SUCCESS = 4;
	private static final int GET_CAPTCHA_FAIL = 5;
	private static final int GET_CAPTCHA_SUCCESS = 6;

	private Context ctx;
	private ImageButton mImageB_back;
	private TextView mTextV_title;
	private TextView mTextV_link;
	private MyEditText mEidtT_email;
	private MyEditText mEidtT_nickName;
	private MyEditText mEidtT_password;
	private MyEditText mEidtT_confirm_password;
	private MyEditText mEidtT_captcha;
	private Button mBtn_register;
	private Button mBtn_register_top;
	private ImageView mImageV_captcha;
	private ImageView mImageV_bg;
	private ImageView mImageV_password;

	private TextView mTextV_gender;
	private PopupWindow popUpWin;
	private View view;
	private TextView tv_male;
	private TextView tv_female;
	/**
	 * Stays empty until a choice is made in the popup; it is then "1" for male or "2" for female,
	 * and check() rejects an empty value.
	 */
	private String gender = "";

	private String email;
	private String nickName;
	private String password;
	private String confirm_pswd;
	private String captcha;
	/**
	 * Read from the "capSes" header of the last successful captcha response and sent inside cdata,
	 * which ties the typed captcha to the image shown.
	 */
	private String capSes;
	/**
	 * Set from the response before REGISTER_FAIL is sent for a nonzero retCode other than -120000.
	 * The handler maps it to a specific toast.
	 */
	private int retCode;
	private Bitmap mCaptcha;
	/**
	 * Set by the status callback of the captcha request so the header callback only reads capSes
	 * from a 200 response.
	 */
	private boolean get_Captcha;

	private String[] analytic_Keys = {"ChannelId","PlatformId","CityId"};
	private String[] analytic_Values ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);
		init();
		getCaptcha();
		
		// The city id is turned into a string through StringBuilder. This runs after init(),
		// because ctx is only assigned there.
		analytic_Values = new String[]{getString(R.string.app_channel),getString(R.string.app_platform_id),new StringBuilder().append(Config.getCurrentCityId(ctx)).toString()};
		AnalyticUtil.onEvents(ctx, "register", analytic_Keys, analytic_Values);
		
	}

	private void init() {
		// Must come first: getCaptcha() in onCreate and the analytics call both use ctx.
		ctx = this;
		mImageB_back = (ImageButton) findViewById(R.id.titleBar_back);
		mTextV_title = (TextView) findViewById(R.id.titleBar_title);
		mTextV_link = (TextView) findViewById(R.id.TextV_link);
		mTextV_gender = (TextView) findViewById(R.id.TextV_gender);
		mEidtT_email = (MyEditText) findViewById(R.id.EditT_email);
		mEidtT_nickName = (MyEditText) findViewById(R.id.EditT_nickname);
		mEidtT_password = (MyEditText) findViewById(R.id.EditT_password);
		mEidtT_confirm_password = (MyEditText) findViewById(R.id.EditT_confirm_password);
		mEidtT_captcha = (MyEditText) findViewById(R.id.EditT_captcha);
		mBtn_register = (Button) findViewById(R.id.Btn_register);
		mBtn_register_top = (Button) findViewById(R.id.Btn_register0);
		mImageV_captcha = (ImageView) findViewById(R.id.ImageV_captcha);
		mImageV_bg = (ImageView) findViewById(R.id.ImageV_bg);
		mImageV_password = (ImageView) findViewById(R.id.ImageV_password);

		mTextV_title.setText(R.string.register);
		mTextV_link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTextV_link.getPaint().setAntiAlias(true);

		mTextV_gender.setOnClickListener(this);
		mImageB_back.setOnClickListener(this);
		mBtn_register.setOnClickListener(this);
		mBtn_register_top.setOnClickListener(this);
		mImageV_captcha.setOnClickListener(this);
		mTextV_link.setOnClickListener(this);

		mEidtT_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// An empty field hides the strength icon. Levels 0, 1 and 2 pick the weak, normal
				// and strong drawables, and any other return keeps the previous background.
				if (str != null && !"".equals(str)) {
					mImageV_password.setVisibility(View.VISIBLE);
					switch (Utils.pswIsStrong(ctx, str)) {
					case 0:
						mImageV_password
								.setBackgroundResource(R.drawable.password_weak);
						break;
					case 1:
						mImageV_password
								.setBackgroundResource(R.drawable.password_normar);
						break;
					case 2:
						mImageV_password
								.setBackgroundResource(R.drawable.password_strong);
						break;
					}
				} else {
					mImageV_password.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Blank fields are tested in on-screen order, and only the first failure gets a warning and a
	 * toast. Format rules from Utils run only after every field is non-empty, and true is returned
	 * only when every test passes. "".equals(null) is false, so the null test after it still
	 * catches unset fields.
	 */
	private boolean check() {
		boolean checked = false;
		if (!("".equals(email) || email == null)) {
			if (!("".equals(nickName) || nickName == null)) {
				if (!("".equals(password) || password == null)) {
					if (!("".equals(confirm_pswd) || confirm_pswd == null)) {
						if (!("".equals(captcha) || captcha == null)) {
							// Gender has no edit field to mark, so only a toast is shown.
							if (!("".equals(gender))) {
								if (Utils.checkEmail(ctx, mEidtT_email)) {
									if (Utils.checkNickName(ctx, mEidtT_nickName)) {
										if (Utils.checkPassword(ctx,
												mEidtT_password)) {
											if (Utils.checkPassword(ctx,
													mEidtT_password,
													mEidtT_confirm_password)) {
												if (Utils.pswdIsStrong(ctx,
														mEidtT_password)) {
													checked = true;
												} else {
													mEidtT_password
															.isShowWarnning();
												}
											} else {
												mEidtT_confirm_password
														.isShowWarnning();
											}
										} else {
											mEidtT_password.isShowWarnning();
										}
									} else {
										mEidtT_nickName.isShowWarnning();
									}
								} else {
									mEidtT_email.isShowWarnning();
								}
							} else {
								Utils.showToast(ctx, R.string.slecte_gender_first);
							}
						} else {
							mEidtT_captcha.isShowWarnning();
							Utils.showToast(ctx, R.string.captcha_null);
						}
					} else {
						mEidtT_confirm_password.isShowWarnning();
						Utils.showToast(ctx, R.string.password_null);
					}
				} else {
					mEidtT_password.isShowWarnning();
					Utils.showToast(ctx, R.string.password_null);
				}
			} else {
				mEidtT_nickName.isShowWarnning();
				Utils.showToast(ctx, R.string.nickName_null);
			}
		} else {
			mEidtT_email.isShowWarnning();
			Utils.showToast(ctx, R.string.email_null);
		}

		return checked;
	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so messages sent from
	 * HTTP callbacks are handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NETWORK_ERROR:
				DialogUtil.progressDialogDismiss();
				showWarning(ctx.getString(R.string.connect_network_ex));
				break;
			case SERVER_ERROR:
				DialogUtil.progressDialogDismiss();
				showWarning(ctx.getString(R.string.service_busying));
				break;
			case REGISTER_FAIL:
				// For example, retCode -400010 shows the "email is registered" toast, and unknown
				// codes fall back to the generic failure text.
				if (-400006 == retCode) {
					Utils.showToast(ctx, R.string.captcha_error);
				} else if (-400010 == retCode) {
					Utils.showToast(ctx, R.string.email_is_registered);
				} else {
					Utils.showToast(ctx, R.string.register_fail);
				}
				// Each failed attempt fetches a fresh image and capSes, so the next try uses a new
				// captcha.
				getCaptcha();
				break;
			case REGISTER_SUCCESS:
				registerSuccess();
				break;
			case GET_CAPTCHA_FAIL:
				mImageV_bg.setVisibility(View.VISIBLE);
				Utils.showToast(ctx, R.string.get_captcha_fail);
				break;
			case GET_CAPTCHA_SUCCESS:
				mImageV_bg.setVisibility(View.INVISIBLE);
				mImageV_captcha.setImageBitmap(mCaptcha);
				// msg.obj is the bitmap replaced by the new fetch. It is null on the first fetch.
				// It is recycled only after the view shows the new image, and never when it is the
				// same object.
				if (msg.obj != null && msg.obj != mCaptcha) {
					((Bitmap) msg.obj).recycle();
				}
				break;
			// The server's own message text for retCode -120000 is shown as-is, then the captcha
			// is refreshed.
			case -120000:
				Utils.showToast(ctx, (String) msg.obj);
				getCaptcha();
				break;
			}
		}
	};

	private void register() {
		// The progress dialog opens before the network check, so the NETWORK_ERROR handler case is
		// what closes it when offline.
		DialogUtil.progressDialogShow(this, getResources().getString(R.string.registering));
		if (Utils.checkNetwork(ctx)) {
			StringBuffer url = new StringBuffer();
			url.append("https://mapi.shop.example/user/");
			url.append("register");

			HttpHandler http = new DataHttpHandler(this, 3, 0, false,false);
			http.addPostParamete("clientId", getString(R.string.app_platform_id));
			http.addPostParamete("clientVer", getString(R.string.app_version_name));
			http.addPostParamete("version", getString(R.string.mapi_version));
			http.addPostParamete("email", email);
			http.addPostParamete("nickName", nickName);
			http.addPostParamete("gender", gender);
			// The captcha, capSes and the MD5 of the password form one query-style string. The
			// whole string is passed to SecurityUtil.encrypt along with the email and sent as
			// cdata, so the plain password never becomes a post field.
			StringBuffer cData = new StringBuffer();
			cData.append("captcha=").append(captcha).append("&capSes=").append(capSes).append("&password=")
					.append(SecurityUtil.getMd5Str(password));
			http.addPostParamete("cdata", SecurityUtil.encrypt(email, cData.toString(), true));
			http.setRequestUrl(url.toString());
			http.setHttpListener(new HttpConnectionListener() {
				@Override
				public void downloadEnd(HttpHandler http, Object data) {
					// Null data and any JSONException, including a missing key, both become
					// SERVER_ERROR. For example, {"retCode":0,"retData":{"success":1}} sends
					// REGISTER_SUCCESS, while retCode 0 with success 0 sends REGISTER_FAIL without
					// updating retCode.
					DialogUtil.progressDialogDismiss();
					if (data == null) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						try {
							JSONObject jObj0 = new JSONObject(data.toString());
							if (jObj0.getInt("retCode") == 0) {
								if (jObj0.getJSONObject("retData").getInt(
										"success") == 1) {
									handler.sendEmptyMessage(REGISTER_SUCCESS);
								} else {
									handler.sendEmptyMessage(REGISTER_FAIL);
								}
							} else if (jObj0.getInt("retCode") == -120000) {
								Message msg = handler.obtainMessage();
								msg.what = -120000;
								msg.obj = jObj0.getString("retMsg");
								handler.sendMessage(msg);
							} else {
								retCode = jObj0.getInt("retCode");
								handler.sendEmptyMessage(REGISTER_FAIL);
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
	 * Holds the dialog returned by Builder.show(), so later successes reuse it. Its message keeps
	 * the email from when it was first built.
	 */
	private Dialog mDialog;

	private void registerSuccess() {
		// The dialog cannot be cancelled, so only its confirm button closes this screen.
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(ctx)
					.setTitle(R.string.register_success0)
					.setMessage(
							ctx.getResources()
									.getString(R.string.register_success)
									+ email
									+ ctx.getResources().getString(
											R.string.register_success1))
					.setCancelable(false)
					.setNeutralButton(ctx.getString(R.string.confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Activity_Register.this.finish();
									overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_right_out);
								}
							}).show();
		} else {
			mDialog.show();
		}
	}

	/**
	 * Get captcha.
	 */
	private void getCaptcha() {
		// With no network, GET_CAPTCHA_FAIL shows the placeholder background instead of a request
		// being made.
		if (Utils.checkNetwork(ctx)) {
			StringBuffer url = new StringBuffer();
			url.append("http://mapi.shop.example/");
			url.append("captcha");

			HttpHandler http = new DataHttpHandler(this, 0, 0);
			http.addPostParamete("clientId", getString(R.string.app_platform_id));
			http.addPostParamete("clientVer", getString(R.string.app_version_name));
			http.addPostParamete("version", getString(R.string.mapi_version));
			http.setRequestUrl(url.toString());
			http.setHttpHandlerListener(new HttpHandlerStateListener() {

				@Override
				public void setHttpResponseState(HttpHandler httpHandler,
						int state) {
					// Any status other than 200 clears the flag and reports failure, so the header
					// callback will not read capSes.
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
				public void setHttpResponseHeader(HttpResponse httpResponse) {
					if (get_Captcha) {
						// Only the first "capSes" header is used.
						capSes = httpResponse.getHeaders("capSes")[0].getValue();
					}
				}
				@Override
				public void setHttpResponseByte(byte[] responseBytes) {
					// The current bitmap is kept so the handler can recycle it after the swap on
					// the UI thread. decodeByteArray returns null for bytes it cannot decode, and
					// the view is then cleared.
					Bitmap old = mCaptcha;
					try {
						System.gc();
					} catch (Exception e) {
					}
					mCaptcha = null;
					mCaptcha = BitmapFactory.decodeByteArray(responseBytes, 0,
							responseBytes.length);
					handler.obtainMessage(GET_CAPTCHA_SUCCESS, old).sendToTarget();
				}
			});
			http.execute();
		} else {
			handler.sendEmptyMessage(GET_CAPTCHA_FAIL);
		}
	}

	/**
	 * Show select gender view.
	 */
	private void showSeleGenderView() {
		// The popup is inflated anew on each tap. The current choice is shown green and the other
		// grey, and with no choice yet both keep the layout's colors.
		view = (View) getLayoutInflater().inflate(R.layout.gender_selecter,
				null);
		tv_male = (TextView) view.findViewById(R.id.male);
		tv_female = (TextView) view.findViewById(R.id.female);
		if ("1".equals(gender)) {
			tv_male.setTextColor(Color.rgb(57, 113, 5));
			tv_female.setTextColor(Color.rgb(71, 70, 70));
		} else if ("2".equals(gender)) {
			tv_male.setTextColor(Color.rgb(71, 70, 70));
			tv_female.setTextColor(Color.rgb(57, 113, 5));
		}
		tv_male.setOnClickListener(this);
		tv_female.setOnClickListener(this);

		// The true argument makes the popup focusable so it takes input while shown, and the
		// transparent ColorDrawable gives it a background with no visible fill.
		popUpWin = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popUpWin.setWidth(LayoutParams.WRAP_CONTENT);
		popUpWin.setHeight(LayoutParams.WRAP_CONTENT);
		ColorDrawable cd = new ColorDrawable(0);
		popUpWin.setBackgroundDrawable(cd);
		popUpWin.setAnimationStyle(R.style.popupWindowAnim);// 设置动画效果。
		popUpWin.showAsDropDown(mTextV_gender);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The screen finishes with the slide-out animation, and the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titleBar_back:
			AnalyticUtil.onEvent(ctx, "register_return", "register_return");

			Activity_Register.this.finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			break;
		// Both register buttons run this path. Trimmed field values are stored in the members that
		// check() and register() read. Config.userExit runs whenever check() passes, whatever the
		// registration result.
		case R.id.Btn_register:
		case R.id.Btn_register0:
			email = mEidtT_email.getText().toString().trim();
			nickName = mEidtT_nickName.getText().toString().trim();
			password = mEidtT_password.getText().toString().trim();
			confirm_pswd = mEidtT_confirm_password.getText().toString().trim();
			captcha = mEidtT_captcha.getText().toString().trim();
			if (check()) {
				AnalyticUtil.onEvent(ctx, "register_MailRegister", "register_MailRegister");
				
				register();
				Config.userExit(ctx);
			}
			break;
		case R.id.ImageV_captcha:
			getCaptcha();
			break;
		case R.id.TextV_gender:
			showSeleGenderView();
			break;
		case R.id.TextV_link:
			// Opens the user agreement page, passing the title, the agreement url and a showBtn
			// flag as extras.
			Intent webIntent = new Intent(Activity_Register.this,
					Activity_Webview.class);

			webIntent.putExtra("title", ctx.getResources().getString(
					R.string.service_user_rule));
			webIntent.putExtra("url", ctx.getResources().getString(
					R.string.service_agreement));
			webIntent.putExtra("showBtn", true);
			Activity_Register.this.startActivity(webIntent);
			Activity_Register.this.overridePendingTransition(
					R.anim.push_right_in, R.anim.push_left_out);
			break;
		// The gender views exist only inside the popup, so popUpWin is set whenever these cases
		// run. The stored code drives the next highlight and the posted gender field.
		case R.id.male:
			mTextV_gender.setText(R.string.male);
			popUpWin.dismiss();
			gender = "1";
			break;
		case R.id.female:
			mTextV_gender.setText(R.string.female);
			popUpWin.dismiss();
			gender = "2";
			break;
		}
	}
}
