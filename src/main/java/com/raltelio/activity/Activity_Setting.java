/*
 * Builds the settings screen inside a sliding-menu host and turns each tapped row into a
 * preference toggle, a dialog or a jump to another screen. The view-lookup hook fills the widget
 * fields, the listener hook attaches them to the single onClick switch, and the business hook
 * starts a latest-version request whose result reaches mHandler. initUserState redraws the
 * login-dependent rows and the switch icons from stored preferences, both at start and on every
 * restart. The fields latest, isShowDialog and isDownLoadVersion are shared between the click
 * handler, the handler and the update dialog.
 */
package com.raltelio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.basic.AdvBaseActivity;
import com.raltelio.basic.BasicDataUtils;
import com.raltelio.basic.BasicNetDownloadUtils;
import com.raltelio.basic.ShareFileUtils;
import com.raltelio.basic.UpdateAPK;
import com.raltelio.bean.LatestBean;
import com.raltelio.data.Config;
import com.raltelio.data.Global;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.Analytic_UMeng;
import com.raltelio.util.DialogUtil;
import com.raltelio.util.Utils;
import com.igexin.slavesdk.MessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 ：设置 <br>
 */
public class Activity_Setting extends AdvBaseActivity {
	private String TAG = "Activity_Setting";
	/**
	 * Row containers looked up in findViewById; setListener dereferences most of them, so the
	 * lookups must run before listeners are attached.
	 */
	private RelativeLayout relUserName, relAddress, relCity, relDisplay,netLockLayout, relOutOrder,
			relScope, relCache, relNotifi, relFeedback, relServiceTel,
			relVersion, relComment;
	private ImageView imgAddressLine, imgOutOrderLine, imgOutOrder, imgNotifi,
			imgVersionIcon;
	private ImageView netLockImg;
	private TextView textUserName, textUserNameState, textVersion, textCityName;
	private RelativeLayout screen_layout;
	private LatestBean latest;
	String path = "http://analytics.163.com/ntes_dwld?prod=3gmarket&id=3484&pf=2&cg=CA8MTH1TC01&sign=2bd314b8bf7c09b8696dd69f590aa6ba&url=http%3A%2F%2Ffile.m.163.com%2Fapp%2Ffree%2F201304%2F18%2Fnewsreader-wyyy_news.apk";

