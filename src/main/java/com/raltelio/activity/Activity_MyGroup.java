/*
 * Shows the user's group-buy account page: name, voucher count, order counts by state, and entries
 * to order lists, vouchers, addresses, login and logout. onCreate starts getData, which posts a
 * request whose cdata is encrypted with the stored "uin". downloadEnd decrypts the reply with that
 * same uin, parses it with Gson into userMyBean, and posts initUserState to the UI thread.
 * initUserState reads the login state and preferences to switch views, and fills the counts only
 * when userMyBean is set. Every navigation casts getParent() to ActivityMain and goes through it,
 * so this activity expects to be hosted inside ActivityMain.
 */
package com.raltelio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.bean.UserMyBean;
import com.raltelio.data.Config;
import com.raltelio.data.OrderState;
import com.raltelio.data.OrderType;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.SecurityUtil;
import com.raltelio.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_MyGroup extends ActivityBased implements
		View.OnClickListener{

	/**
	 * Overlay that is shown while the parent's sliding menu is open; tapping it closes the menu
	 * and hides it again.
	 */
	private RelativeLayout screen_layout;
	private ImageButton mImageB_menu;
	private TextView mTextV_title;
	private Context mContext;
	/**
	 * 我的团帐户信息
	 */

	private View relUserNameLayout,loginBtn,outLoginBtn;
	private RelativeLayout vouchers_btn;
	private RelativeLayout relAddressLayout;
	private ImageView imgAddressLine;
	private TextView textUserNameState;
	private TextView textUserName,vouchers_count;
	private View payedBtn;
	private View stayPayBtn;
	private View refundedBtn;
	private View dueBtn;

	private LinearLayout grouponBtn;
	private LinearLayout qqtuanBtn;//Q团
	private LinearLayout ftuanBtn;//F团
	
	private TextView availbleCountText,stay_pay_count,refunded_count,due_count;
	
	/**
	 * Account summary from the server. It is null until a successful reply arrives and again after
	 * logout, and onRestart fetches again while it is null.
	 */
	private UserMyBean userMyBean;

	/**
	 * Handles the user/my reply. The view update is posted with runOnUiThread, so the views are
	 * touched only on the UI thread.
	 */
	HttpConnectionListener httpConnectionListener = new HttpConnectionListener() {

		@Override
		public void downloadEnd(HttpHandler http, Object data) {
			Utils.log("data = " + data);
			// With no response, nothing changes and the page keeps its current state.
			if (data == null) {
				return;
			}
			try {
				JSONObject jsonObj = new JSONObject(data.toString());
				// Only retCode "0" counts as success; any other code is dropped without updating
				// the page.
				if ("0".equals(jsonObj.getString("retCode"))) {
					String cdata_enc = jsonObj.getString("retData");
					// The key is the uin stored at reply time. It must match the uin that getData
					// used for encryption, or the payload will not decode.
					String result = SecurityUtil
							.desEncrypt(Config.getStringPreferences(mContext,
									"uin"), cdata_enc, false);

					Gson gson = new Gson();
					// The field is set here and read later on the UI thread when initUserState
					// runs.
					userMyBean = gson.fromJson(result,
							new TypeToken<UserMyBean>() {
							}.getType());

					Utils.log("result = " + result);
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initUserState();
						}
					});
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Request state changes are accepted but ignored.
	 */
	HttpHandlerStateListener stateListener = new HttpHandlerStateListener() {
		@Override
		public void setHttpResponseState(HttpHandler http, int state) {

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_group);
		mContext = this;
		// getData only starts the request. initComponent must still run in this onCreate, because
		// initUserState, which the reply reaches, uses the views it looks up.
		initData();
		initComponent();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Login may have changed in another activity, such as the login screen, so the page is
		// rebuilt from preferences on return. The summary is fetched again only if none is held.
		initUserState();
		if(userMyBean==null){
			getData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getParent() is null when this activity is not embedded, and then the overlay is left as
		// it is.
		Activity parent = this.getParent();
		if (parent == null)
			return;
		if (parent instanceof ActivityMain) {
			boolean isOpenMenu = ((ActivityMain) parent).isOpenMenu();
			// Hides the overlay if the menu was closed while this activity was in the background,
			// so the two stay in step.
			if (isOpenMenu == false)
				screen_layout.setVisibility(View.GONE);
		}
	}

	
	private void initData() {
		getData();
	}
	
	private void initComponent() {
		mTextV_title = (TextView) findViewById(R.id.TextV_title);
		mTextV_title.setText(R.string.my_group);
		screen_layout = (RelativeLayout) findViewById(R.id.screen_layout);
		screen_layout.setOnClickListener(this);
		screen_layout.setVisibility(View.GONE);
		mImageB_menu = (ImageButton) findViewById(R.id.ImageB_menu);
		mImageB_menu.setOnClickListener(this);
		
		relUserNameLayout = findViewById(R.id.relUserName);
		relUserNameLayout.setOnClickListener(this);
		textUserName = (TextView) findViewById(R.id.textUserName);
		textUserNameState = (TextView) findViewById(R.id.textUserNameState);
		
		relAddressLayout = (RelativeLayout)findViewById(R.id.relAddress);
		relAddressLayout.setOnClickListener(this);
		imgAddressLine = (ImageView)findViewById(R.id.imgAddressLine);
		
		loginBtn = findViewById(R.id.login_btn);//登录图标 及登录文字描述
		loginBtn.setOnClickListener(this);
		payedBtn = findViewById(R.id.payed_btn);//已付款
		payedBtn.setOnClickListener(this);
		availbleCountText = (TextView) findViewById(R.id.payed_availableCount);//已付款 有效券
		stayPayBtn = findViewById(R.id.stay_pay_btn);//待付款
		stayPayBtn.setOnClickListener(this);
		stay_pay_count = (TextView)findViewById(R.id.stay_pay_count);//待付款  提示条数
		refundedBtn = findViewById(R.id.refunded_btn);//已退款
		refundedBtn.setOnClickListener(this);
		refunded_count = (TextView)findViewById(R.id.refunded_count);//已退款  提示条数
		dueBtn = findViewById(R.id.due_btn);//已过期
		dueBtn.setOnClickListener(this);
		due_count = (TextView)findViewById(R.id.due_count);//已过期 提示条数

		vouchers_count = (TextView)findViewById(R.id.vouchers_count); //优惠券数量
		
		grouponBtn = (LinearLayout) findViewById(R.id.groupon_btn);
		grouponBtn.setOnClickListener(this);
		qqtuanBtn = (LinearLayout) findViewById(R.id.qqtuan_btn);//Q团
		qqtuanBtn.setOnClickListener(this);
		ftuanBtn = (LinearLayout) findViewById(R.id.ftuan_btn);//F团
		ftuanBtn.setOnClickListener(this);
		
		vouchers_btn = (RelativeLayout) findViewById(R.id.vouchers_btn);//优惠券列表
		vouchers_btn.setOnClickListener(this);
		
		outLoginBtn = findViewById(R.id.out_longin_btn);//退出登录
		outLoginBtn.setOnClickListener(this);
		
		initUserState();
	}
	
	/**
	 * All screens here are opened by the hosting ActivityMain rather than by startActivity.
	 */
	public void toOtherActivity(Intent intent) {
		ActivityMain parentAct = (ActivityMain) getParent();
		parentAct.toOtherActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the overlay closes the menu, so the overlay is hidden.
		case R.id.screen_layout:
			((ActivityMain) this.getParent()).clickSlidingMenu();
			screen_layout.setVisibility(View.GONE);
			break;
		case R.id.ImageB_menu:
			AnalyticUtil.onEvent(mContext, "LeftNavigation", "LeftNavigation");
			((ActivityMain) this.getParent()).clickSlidingMenu();
			// The overlay is toggled together with the menu. If it is GONE, the menu is being
			// opened, so the overlay is shown.
			if (View.GONE == screen_layout.getVisibility()) {
				screen_layout.setVisibility(View.VISIBLE);
			} else {
				screen_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.login_btn:
			// When already logged in this does nothing; initUserState also hides this button in
			// that state.
			if (!Config.getIsLogin(this)) {
				AnalyticUtil.onEvent(this,
						getString(R.string.button_setting_login),
						getString(R.string.button_setting_login));
				Intent intent = new Intent(this, Activity_Login.class);
				toOtherActivity(intent);
			}
			break;
		case R.id.relUserName:
			
			// The name row checks the raw "isLogin" preference. Logged-in users are asked to log
			// out, and the rest are sent to login.
			if (Config.getBooleanPreferences(this, "isLogin"))
				exitLoginDialog();
			else {
				AnalyticUtil.onEvent(this,
						getString(R.string.button_setting_login),
						getString(R.string.button_setting_login));
				Intent intent = new Intent(this, Activity_Login.class);
				toOtherActivity(intent);
			}
			
			break;
		case R.id.payed_btn://已付款
			toOrderStateListActivity(OrderState.PAYED,getString(R.string.Mygroup_account_paid));
			break;
		case R.id.stay_pay_btn://待付款
			toOrderStateListActivity(OrderState.STAY_PAY,getString(R.string.Mygroup_arrearage));
			break;
		case R.id.refunded_btn://已退款
			toOrderStateListActivity(OrderState.REFUNDED,getString(R.string.Mygroup_drawback));
			break;
		case R.id.due_btn://已过期
			toOrderStateListActivity(OrderState.DUE,getString(R.string.Mygroup_overdue));
			break;
		case R.id.vouchers_btn://优惠券
			if(Config.getIsLogin(this)){
				AnalyticUtil.onEvent(this, getString(R.string.Mygroup_Vouchers),getString(R.string.Mygroup_Vouchers));
				Intent intent = new Intent(mContext, Activity_VoucherList.class);
				// The extra carries the string resource id as an int, not the text.
				intent.putExtra("dataType", R.string.user_voucher_list);
				toOtherActivity(intent);
			}else{
				Intent intent = new Intent(this, Activity_Login.class);
				toOtherActivity(intent);
			}
			break;
		case R.id.relAddress://收货地址
			if(Config.getIsLogin(this)){
				AnalyticUtil.onEvent(this, getString(R.string.Mygroup_address),getString(R.string.Mygroup_address));
				Intent intent = new Intent(this, Activity_AddressList.class);
				toOtherActivity(intent);
			}else{
				Intent intent = new Intent(this, Activity_Login.class);
				toOtherActivity(intent);
			}
			break;
		case R.id.groupon_btn:
			toOrderTypeListActivity(OrderType.GROUPON,getString(R.string.Mygroup_raltelio));
			break;
		case R.id.qqtuan_btn://qq团
			toOrderTypeListActivity(OrderType.QQTUAN,getString(R.string.Mygroup_QQ));
			break;
		case R.id.ftuan_btn://F团
			toOrderTypeListActivity(OrderType.FTUAN,getString(R.string.Mygroup_F));
			break;
		case R.id.out_longin_btn://退出登录
			// The dialog opens only for a logged-in user.
			if (Config.getBooleanPreferences(this, "isLogin"))
				exitLoginDialog();
			break;
		}
	}
	
	/**
	 * Both this and toOrderStateListActivity open the same list activity; the target tells which
	 * extra key it gets, "OrderType" here. Logged-out users go to login and no analytics event is
	 * sent.
	 */
	private void toOrderTypeListActivity(OrderType orderType,String eventName){
		if(Config.getIsLogin(this)){
			AnalyticUtil.onEvent(this, eventName,eventName);
			Intent intent = new Intent(this, Activity_Order_StateOrType_List.class);
			Bundle data = new Bundle();
			data.putSerializable("OrderType", orderType);
			intent.putExtras(data);
			toOtherActivity(intent);
		}else{
			Intent intent = new Intent(mContext, Activity_Login.class);
			toOtherActivity(intent);
		}
	}
	
	private void toOrderStateListActivity(OrderState orderState,String eventName){
		if(Config.getIsLogin(this)){
			AnalyticUtil.onEvent(this, eventName,eventName);
			Intent intent = new Intent(this, Activity_Order_StateOrType_List.class);
			Bundle data = new Bundle();
			data.putSerializable("OrderState", orderState);
			intent.putExtras(data);
			toOtherActivity(intent);
		}else{
			Intent intent = new Intent(mContext, Activity_Login.class);
			toOtherActivity(intent);
		}
	}

	/**
	 * Builds a confirm dialog from sure_cancel_dialog. Confirming logs out and refreshes the page;
	 * cancelling only closes it.
	 */
	private void exitLoginDialog() {
		final Dialog dialog = new Dialog(this, R.style.custom_dialog);
		dialog.show();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.sure_cancel_dialog, null);
		dialog.setContentView(view);
		TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);
		ImageView btnSure = (ImageView) view.findViewById(R.id.btnSure);
		ImageView btnCancel = (ImageView) view.findViewById(R.id.btnCancel);
		txtMsg.setText("是否退出登录？");
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticUtil.onEvent(mContext, getString(R.string.Mygroup_out), getString(R.string.Mygroup_out));
				// Clearing userMyBean after userExit keeps the old account's counts from showing
				// again on the next initUserState.
				Config.userExit(mContext);

				userMyBean = null;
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
	 * Switches the page between its logged-in and logged-out layouts. The name prefers nickName,
	 * then email, then the default hint, and " ~" is appended to the first two. Example: nickName
	 * "" and email "a@b" gives "a@b ~".
	 */
	private void initUserState() {
		if (Config.getIsLogin(this)) {
			if (Config.getStringPreferences(this, "nickName") != null
					&& !Config.getStringPreferences(this, "nickName").equals("")) {
				textUserName
						.setText(Config.getStringPreferences(this, "nickName")
								+ " ~");
			} else if (Config.getStringPreferences(this, "email") != null
					&& !Config.getStringPreferences(this, "email").equals("")) {
				textUserName.setText(Config.getStringPreferences(this, "email")
						+ " ~");
			} else {
				textUserName.setText(R.string.raltelio_user_hint);
			}

			relUserNameLayout.setVisibility(View.VISIBLE);
			imgAddressLine.setVisibility(View.VISIBLE);

			loginBtn.setVisibility(View.GONE);
			outLoginBtn.setVisibility(View.VISIBLE);
			
			// Without a summary, the count views keep whatever visibility they had. Just after
			// login they stay GONE from the logged-out layout until data arrives.
			if(userMyBean!=null){
				availbleCountText.setVisibility(View.VISIBLE);
				availbleCountText.setText(userMyBean.getAvailableCount()+"");
				
				vouchers_count.setVisibility(View.VISIBLE);
				vouchers_count.setText(userMyBean.getCashCouponCount()+"");
				HashMap<Integer, Integer> ordersCount = userMyBean.getOrdersCount();
				// Order counts are keyed by OrderState.stateIndex, and the three count labels are
				// updated only when the map is present.
				if(ordersCount!=null){
					stay_pay_count.setVisibility(View.VISIBLE);
					stay_pay_count.setText(ordersCount.get(OrderState.STAY_PAY.stateIndex)+"");
					refunded_count.setVisibility(View.VISIBLE);
					refunded_count.setText(ordersCount.get(OrderState.REFUNDED.stateIndex)+"");
					due_count.setVisibility(View.VISIBLE);
					due_count.setText(ordersCount.get(OrderState.DUE.stateIndex)+"");
				}
			}
		} else {

			// INVISIBLE keeps the logout button's space in the layout, while the other views are
			// collapsed with GONE.
			outLoginBtn.setVisibility(View.INVISIBLE);
			
			loginBtn.setVisibility(View.VISIBLE);
			
			relUserNameLayout.setVisibility(View.GONE);
			imgAddressLine.setVisibility(View.GONE);

			availbleCountText.setVisibility(View.GONE);
			stay_pay_count.setVisibility(View.GONE);
			refunded_count.setVisibility(View.GONE);
			due_count.setVisibility(View.GONE);

			vouchers_count.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts clientId, clientVer, version, skey and cdata to user/my; nothing is sent when the
	 * network check fails. The reply goes to httpConnectionListener.
	 */
	private void getData() {

		Utils.log("uin = " + Config.getStringPreferences(mContext, "uin"));
		
		if (Utils.checkNetwork(mContext)) {
			StringBuffer url = new StringBuffer();
			url.append("https://mapi.dealsite.example/");
			url.append("user/my");
			HttpHandler http = new DataHttpHandler(mContext,
					3, 0, false, false);
			http.addPostParamete("clientId", getString(R.string.app_platform_id));
			http.addPostParamete("clientVer",getString(R.string.app_version_name));
			http.addPostParamete("version", getString(R.string.mapi_version));
			// The plain payload is "&uin=" followed by the stored uin, and it is encrypted with
			// that same uin before sending.
			StringBuffer cdata = new StringBuffer();
			cdata.append("&uin=").append(
					Config.getStringPreferences(mContext, "uin"));
			http.addPostParamete("skey",
					Config.getStringPreferences(mContext, "skey"));
			http.addPostParamete("cdata", SecurityUtil.encrypt(
					Config.getStringPreferences(mContext, "uin"),
					cdata.toString(), false));
			http.setRequestUrl(url.toString());
			Utils.log("cdata = "
					+ SecurityUtil.encrypt(
							Config.getStringPreferences(mContext, "uin"),
							cdata.toString(), false));
			Utils.log("url = " + url.toString());
			http.setHttpHandlerListener(stateListener);
			http.setHttpListener(httpConnectionListener);
			http.execute();
		}
	}	
}
