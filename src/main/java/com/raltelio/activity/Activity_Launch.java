/*
 * Runs the start-up screen. It spins a loading icon, starts analytics and push, requests banner
 * data and starts location. It then matches the located city name against the server city list and
 * forwards to either Activity_SwitchCity or ActivityMain. An optional login from intent extras can
 * run alongside this. All steps pass through one Handler, whose message codes include resource ids
 * such as R.string.base_cities and R.string.union_login used as reply codes. Navigation goes
 * through finishThis, which keeps the chosen intent in intenTemp and leaves only when both
 * alipayLogin and nomarl are true.
 */
package com.raltelio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.raltelio.R;
import com.raltelio.basic.BasicDataUtils;
import com.raltelio.basic.BasicNetDownloadUtils;
import com.raltelio.basic.BasicUtils;
import com.raltelio.basic.RequestDataUtils;
import com.raltelio.basic.ShareFileUtils;
import com.raltelio.bean.CityListBean;
import com.raltelio.bean.PushMessageBean;
import com.raltelio.data.Config;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.Analytic_Tencent;
import com.raltelio.util.Analytic_UMeng;
import com.raltelio.util.SecurityUtil;
import com.raltelio.util.Utils;
import com.igexin.slavesdk.MessageManager;
import com.tencent.feedback.ua.UserAction;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Launch extends ActivityBased {

	/**
	 * Handler codes for the start-up steps; the negative codes in handleMessage are login
	 * failures, and the resource-id cases are replies from request helpers.
	 */
	private static final int LOADING_INIT = 0;
	private static final int GET_LIST = 1;
	private static final int START_ACT_SWCHCITY = 2;
	private static final int START_ACT_TODAY_GROUP = 3;
	private ImageView loading_rotate;
	private PushMessageBean pushMessageBean;
	/**
	 * False only while a login request is pending, and finishThis will not leave the screen until
	 * it is true again.
	 */
	private boolean alipayLogin = true;
	/**
	 * Becomes true once a destination has been picked; together with alipayLogin it gates
	 * finishThis.
	 */
	private boolean nomarl;
	private String alipayUserId;
	/**
	 * Last destination given to finishThis, kept so that a later login reply can complete a
	 * navigation that was held back.
	 */
	private Intent intenTemp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		// Passed on by finishThis as an extra on the next activity's intent.
		pushMessageBean = (PushMessageBean) getIntent().getSerializableExtra("pushMessageBean");
		// 腾讯用户行为统计初始化
		UserAction.setLogAble(false, false);
		UserAction.initUserAction(this);

		// 启动个推
		if (ShareFileUtils.getBoolean("notifiState", true)) {
			MessageManager.getInstance().initialize(getApplicationContext());
		}

		// Start-up work runs from the handler after onCreate returns rather than inline.
		handler.sendEmptyMessage(LOADING_INIT);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent lets onStart read login extras from the newest launch
		// instead of the first.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		// Runs on every start, so each start that carries both login extras sends a new login
		// request.
		alipayLaunch(getIntent(), handler);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 设置等待提示动画
	 */
	private void startAnim() {
		loading_rotate = (ImageView) findViewById(R.id.loading_rotate);
		// One full turn about the view's centre every 1500 ms, linear and repeating forever.
		Animation animRoute = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animRoute.setDuration(1500);
		animRoute.setRepeatMode(Animation.RESTART);
		animRoute.setRepeatCount(Animation.INFINITE);
		LinearInterpolator lir = new LinearInterpolator();
		animRoute.setInterpolator(lir);
		loading_rotate.startAnimation(animRoute);

	}

	private void initAnalytic() {
		// 使用腾讯统计
		Analytic_Tencent.setEnableStatService(true);

		// 设置发送策略: 启动时发送
		Analytic_Tencent.setStatSendStrategy(Analytic_Tencent.APP_LAUNCH);

		// 开启智能上报
		Analytic_Tencent.setEnableSmartReporting(true);

		// 使用友盟
		Analytic_UMeng.updateOnlineConfig(this);// UMenge参数配置在线更新
		// 设置数据上传模式wifi和在线
		Analytic_UMeng.setUpdateOnlyWifi(false);
		// 设置发送策略
		Analytic_UMeng.setDefaultReportPolicy(this, 1);
		// 设置更新自动弹出更新提示
		Analytic_UMeng.setUpdateAutoPopup(true);

		AnalyticUtil.setDebugMode(false);
		// 捉错
		AnalyticUtil.onError(this, true);
	}

	@Override
	public void locSerCallBack(String effectiveFlag) {
		super.locSerCallBack(effectiveFlag);
		// Any flag other than these two strings is ignored, leaving the screen waiting.
		if ("LocationServiceSuccess".equalsIgnoreCase(effectiveFlag)) {
			// 设置请求位置信息
			Config.setRequestLotAndLat(this,
					Config.getLotAndLat(this));
			handler.sendEmptyMessage(GET_LIST);
		} else if ("LocationServiceFailed".equalsIgnoreCase(effectiveFlag)) {
			location_ex(false);
		}
	}

	/**
	 * Fallback when no usable city is known. With resetLoc the location city becomes the
	 * placeholder name with id -1, which START_ACT_TODAY_GROUP treats as no location and so skips
	 * the city-change dialog. The first launch goes to city selection and later launches go to the
	 * main screen.
	 */
	private void location_ex(boolean resetLoc) {
		if (resetLoc) {
			Config.setLocationCity(this,
					getString(R.string.location_ex_select_city));
			Config.setLocationCityId(this, -1L);
		}
		if (!Config.getAppHasLaunched(this)) {
			handler.sendEmptyMessage(START_ACT_SWCHCITY);
		} else {
			// 跳到今日团购
			handler.sendEmptyMessage(START_ACT_TODAY_GROUP);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Login failure codes show the matching toast, release the login gate and retry
				// the held navigation, which only proceeds if a destination was already chosen.
				case -3:// 网络异常
				case -120000:// 支付宝异常
				case -2:// 服务器异常
				case -4:
					Activity_Launch.alipayLoginFail(getApplicationContext(),
							msg);
					alipayLogin = true;

					finishThis(alipayLogin, nomarl, intenTemp);
					break;
				case LOADING_INIT:
					// 重置当前时间
					Config.setCurTime(Activity_Launch.this, -1L);
					loadBannerData();
					// 启动动画
					startAnim();
					// 初始化友盟,腾讯
					initAnalytic();
					// 启动定位服务
					startLocationService();
					break;
				case GET_LIST:
					// 根据定位到的城市id,取城市Id
					BasicDataUtils.getBasicDataUtils(Activity_Launch.this)
							.getBasicData(R.string.base_cities, handler, null);
					break;
				case R.string.base_cities:
					// 定位城市Id获取LocationCityId
					CityListBean listBean = (CityListBean) msg.obj;
					String city = Config.getLocationCity(Activity_Launch.this);
					// The first entry wins if its getCityCnName equals the located name ignoring
					// case, or if either name is a prefix of the other (prefix checks are
					// case-sensitive). For example, a located "Springfield City" matches the entry
					// "Springfield", and the list's name is stored. The current city and id are
					// filled only while they are still empty or -1, so an earlier choice is kept.
					for (int i = 0; i < listBean.cities.size(); i++) {
						String mName = listBean.cities.get(i).getCityCnName();
						long id = listBean.cities.get(i).getActualCityId();
						if (city.equalsIgnoreCase(mName)
								|| city.startsWith(mName)
								|| mName.startsWith(city)) {
							Config.setLocationCity(Activity_Launch.this, mName);
							if ("".equalsIgnoreCase(Config
									.getCurrentCity(Activity_Launch.this))) {
								Config.setCurrentCity(Activity_Launch.this,
										mName);
							}
							Config.setLocationCityId(Activity_Launch.this, id);
							if (-1L == Config
									.getCurrentCityId(Activity_Launch.this)) {
								Config.setCurrentCityId(Activity_Launch.this,
										id);
							}
							break;
						}
					}

					// Still -1 when nothing matched and no location id was stored before,
					// including an empty list; the flow then falls back to the placeholder.
					if (-1L == Config.getLocationCityId(Activity_Launch.this)) {
						location_ex(true);
					} else {
						this.sendEmptyMessage(START_ACT_TODAY_GROUP);
					}

					break;
				case START_ACT_SWCHCITY:
					// 跳到切换城市页
					Intent intent = new Intent(Activity_Launch.this,
							Activity_SwitchCity.class);

					nomarl = true;

					finishThis(alipayLogin, nomarl, intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
					break;
				case START_ACT_TODAY_GROUP:
					// 定位城市与当前城市不一致时提示
					if (!getString(R.string.location_ex_select_city).equals(
							Config.getLocationCity(Activity_Launch.this))
							&& !Config.getLocationCity(Activity_Launch.this)
									.equals(Config
											.getCurrentCity(Activity_Launch.this))) {
						cityChangedDialog(Activity_Launch.this);
					} else {
						// 跳到今日团购
						Intent intent2 = new Intent(Activity_Launch.this,
								ActivityMain.class);

						// CLEAR_TOP removes any activities above an existing ActivityMain in the
						// task.
						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						nomarl = true;

						finishThis(alipayLogin, nomarl, intent2);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
					}
					break;

				case R.string.union_login:

					// alipayUserId from alipayLaunch is passed as the first argument; a null
					// result is handled like a network failure (-3).
					String cdata = SecurityUtil.desEncrypt(alipayUserId,
							(String) msg.obj, false);
					if (cdata == null) {
						this.sendEmptyMessage(-3);
						return;
					}
					try {
						JSONObject jObj = new JSONObject(cdata);

						 //退出
						 Config.userExit(Activity_Launch.this);
						 //登录
						 Config.userLogin(Activity_Launch.this, jObj.getString("uin"), jObj.getString("skey"), jObj.getString("nickName"), null, "alipay");

						Utils.showToast(Activity_Launch.this,
								R.string.alipay_union_success);
						alipayLogin = true;

						// Login is done, so this continues any navigation the location flow
						// already stored.
						finishThis(alipayLogin, nomarl, intenTemp);
					} catch (JSONException e) {
						e.printStackTrace();
						this.sendEmptyMessage(-3);
					}

					break;

			}

		}
	};

	/**
	 * Prompt naming the located city. Confirm adopts the location city and id as current, cancel
	 * keeps the current city, and both then go to ActivityMain.
	 */
	public void cityChangedDialog(final Context context) {
		AlertDialog cityChangedDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.toast)
				.setMessage(
						getString(R.string.city_changed,
								Config.getLocationCity(context)))
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								Config.setCurrentCity(context,
										Config.getLocationCity(context));
								Config.setCurrentCityId(context,
										Config.getLocationCityId(context));
								// 跳到今日团购
								Intent intent = new Intent(
										Activity_Launch.this,
										ActivityMain.class);

								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								nomarl = true;

								finishThis(alipayLogin, nomarl, intent);
								overridePendingTransition(R.anim.push_right_in,
										R.anim.push_left_out);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();

								Intent intent = new Intent(
										Activity_Launch.this,
										ActivityMain.class);

								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								nomarl = true;

								finishThis(alipayLogin, nomarl, intent);
								overridePendingTransition(R.anim.push_right_in,
										R.anim.push_left_out);
							}
						}).create();
		// Neither the back key nor outside taps dismiss it, so one of the two buttons must decide.
		cityChangedDialog.setCancelable(false);
		cityChangedDialog.setCanceledOnTouchOutside(false);
		cityChangedDialog.show();
	}

	/**
	 * Sends device and location details to the banner download. Screen is "width_height", e.g.
	 * "1080_1920", dpi is the density factor such as "3.0", and region is the current city id,
	 * which is -1 when none is chosen.
	 */
	private void loadBannerData() {
		String clientId = Config.getStringPreferences(this, "clientId");
		String uin = Config.getStringPreferences(this, "uin");
		DisplayMetrics dm = BasicUtils.getDisplayMetrics(this);
		float dpi = dm.density; // 密度
		StringBuffer screen = new StringBuffer();
		screen.append(dm.widthPixels);
		screen.append("_");
		screen.append(dm.heightPixels);
		String versionCode = "0";
		// Holds versionName despite the variable name, and stays "0" if the package lookup fails.
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Coordinates are stored joined by "|", but the request sends them joined by "*".
		String geoCoordinate = Config.getLotAndLat(this).replace("|", "*");
		long cityId = Config.getCurrentCityId(this);

		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put("clientId", clientId);
		datas.put("uin", uin);
		datas.put("screen", screen.toString());
		datas.put("dpi", "" + dpi);
		datas.put("region", "" + cityId);
		datas.put("geoCoordinate", geoCoordinate);
		datas.put("version", versionCode);
		datas.put("platform", "2");
		BasicNetDownloadUtils.getBasicNetDownloadUtils().downloadBannersData(
				this, datas);
	}

	/**
	 * A login starts only when both "alipay_user_id" and "auth_code" are non-empty. alipayLogin
	 * then goes false so navigation waits for the reply in the R.string.union_login case. Without
	 * them, a stored "loginType" of "alipay" only triggers a tip toast.
	 */
	private void alipayLaunch(Intent intent, Handler handler) {
		if (intent != null) {
			alipayUserId = intent
					.getStringExtra("alipay_user_id");
			String auth_code = intent
					.getStringExtra("auth_code");

			intent.getStringExtra("app_id");
			intent.getStringExtra("version");
			intent.getStringExtra("alipay_client_version");
			intent.getStringExtra("source");

			if (alipayUserId != null && !"".equals(alipayUserId)
					&& auth_code != null && !"".equals(auth_code)) {// 有授权,登陆
				final HashMap<String, String> params = new HashMap<String, String>();
				params.put("type", "alipay");
				params.put("authToken", auth_code);
				alipayLogin = false;

				alipayLogin(this, params, alipayUserId, handler,
						R.string.union_login);
			} else {// 无授权,判断登陆状态标识

				if ("alipay".equals(Config.getStringPreferences(
						this, "loginType"))) {// 支付宝登陆方式
					Utils.showToast(this, R.string.alipay_union_login_tip);
				}
			}
		}

	}

	/**
	 * Always records the intent, and leaves only when both flags are true, starting the stored
	 * intent with pushMessageBean attached, or just finishing when it is null. Trace: while a
	 * login is pending (canFinish false), the location flow picks ActivityMain, so the intent is
	 * saved and nothing happens; the login reply later calls again with both flags true and
	 * ActivityMain starts.
	 */
	private void finishThis(boolean canFinish, boolean start,
			Intent intenTemp) {
		
		this.intenTemp = intenTemp;
		
		if (canFinish && start) {
			if (intenTemp == null) {
				finish();
			} else {
				intenTemp.putExtra("pushMessageBean", pushMessageBean);
				startActivity(intenTemp);
				finish();
			}
		}

	}

	/**
	 * 支付宝账号登陆
	 */
	public static void alipayLogin(Context context,
			HashMap<String, String> loginMap, String uin, Handler handler,
			int backMsg) {
		// 统计
		AnalyticUtil.onEvent(context, "login_ByAlipay", "login_ByAlipay");

		// The reply is expected in handler under the backMsg code.
		RequestDataUtils.getRequestDataUtils().requestData(context, backMsg,
				loginMap, handler, false);
	}

	/**
	 * Maps failure codes to toasts. For -2, obj carries the server error code string, which picks
	 * one of three messages; for -120000, obj is the message text itself; anything else shows the
	 * generic server failure.
	 */
	public static void alipayLoginFail(Context ctx, Message msg) {

		switch (msg.what) {
		case -4:
			Utils.showToast(ctx, R.string.alipay_login_fail_server);
			break;
		case -3:
			Utils.showToast(ctx, R.string.alipay_login_fail_net);
			break;
		case -2:
			// 服务器定义错误码
			String errorCode = (String) msg.obj;
			if (errorCode.equals("-400004")) {
				Utils.showToast(ctx, R.string.alipay_login_fail_email);
			} else if (errorCode.equals("-400011")) {
				Utils.showToast(ctx, R.string.alipay_login_fail_acount);
			} else {
				Utils.showToast(ctx, R.string.alipay_login_fail_server);
			}
			break;
		case -120000:
			Utils.showToast(ctx, (String) msg.obj);
			break;
		default:
			Utils.showToast(ctx, R.string.alipay_login_fail_server);
			break;
		}

	}

}