	/**
	 * Set only through setDownload; while true, taps on the version row do nothing.
	 */
	private boolean isDownload = false;
	/**
	 * Guards processUpdateDialog so a second call while an update dialog is open builds no second
	 * dialog.
	 */
	private boolean isShowDialog = false;
	/**
	 * Becomes true only when the user taps the version row, so the "already latest" warning in
	 * mHandler appears after a manual check and not after the silent check from processBiz.
	 */
	private boolean isDownLoadVersion = false;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The full-screen overlay is visible only while the host's sliding menu is open; tapping
		// it closes the menu and hides the overlay again.
		case R.id.screen_layout:
			((ActivityMain) getParent()).clickSlidingMenu();
			screen_layout.setVisibility(View.GONE);
			break;
		case R.id.titleBar_back:
			AnalyticUtil.onEvent(Activity_Setting.this,
					getString(R.string.button_setting_back),
					getString(R.string.button_setting_back));
			((ActivityMain) getParent()).clickSlidingMenu();
			// Back toggles the menu, so the overlay visibility is flipped in step: hidden becomes
			// visible, visible becomes hidden.
			if (screen_layout.getVisibility() == View.GONE) {
				screen_layout.setVisibility(View.VISIBLE);
			} else {
				screen_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.relUserName:
			if (Config.getBooleanPreferences(this, "isLogin")) {
				exitLoginDialog();
			} else {
				AnalyticUtil.onEvent(Activity_Setting.this,
						getString(R.string.button_setting_login),
						getString(R.string.button_setting_login));
				Intent intent = new Intent(Activity_Setting.this,
						Activity_Login.class);
				startActivity(intent);
			}
			break;
		case R.id.relAddress:
			AnalyticUtil.onEvent(Activity_Setting.this,
					getString(R.string.button_setting_address),
					getString(R.string.button_setting_address));
			Intent intent = new Intent(Activity_Setting.this,
					Activity_AddressList.class);
			startActivity(intent);
			break;
		case R.id.relCity:
			AnalyticUtil.onEvent(Activity_Setting.this,
					getString(R.string.button_setting_city),
					getString(R.string.button_setting_city));
			Intent city = new Intent(Activity_Setting.this,
					Activity_SwitchCity.class);
			city.putExtra("isFromSetting", true);
			startActivity(city);
			break;
		case R.id.relNotifi:
			// A missing value reads as true, so on first use push counts as on and the first tap
			// stops the push service and stores false.
			boolean notifiState = ShareFileUtils
					.getBoolean("notifiState", true);
			if (notifiState) {// 如果推送开启
				MessageManager.getInstance().stopService(getApplicationContext());
				ShareFileUtils
						.setBoolean("notifiState", false);
				imgNotifi.setImageResource(R.drawable.state_off);
			} else {
				MessageManager.getInstance().initialize(getApplicationContext());
				ShareFileUtils
						.setBoolean("notifiState", true);
				imgNotifi.setImageResource(R.drawable.state_on);
			}
			break;
		case R.id.relCache:
			canclCacheDialog();
			break;
		case R.id.relDisplay:
			AnalyticUtil.onEvent(Activity_Setting.this,
					getString(R.string.button_setting_display),
					getString(R.string.button_setting_display));
			Intent display = new Intent(this, Activity_Setting_Display.class);
			startActivity(display);
			break;
		case R.id.relScope:
			AnalyticUtil.onEvent(Activity_Setting.this,
					getString(R.string.button_setting_scope),
					getString(R.string.button_setting_scope));
			Intent scope = new Intent(this, Activity_Setting_Scope.class);
			startActivity(scope);
			break;
		case R.id.net_lock_layout:
			// The icon mapping is the reverse of the stored flag: after this tap, a stored false
			// shows state_on and a stored true shows state_off, matching the initial drawing in
			// findViewById.
			if(Config.getDownloadImages(this)) {

				Config.setDownloadImages(this, false);
				netLockImg.setImageResource(R.drawable.state_on);
			} else {
				Config.setDownloadImages(this, true);
				netLockImg.setImageResource(R.drawable.state_off);
			}
			break;
		case R.id.relOutOrder:
			AnalyticUtil.onEvent(Activity_Setting.this,
					getString(R.string.button_setting_outOrder),
					getString(R.string.button_setting_outOrder));
			// Same toggle pattern as push: absent means on, each tap flips the stored flag and
			// redraws imgOutOrder.
			boolean outOredr1State = ShareFileUtils.getBoolean(
					"outOrderState1", true);
			if (outOredr1State) {// 如果开启
				ShareFileUtils.setBoolean("outOrderState1",
						false);
				imgOutOrder.setImageResource(R.drawable.state_off);
			} else {
				ShareFileUtils.setBoolean("outOrderState1",
						true);
				imgOutOrder.setImageResource(R.drawable.state_on);
			}
			break;
		case R.id.relFeedback:
			AnalyticUtil.onEvent(Activity_Setting.this,
					getString(R.string.button_setting_feedback),
					getString(R.string.button_setting_feedback));
			// 打开Feedback Activity
			Analytic_UMeng.openUmengFeedBackSDK(Activity_Setting.this);
			break;
		case R.id.relServiceTel:
			Intent tel = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:4000000000"));
			startActivity(tel);
			break;
		case R.id.relVersion:
			// With a newer cached result the update dialog opens at once; otherwise a progress
			// dialog is shown and a fresh download is started with mHandler, which dismisses the
			// progress dialog when the latest-version message arrives.
			if (!isDownload) {
				AnalyticUtil.onEvent(Activity_Setting.this,
						getString(R.string.button_setting_version),
						getString(R.string.button_setting_version));
				if ((latest != null) && comVersionCode(latest.latestVer)) {
					processUpdateDialog(latest);
				} else {
					isDownLoadVersion = true;
					DialogUtil.progressDialogShow(Activity_Setting.this,
							getResources().getString(R.string.downloading));
					BasicNetDownloadUtils.getBasicNetDownloadUtils()
							.downloadVersionData(Activity_Setting.this,
									mHandler);
				}
			}
			break;
		case R.id.relComment:
			AnalyticUtil.onEvent(Activity_Setting.this,
					getString(R.string.button_setting_comment),
					getString(R.string.button_setting_comment));
			Intent it = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.raltelio"));
			startActivity(it);
			break;
			case R.id.recommend_app_layout:
				Intent recommendIntent = new Intent(Activity_Setting.this, Activity_RecommendApps.class);
				startActivity(recommendIntent);
				break;
		}
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_setting);
		uploadEvents();
	}

	/**
	 * Sends one "MSettings" analytics event whose keys and values are parallel lists, so index i
	 * of each belongs together, for example key 1 "PlatformId" pairs with the app_platform_id
	 * string; adding a key without a value at the same index would misalign them.
	 */
	private void uploadEvents() {
		List<String> keys = new ArrayList<String>();
		keys.add("ChannelId");
		keys.add("PlatformId");
		keys.add("CityId");
		List<String> values = new ArrayList<String>();
		String ChannelId = this.getResources().getString(R.string.app_channel);
		String PlatformId = this.getResources().getString(
				R.string.app_platform_id);
		// The numeric city id is turned into text because every event value is sent as a string.
		String CityId = String.valueOf(Config.getCurrentCityId(this));
		values.add(ChannelId);
		values.add(PlatformId);
		values.add(CityId);
		AnalyticUtil.onEvents(this, "MSettings",
				keys.toArray(new String[keys.size()]),
				values.toArray(new String[values.size()]));
	}

	@Override
	protected void findViewById() {
		titleBar_back = (ImageButton) findViewById(R.id.titleBar_back);
		titleBar_title = (TextView) findViewById(R.id.titleBar_title);
		relUserName = (RelativeLayout) findViewById(R.id.relUserName);
		relAddress = (RelativeLayout) findViewById(R.id.relAddress);
		relCity = (RelativeLayout) findViewById(R.id.relCity);
		relDisplay = (RelativeLayout) findViewById(R.id.relDisplay);
		netLockLayout = (RelativeLayout) findViewById(R.id.net_lock_layout);
		netLockImg = (ImageView) findViewById(R.id.net_lock_img);

		relOutOrder = (RelativeLayout) findViewById(R.id.relOutOrder);
		relScope = (RelativeLayout) findViewById(R.id.relScope);
		relCache = (RelativeLayout) findViewById(R.id.relCache);
		relNotifi = (RelativeLayout) findViewById(R.id.relNotifi);
		relFeedback = (RelativeLayout) findViewById(R.id.relFeedback);
		relServiceTel = (RelativeLayout) findViewById(R.id.relServiceTel);
		relVersion = (RelativeLayout) findViewById(R.id.relVersion);
		relComment = (RelativeLayout) findViewById(R.id.relComment);
		imgOutOrder = (ImageView) findViewById(R.id.imgOutOrder);
		imgNotifi = (ImageView) findViewById(R.id.imgNotifi);
		imgVersionIcon = (ImageView) findViewById(R.id.imgVersionIcon);
		imgAddressLine = (ImageView) findViewById(R.id.imgAddressLine);
		imgOutOrderLine = (ImageView) findViewById(R.id.imgOutOrderLine);
		textUserName = (TextView) findViewById(R.id.textUserName);
		textUserNameState = (TextView) findViewById(R.id.textUserNameState);
		textVersion = (TextView) findViewById(R.id.textVersion);
		textCityName = (TextView) findViewById(R.id.textCityName);
		screen_layout = (RelativeLayout) findViewById(R.id.screen_layout);
		screen_layout.setOnClickListener(this);
		screen_layout.setVisibility(View.GONE);

		View recommendAppBtn = findViewById(R.id.recommend_app_layout);
		recommendAppBtn.setOnClickListener(this);


		// If the package info lookup fails, the version text and its hint keep their layout
		// defaults.
		TextView versionTextHint = (TextView) findViewById(R.id.version_hint_text);
		String curVersionName = "";
		try {
			curVersionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			textVersion.setText("V"+curVersionName);
			versionTextHint.setText("当前版本");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Draws the image-download switch with the same reversed mapping used in onClick, so the
		// two must change together.
		if(!Config.getDownloadImages(this)) {
			netLockImg.setImageResource(R.drawable.state_on);
		} else {
			netLockImg.setImageResource(R.drawable.state_off);
		}
	}

	@Override
	protected void setListener() {
		relUserName.setOnClickListener(this);
		titleBar_back.setOnClickListener(this);
		relAddress.setOnClickListener(this);
		relCity.setOnClickListener(this);
		relDisplay.setOnClickListener(this);
		netLockLayout.setOnClickListener(this);
		relOutOrder.setOnClickListener(this);
		relScope.setOnClickListener(this);
		relCache.setOnClickListener(this);
		relNotifi.setOnClickListener(this);
		relFeedback.setOnClickListener(this);
		relServiceTel.setOnClickListener(this);
		relVersion.setOnClickListener(this);
		relComment.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		// The string id R.string.version_latest doubles as the request key here and as the
		// msg.what value mHandler matches on.
		BasicDataUtils.getBasicDataUtils(this).getBasicData(
				R.string.version_latest, mHandler, null);
		titleBar_back.setImageResource(R.drawable.slidingmenu_icon_btn_setting);
		titleBar_title.setText("设置");
		// Captures the city before initUserState runs, so that later calls can tell whether the
		// city has changed since this screen was set up.
		currentCity = Config.getCurrentCity(this);
        initUserState();

		
	}
	
	/**
	 * Starts empty from the field initializer and is assigned only in processBiz.
	 */
	private String currentCity = "";

	/**
	 * Redraws everything that can change while the screen is in the background: login rows, city
	 * name and both switch icons.
	 */
	private void initUserState() {
		// 用户状态
		if (Config.getIsLogin(this)) {
			// The shown name falls back from a non-empty nickName to a non-empty email and then to
			// a fixed default label; null and "" are both treated as absent.
			if(Config.getStringPreferences(this, "nickName")!=null && !Config.getStringPreferences(this, "nickName").equals("")){
				textUserName.setText(Config.getStringPreferences(this, "nickName"));
			}else if(Config.getStringPreferences(this, "email")!=null && !Config.getStringPreferences(this, "email").equals("")){
				textUserName.setText(Config.getStringPreferences(this, "email"));
			}else{
				textUserName.setText("高朋用户");
			}
			textUserNameState.setText("退出");
			relAddress.setVisibility(View.VISIBLE);
			relOutOrder.setVisibility(View.VISIBLE);
			imgOutOrderLine.setVisibility(View.VISIBLE);
		} else {
			textUserName.setText("未登录");
			textUserNameState.setText("登录");
			// Address and order-push rows, with the order divider, only make sense for a logged-in
			// user, so they are hidden when logged out.
			relAddress.setVisibility(View.GONE);
			relOutOrder.setVisibility(View.GONE);
			imgOutOrderLine.setVisibility(View.GONE);
		}
		// Re-sends the screen event when the stored city differs from the one captured in
		// processBiz. For example, with "A" captured and "B" now stored, every call re-sends,
		// because currentCity is not updated here.
		if(!currentCity.equalsIgnoreCase(Config.getCurrentCity(this))){
			uploadEvents();
		}
		// 设置当前城市
		textCityName.setText(Config.getCurrentCity(this));
		// 设置推送开关
		if (ShareFileUtils.getBoolean("notifiState", true)) {
			imgNotifi.setImageResource(R.drawable.state_on);
		} else {
			imgNotifi.setImageResource(R.drawable.state_off);
		}
		// 设置购买外卖订单推送开关
		if (ShareFileUtils
				.getBoolean("outOrderState1", true)) {
			imgOutOrder.setImageResource(R.drawable.state_on);
		} else {
			imgOutOrder.setImageResource(R.drawable.state_off);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initUserState();
	}

	private void exitLoginDialog() {
		// The dialog is shown before its content view is set; Dialog accepts either order, so the
		// inflated layout replaces the default content.
		final Dialog dialog = new Dialog(this, R.style.custom_dialog);
		dialog.show();
		View view = LayoutInflater.from(this).inflate(
				R.layout.sure_cancel_dialog, null);
		dialog.setContentView(view);
		TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);
		ImageView btnSure = (ImageView) view.findViewById(R.id.btnSure);
		ImageView btnCancel = (ImageView) view.findViewById(R.id.btnCancel);
		txtMsg.setText("是否退出登录？");
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticUtil.onEvent(Activity_Setting.this,
						getString(R.string.button_setting_exit),
						getString(R.string.button_setting_exit));
				// Clears the stored login first, so that the following initUserState sees the
				// logged-out state and hides the member-only rows.
				Config.userExit(Activity_Setting.this);
				initUserState();
				dialog.cancel();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

	}

	/**
	 * Handler created on the main thread, so its messages run there and may touch views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case R.string.version_latest:
				DialogUtil.progressDialogDismiss();
				// Caches the result so a later tap on the version row can open the update dialog
				// without downloading again; a null obj leaves latest null and falls to the else
				// branch.
				latest = (LatestBean) msg.obj;
				if ((latest != null) && comVersionCode(latest.latestVer)) {
					imgVersionIcon.setVisibility(View.VISIBLE);
				} else {
					if(isDownLoadVersion) {
						showWarning("您已是最新版本！");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取VersionCode，比较
	 */
	private boolean comVersionCode(String update) {
		boolean result = false;
		String curVersionCode = "0";
		try {
			curVersionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			if (Utils.isNewerVersion(update, curVersionCode)) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private void processUpdateDialog(final LatestBean latest) {
		// Marks globally that an update prompt was shown, even when isShowDialog blocks showing a
		// new one.
		Global.updataTipHadShow = true;
		if (!isShowDialog) {
			isShowDialog = true;
			final Dialog dialog = new Dialog(this, R.style.custom_dialog);
			dialog.show();
			View view = LayoutInflater.from(this).inflate(
					R.layout.exception_dialog, null);
			dialog.setContentView(view);
			TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			TextView txtChangelog = (TextView) view
					.findViewById(R.id.changerlog);
			TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);
			ImageView btnSure = (ImageView) view.findViewById(R.id.btnSure);
			ImageView btnCancel = (ImageView) view.findViewById(R.id.btnCancel);
			TextView txtSure = (TextView) view.findViewById(R.id.txtSure);
			TextView txtCancel = (TextView) view.findViewById(R.id.txtCancel);
			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.cancelLayout);
			// Not cancelable, so touches outside cannot close it; the back key is handled by the
			// key listener below, which also resets isShowDialog.
			dialog.setCancelable(false);

			// A forceUpdate of exactly "1" hands over to the dedicated force-update screen,
			// passing the LatestBean as an extra, and the just-shown dialog is dismissed without
			// being filled.
			if ((latest.forceUpdate != null) && latest.forceUpdate.equals("1")) {
				Intent intent = new Intent(getApplicationContext(),
						Activity_Force_Update.class);
				intent.putExtra("latest", latest);
				startActivity(intent);
				dialog.dismiss();
			} else {
				txtTitle.setText("更新版本：" + latest.latestVer);
				txtSure.setText("立即升级");
				txtCancel.setText("暂不升级");
				txtMsg.setGravity(Gravity.LEFT);

				// Change log and message views stay in their layout state unless the server sent
				// non-empty text; null and "" both count as empty.
				if (!TextUtils.isEmpty(latest.changeLog)) {
					txtChangelog.setVisibility(View.VISIBLE);
					txtChangelog.setText(latest.changeLog);
				}

				if (!TextUtils.isEmpty(latest.msg)) {
					txtMsg.setVisibility(View.VISIBLE);
					txtMsg.setText(latest.msg);
				}
				btnSure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// UpdateAPK takes over the download with the same LatestBean; the dialog
						// closes and the guard is released so a later check can prompt again.
						new UpdateAPK(Activity_Setting.this, latest).check();
						dialog.cancel();
						isShowDialog = false;
					}
				});
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back is consumed only while this dialog is marked showing; otherwise
						// false is returned and the key goes on to default handling.
						if ((keyCode == KeyEvent.KEYCODE_BACK)
								&& isShowDialog) {
							dialog.cancel();
							if ("1".equals(latest.forceUpdate)) {
								finish();
							}
							isShowDialog = false;
							return true;
						} else {
							return false;
						}

					}

				});

				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						isShowDialog = false;
					}
				});
			}
		}
	}

	/**
	 * Asks for confirmation, then clears the image loader's disc cache on a new thread and reports
	 * success once it finishes.
	 */
	private void canclCacheDialog() {
		final Dialog dialog = new Dialog(this, R.style.custom_dialog);
		dialog.show();
		View view = LayoutInflater.from(this).inflate(
				R.layout.sure_cancel_dialog, null);
		dialog.setContentView(view);
		TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);
		ImageView btnSure = (ImageView) view.findViewById(R.id.btnSure);
		ImageView btnCancel = (ImageView) view.findViewById(R.id.btnCancel);
		txtMsg.setText("确定清空缓存？清空缓存后，部分信息浏览时，可能会需要重新加载呦！");
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the thread starts, so the user does not wait on disc
				// work.
				dialog.cancel();
				new Thread(new Runnable() {
					@Override
					public void run() {
						AnalyticUtil.onEvent(Activity_Setting.this,
								getString(R.string.button_setting_cache),
								getString(R.string.button_setting_cache));
						ImageLoader.getInstance().clearDiscCache();
						// The success warning is posted back to the UI thread, since this Runnable
						// runs on the worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showWarning("清除成功！");
							}
						});

					}
				}).start();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Lets other code block or re-enable version checks from the version row.
	 */
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When the host's menu is already closed, a leftover visible overlay would swallow taps,
		// so it is hidden whenever this screen resumes.
		Activity parent = getParent();
		if ((parent != null) && (parent instanceof ActivityMain)) {
			ActivityMain activityMain = (ActivityMain) parent;
			boolean isOpenMenu = activityMain.isOpenMenu();
			if (!isOpenMenu) {
				screen_layout.setVisibility(View.GONE);
			}
		}
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Redraws the city name after any returned result, whatever its request or result code.
		textCityName.setText(Config.getCurrentCity(this));
	}
	
}
