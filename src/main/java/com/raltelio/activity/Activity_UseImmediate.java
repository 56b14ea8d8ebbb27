/*
 * Shows an order's coupons in a swipeable pager with a "-n/total-" counter, taking the order
 * either as a serialized bean from the launching intent or by requesting and decrypting it from
 * the server. onCreate reads the intent, binds views in init, then handData picks the path. The
 * network path shows a loading panel, and its callback posts message codes to handler, which
 * switches between the content, error and reload panels on the UI thread. orderBean, retCode and
 * analytic_Values are shared by the callback, the handler and the click handling, and the
 * analytics values are sent on every pause.
 */
package com.raltelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.adapter.UseImmediatePagerAdapter;
import com.raltelio.bean.MyGroup_OrderDetail_Bean;
import com.raltelio.data.Config;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.JsonUtils;
import com.raltelio.util.SecurityUtil;
import com.raltelio.util.Utils;
import com.raltelio.view.OrderVolumeLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立即使用
 */
public class Activity_UseImmediate extends ActivityBased implements
		View.OnClickListener {
	/** view定义 **/
	private TextView titleBar_title;
	private ImageButton titleBar_back;
	private TextView mTextV_order_title;
	private TextView mTextV_order;// 优惠券序号
	private TextView mTextV_error;// 错误
	private TextView TV_error;
	private LinearLayout mLinearL_reload;// 重新加载
	private LinearLayout mLinearL_content;
	private LinearLayout mLoadV;
	private OrderVolumeLayout pager;
	private Button mBtn_Vpass;

	/**
	 * Chooses the data source: true fetches by newOrderId and fromGP, false uses orderBean from
	 * the intent; it defaults to true when the extra is missing.
	 */
	private boolean isNew; // true 新版本, false 旧版
	private String orderName;
	private String newOrderId;
	private int orderType;
	private String fromGP;
	/**
	 * Set from the intent on the old path, or by the network callback on success; it stays null
	 * until then, which onClick checks before opening deal details.
	 */
	private MyGroup_OrderDetail_Bean orderBean;

	private Context ctx;
	private UseImmediatePagerAdapter adapter;
	/**
	 * Registered through a HAVE_VPASS message; page changes are forwarded to it only once it is
	 * set.
	 */
	private Handler subHandler;
	private boolean useCache;
	private String vPass;
	private ArrayList<String> VpassList;
	private String retCode;
	/**
	 * Cleared by showRetCodeError, so after a server-reported error code a tap on the reload panel
	 * no longer re-sends the request; connection errors leave it true.
	 */
	private boolean canReLoad = true;

	/**
	 * Message codes posted to handler; CURRENT_ITME is instead sent to subHandler with the page
	 * position in arg1.
	 */
	private static final int GET_ORDER_SUCCESS = 1;// 获取订单成功
	private static final int GET_ORDER_FAIL = 2;// 获取订单失败
	private static final int NETWORK_ERROR = 3;// 连接网络失败
	private static final int SERVER_ERROR = 4;// 连接服务器失败
	private static final int HAVE_VPASS = 5;// 已经有VPASS
	private static final int CURRENT_ITME = 6;// 当前filpper

	// 统计
	private String[] analytic_Keys = { "ChannelId", "PlatformId", "DealId",
			"CityId" };
	/**
	 * Holds channel, platform, deal and city id, matched to analytic_Keys by index; the deal slot
	 * stays empty until the order is known.
	 */
	private String[] analytic_Values = new String[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_immediate);
		Intent intent = this.getIntent();
		isNew = intent.getBooleanExtra("isNew", true);
		orderName = intent.getStringExtra("orderName");
		orderType = intent.getIntExtra("orderType", 0);
		if (isNew) {
			newOrderId = intent.getStringExtra("newOrderId");
			fromGP = intent.getStringExtra("fromGP");
		} else {
			orderBean = (MyGroup_OrderDetail_Bean) intent
					.getSerializableExtra("orderDetailBean");
		}

		// init must run first because it assigns ctx, which Config.getUseCache and
		// Config.getCurrentCityId read on the following lines.
		init();
		useCache = Config.getUseCache(ctx);
		analytic_Values[0] = getString(R.string.app_channel);
		analytic_Values[1] = getString(R.string.app_platform_id);
		analytic_Values[2] = "";
		analytic_Values[3] = new StringBuilder(String.valueOf(Config.getCurrentCityId(ctx)))
				.toString();
		handData(isNew);
	}

	/**
	 * @Title: init
	 * @Description: TODO(初始化)
	 * @return void
	 */
	private void init() {
		ctx = this;
		titleBar_back = (ImageButton) findViewById(R.id.titleBar_back);
		titleBar_title = (TextView) findViewById(R.id.titleBar_title);
		mTextV_order_title = (TextView) findViewById(R.id.TextV_title);
		mTextV_order = (TextView) findViewById(R.id.TextV_order);
		pager = (OrderVolumeLayout) findViewById(R.id.order_volume_list_layout);
		mLinearL_content = (LinearLayout) findViewById(R.id.LinearL_content);
		mTextV_error = (TextView) findViewById(R.id.TextV_error);
		TV_error = (TextView) findViewById(R.id.TV_error);
		mLinearL_reload = (LinearLayout) findViewById(R.id.LinearL_reload);
		mLoadV = (LinearLayout) findViewById(R.id.loadV);
		mLinearL_reload.setOnClickListener(this);
		titleBar_title.setText(R.string.quan_info);
		titleBar_back.setOnClickListener(this);
		mTextV_order_title.setText(orderName);
		mTextV_order_title.setOnClickListener(this);
	}

	/**
	 * @Title: handData
	 * @Description: TODO(数据处理)
	 * @return void
	 */
	private void handData(boolean isNew) {

		// New orders load asynchronously; the rest of this method runs only for a bean passed in
		// the intent, so the content is shown at once with no network call.
		if (isNew) {
			getOrderDetail(useCache, newOrderId, fromGP);
		} else {
			showResult();
			// The counter starts at the first coupon, e.g. 3 available gives "-1/3-"; none gives
			// "-0/0-".
			if (orderBean.getAvailableCount() > 0) {
				setOrder(1, mTextV_order, orderBean.getAvailableCount());
			} else {
				setOrder(0, mTextV_order, 0);
			}

			adapter = new UseImmediatePagerAdapter(ctx, orderType, handler,
					isNew, orderBean);
			pager.setAdapter(adapter);
			// Resource 1 reports the groupon id as DealId; any other value reports the original
			// deal id.
			if (orderBean.getResource() == 1) {
				
				analytic_Values[2] = orderBean.getGrouponId();
			} else {
				
				analytic_Values[2] = orderBean.getOrgDealId();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Reports on every pause with whatever DealId is known at that moment, so a pause before
		// the order loads sends an empty deal id.
		AnalyticUtil.onEvents(ctx, "use", analytic_Keys, analytic_Values);
		super.onPause();
	}

	/**
	 * @Title: setOrder
	 * @Description: TODO(设置优惠券序号)
	 * @param current
	 * @param tv
	 * @param amount
	 * @return void
	 */
	private void setOrder(int current, TextView tv, int amount) {
		// Renders a one-based position over the total, e.g. current 2 and amount 5 give "-2/5-".
		tv.setText("-" + current + "/" + amount + "-");
	}

	private void showLoading() {
		mLoadV.setVisibility(View.VISIBLE);
		mLinearL_reload.setVisibility(View.INVISIBLE);
		mLinearL_content.setVisibility(View.INVISIBLE);
	}

	private void showResult() {
		mLoadV.setVisibility(View.INVISIBLE);
		mLinearL_reload.setVisibility(View.INVISIBLE);
		mLinearL_content.setVisibility(View.VISIBLE);
	}

	/**
	 * Any code other than NETWORK_ERROR, SERVER_ERROR included, gets the server-connection
	 * message.
	 */
	private void showError(int code) {
		mLoadV.setVisibility(View.INVISIBLE);
		mLinearL_reload.setVisibility(View.VISIBLE);
		mLinearL_content.setVisibility(View.INVISIBLE);
		if (code == NETWORK_ERROR) {
			mTextV_error.setText(R.string.connect_network_ex);
		} else {
			mTextV_error.setText(R.string.connect_service_ex);
		}
	}

	/**
	 * Shows the reload panel but makes it inert by clearing canReLoad; listed codes map to fixed
	 * string resources, -120000 shows the server's retMsg, and unknown codes fall back to the busy
	 * message.
	 */
	private void showRetCodeError(String code, String retMsg) {
		canReLoad = false;
		mLoadV.setVisibility(View.INVISIBLE);
		mLinearL_reload.setVisibility(View.VISIBLE);
		mLinearL_content.setVisibility(View.INVISIBLE);
		TV_error.setVisibility(View.INVISIBLE);
		if ("-100001".equals(code)) {
			mTextV_error.setText(R.string.parameter_error);
		} else if ("-110008".equals(code)) {
			mTextV_error.setText(R.string.user_not_qq_login);
		} else if ("-110007".equals(code)) {
			mTextV_error.setText(R.string.get_qqinfo_fail);
		} else if ("-100041".equals(code)) {
			mTextV_error.setText(R.string.order_no_exist);
		} else if ("-500000".equals(code)) {
			mTextV_error.setText(R.string.service_busying);
		} else if ("-120000".equals(code)) {
			mTextV_error.setText(retMsg);
		} else {
			mTextV_error.setText(R.string.service_busying);
		}
	}

	/** 滑动事件监听 **/
	ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int position) {
			// ViewPager positions are zero-based, so position 2 of 5 pages shows "-3/5-".
			setOrder(position + 1, mTextV_order, adapter.getCount());
			if (subHandler != null) {
				Message msg = subHandler.obtainMessage(CURRENT_ITME, position,
						0);
				subHandler.sendMessage(msg);
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

	};

	/**
	 * @Title: getOrderDetail
	 * @Description: TODO(订单列表网络请求)
	 * @param useCache
	 * @param orderId
	 * @param fromGP
	 * @return void
	 */
	private void getOrderDetail(boolean useCache, String orderId, String fromGP) {
		// Sends clientId, clientVer and version directly as post fields, skey as stored, and cdata
		// as the orderId, fromGP and uin query string encrypted with the stored uin as key.
		showLoading();
		StringBuffer url = new StringBuffer();
		url.append("https://mapi.example/");
		url.append("order/");
		url.append("detail");
		HttpHandler http = new DataHttpHandler(ctx, 3,
				0, true, useCache);

		http.addPostParamete("clientId", getString(R.string.app_platform_id));
		http.addPostParamete("clientVer", getString(R.string.app_version_name));
		http.addPostParamete("version", getString(R.string.mapi_version));
		StringBuffer cdata = new StringBuffer();
		cdata.append("orderId=").append(orderId);
		cdata.append("&fromGP=").append(fromGP);
		cdata.append("&uin=").append(
				Config.getStringPreferences(ctx, "uin"));
		http.addPostParamete("skey",
				Config.getStringPreferences(ctx, "skey"));
		http.addPostParamete("cdata", SecurityUtil.encrypt(
				Config.getStringPreferences(ctx, "uin"),
				cdata.toString(), false));
		http.setRequestUrl(url.toString());
		http.setHttpHandlerListener(new HttpHandlerStateListener() {
			@Override
			public void setHttpResponseState(HttpHandler client, int responseCode) {

			}
		});
		http.setHttpListener(new HttpConnectionListener() {
			@Override
			public void downloadEnd(HttpHandler client, Object info) {
				// A null result means no response body; Utils.checkNetwork separates a reachable
				// network, reported as a server error, from no connectivity.
				if (info == null) {
					if (Utils.checkNetwork(ctx)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						handler.sendEmptyMessage(NETWORK_ERROR);
					}
				} else {
					try {
						JSONObject jsonObject = new JSONObject(info.toString());
						retCode = jsonObject.getString("retCode");
						// retData is read before retCode is checked, so a reply without retData
						// takes the JSONException path and shows as a server error even when
						// retCode is non-zero.
						String encryptedRetData = jsonObject
								.getString("retData");
						if ("0".equals(retCode)) {
							// Decrypts with the same uin key used to encrypt cdata; orderBean is
							// assigned before the success message is posted so the handler sees
							// the parsed bean.
							String retData = SecurityUtil.desEncrypt(
									Config.getStringPreferences(ctx,
											"uin"), encryptedRetData,
									false);
							orderBean = JsonUtils.parseOrderDetailBean(retData);
							handler.sendEmptyMessage(GET_ORDER_SUCCESS);
						} else if ("-120000".equals(retCode)) {
							Message msg = handler.obtainMessage();
							// Uses the raw code as the message what so retMsg can travel in obj;
							// it does not collide with the positive codes 1 to 6.
							msg.what = -120000;
							msg.obj = jsonObject.getString("retMsg");
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(GET_ORDER_FAIL);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(SERVER_ERROR);
					}

				}

			}
		});
		http.execute();

	}

	/**
	 * Created without a Looper argument, so it binds to the thread constructing the activity, the
	 * main thread, and every view change from the network callback goes through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -120000:
				showRetCodeError(retCode, (String) msg.obj);
				break;
			case GET_ORDER_SUCCESS:

				showResult();
				// Always built with isNew true because only the network path posts this message.
				adapter = new UseImmediatePagerAdapter(ctx, orderType, handler,
						true, orderBean);
				pager.setAdapter(adapter);
				if (adapter.getCount() > 0) {
					setOrder(1, mTextV_order, adapter.getCount());
				} else {
					setOrder(0, mTextV_order, 0);
				}
				// Network orders always report the groupon id as DealId, without the resource
				// check done in handData.
				analytic_Values[2] = orderBean.getGrouponId();
				break;
			case GET_ORDER_FAIL:
				showRetCodeError(retCode, "");
				break;
			case NETWORK_ERROR:
				showError(NETWORK_ERROR);
				break;
			case SERVER_ERROR:
				showError(SERVER_ERROR);
				break;
			case HAVE_VPASS:
				// Any sender can register a Handler here by putting it in obj; it replaces any
				// earlier one.
				subHandler = (Handler) msg.obj;
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the reverse slide animation, but the event is still passed to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBar_back:
			AnalyticUtil.onEvent(ctx, "use_return", "use_return");
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case R.id.TextV_title:
			// 订单尚未加载成功时没有可打开的团购详情
			if (orderBean == null) {
				break;
			}
			Intent intent = new Intent(ctx, Activity_DealDetail.class);
			intent.putExtra("grouponId", orderBean.getGrouponId());
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case R.id.LinearL_reload:
			if (canReLoad) {
				// Repeats the request with the same cache flag, order id and fromGP used on first
				// load.
				getOrderDetail(useCache, newOrderId, fromGP);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Delegates all touch dispatch to the base activity's noFlingdispatchTouchEvent.
		return super.noFlingdispatchTouchEvent(ev);
	}

}
