/*
 * Shows the outcome of a payment from the extras this screen was started with, and lets the user
 * leave, call the hotline, check paid orders or pay again. onCreate binds the views in init, then
 * handData fills the screen and sets the shared static successOrNot flag, which onResume, onPause,
 * showBanner and onClick all read. A repeat payment goes either to the order payment screen or to
 * one of three pay helpers, which report back through handler. A success message there flips the
 * flag, writes it into the bundle and reruns handData, so the same screen switches to its success
 * layout.
 */
package com.raltelio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.bean.BannersParseBean;
import com.raltelio.data.Config;
import com.raltelio.data.Global;
import com.raltelio.data.OrderState;
import com.raltelio.util.AlixPay;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.PayWeb;
import com.raltelio.util.TenPay;
import com.raltelio.util.Utils;

/**
 * 支付结果页面
 */
public class Activity_Pay_Result extends ActivityBased implements View.OnClickListener {
	private ScrollView mScrollV_content;
	private ImageView mImageV_pay_result;
	private LinearLayout mLinearL_payInfo, mLinearL_hotline, mLinearL_ad;

	private ImageButton title_back;
	private TextView mTextV_title;
	private TextView mTextV_orderId;
	private TextView mTextV_pay_result;
	private TextView mTextV_pay;
	private TextView mTextV_order_name;
	private TextView mTextV_amount;
	private TextView mTextV_hotline;
	private TextView mTextV_save;

	private Context ctx;
	private Bundle orderDataBundle;
	/**
	 * Static, so its value outlives this instance; onPause copies it into
	 * ActivityMain.isPayResult.
	 */
	public static boolean successOrNot = false;

	private Button mBtn;

	/**
	 * Codes that handleMessage dispatches on, alongside several string resource ids; the pay
	 * helpers are given the handler that receives them.
	 */
	private final static int ALIPAY_CLINET_SUCCESS = 12;
	private final static int ALIPAY_CLINET_FAIL = 13;

	private final static int GET_SELLERINFO_OK = 10;
	private final static int GET_SELLERINFO_FAIL = 11;

	private final static int GET_PAYURL_OK = 8;
	private final static int GET_PAYURL_FAIL = 9;

	private String payType;

	private AlixPay aliPay;

	private PayWeb payWeb;
	private TenPay tenPay;

	/**
	 * Parallel key and value arrays sent with the success or fail event. handData builds six
	 * entries on success, with the last one, AdvertId, left empty until showBanner fills it, and
	 * five entries on failure.
	 */
	private String[] analytic_Keys;
	private String[] analytic_Values;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pay_result);

		Intent intent = getIntent();
		orderDataBundle = intent.getExtras();

		init();

		handData(orderDataBundle);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// handData has already run in onCreate, so the arrays match the current result when the
		// timed event begins; onPause ends the same event name.
		if (successOrNot) {
			AnalyticUtil.onEventBegin(this, "success", "Time");

			AnalyticUtil.onEvents(ctx, "success", analytic_Keys, analytic_Values);
		} else {
			AnalyticUtil.onEventBegin(this, "fail", "Time");

			AnalyticUtil.onEvents(ctx, "fail", analytic_Keys, analytic_Values);
		}
	}

	@Override
	protected void onPause() {
		// Copies the result into ActivityMain.isPayResult before the base pause runs.
		ActivityMain.isPayResult = successOrNot;

		super.onPause();

		if (successOrNot) {
			AnalyticUtil.onEventEnd(this, "success", "Time");
		} else {
			AnalyticUtil.onEventEnd(this, "fail", "Time");
		}
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		ctx = this;

		title_back = (ImageButton) findViewById(R.id.titleBar_back);
		mTextV_title = (TextView) findViewById(R.id.titleBar_title);
		mTextV_orderId = (TextView) findViewById(R.id.TextV_orderId);
		mTextV_pay_result = (TextView) findViewById(R.id.TextV_pay_result);
		mTextV_pay = (TextView) findViewById(R.id.TextV_pay);
		mTextV_save = (TextView) findViewById(R.id.TextV_save);
		mTextV_order_name = (TextView) findViewById(R.id.TextV_order_name);
		mTextV_amount = (TextView) findViewById(R.id.TextV_order_amount);
		mTextV_hotline = (TextView) findViewById(R.id.TextV_hotline_number);
		mImageV_pay_result = (ImageView) findViewById(R.id.ImageV_pay_result);
		mBtn = (Button) findViewById(R.id.btn);
		mScrollV_content = (ScrollView) findViewById(R.id.ScrollV_content);
		mLinearL_payInfo = (LinearLayout) findViewById(R.id.LinearL_payInfo);
		mLinearL_hotline = (LinearLayout) findViewById(R.id.LinearL_hotline);
		mLinearL_ad = (LinearLayout) findViewById(R.id.LinearL_ad);

		title_back.setOnClickListener(this);
		mTextV_hotline.setOnClickListener(this);
		mBtn.setOnClickListener(this);
	}

	/**
	 * 处理获取的数据
	 * 
	 * @param orderDataBundle
	 */
	private void handData(Bundle orderDataBundle) {
		// With no extras nothing is filled in, the flag keeps its earlier static value and the
		// analytics arrays stay null.
		if (orderDataBundle != null) {
			successOrNot = orderDataBundle.getBoolean("successOrNot");
			payType = orderDataBundle.getString("payType");

			mTextV_orderId.setText(orderDataBundle.getString("orderid"));
			mTextV_order_name.setText(orderDataBundle.getString("grouponNameTip"));
			// The int is concatenated into a String because setText(int) would treat the number as
			// a resource id.
			mTextV_amount.setText(orderDataBundle.getInt("amount") + "");

			if (successOrNot) {
				mTextV_title.setText(R.string.buy_success);
				mTextV_pay_result.setText(R.string.pay_success);
				mLinearL_payInfo.setVisibility(View.VISIBLE);
				mTextV_pay.setText(Utils.getMoneyText(orderDataBundle.getInt("totalPrice")));
				mImageV_pay_result.setBackgroundResource(R.drawable.pay_success);
				// The saving is the per-unit difference times the quantity, e.g. orginalPrice 50,
				// presentPrice 30 and amount 3 give (50-30)*3 = 60 for Utils.getMoneyText.
				mTextV_save.setText(Utils.getMoneyText((orderDataBundle.getInt("orginalPrice") - orderDataBundle
						.getInt("presentPrice")) * orderDataBundle.getInt("amount")));
				mLinearL_hotline.setVisibility(View.GONE);
				mBtn.setText(R.string.order_review);

				analytic_Keys = new String[] { "ChannelId", "PlatformId", "DealId", "CityId", "CateId", "AdvertId" };
				analytic_Values = new String[] { this.getString(R.string.app_channel),
						this.getString(R.string.app_platform_id), orderDataBundle.getString("grouponId"),
						Config.getCurrentCityId(ctx) + "", orderDataBundle.getString("classId"), "" };

				// Returning false leaves every touch unconsumed, so the ScrollView still scrolls
				// normally.
				mScrollV_content.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			} else {
				mTextV_title.setText(R.string.pay_fail0);
				mImageV_pay_result.setBackgroundResource(R.drawable.pay_fail);
				mTextV_pay_result.setText(R.string.pay_fail);
				mLinearL_payInfo.setVisibility(View.GONE);
				mBtn.setText(R.string.repay);

				analytic_Keys = new String[] { "ChannelId", "PlatformId", "DealId", "CityId", "CateId", };
				analytic_Values = new String[] { this.getString(R.string.app_channel),
						this.getString(R.string.app_platform_id), orderDataBundle.getString("grouponId"),
						Config.getCurrentCityId(ctx) + "", orderDataBundle.getString("classId") };
			}
		}
	}

	@Override
	public void hideBanner() {
		mLinearL_ad.setVisibility(View.GONE);
		super.hideBanner();
	}

	@Override
	public void showBanner(BannersParseBean.BannerBean bannerBean) {
		// Only the success layout shows the ad area, and this check also means index 5 is written
		// only while the six-entry success arrays are in place.
		if (successOrNot) {
			mLinearL_ad.setVisibility(View.VISIBLE);

			if (bannerBean != null)
				analytic_Values[5] = bannerBean.id;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the reverse slide animation, then still passes the key to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBar_back:
			if (successOrNot) {
				AnalyticUtil.onEvent(ctx, "success_return", "success_return");
			} else {
				AnalyticUtil.onEvent(ctx, "fail-return", "fail-return");
			}

			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.TextV_hotline_number:
			new AlertDialog.Builder(ctx).setTitle(ctx.getResources().getString(R.string.tell_hotline))
					.setItems(Global.tip_tellphone, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 dials the service hotline directly with ACTION_CALL; any
							// other item just closes the dialog.
							if (which == 0) {
								Uri uri = Uri.parse("tel:"
										+ ctx.getResources().getString(R.string.service_hotline_number));
								Intent hotline = new Intent(Intent.ACTION_CALL, uri);
								startActivity(hotline);
							} else {
								dialog.cancel();
							}
						}
					}).show();
			break;
		case R.id.btn:
			if (successOrNot) {
				AnalyticUtil.onEvent(ctx, "success_check", "success_check");
				Intent intent = new Intent(ctx, Activity_Order_StateOrType_List.class);
				Bundle data = new Bundle();
				data.putSerializable("OrderState", OrderState.PAYED);
				intent.putExtras(data);

				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else {
				// 重新支付：含有dealBean 数据的进入订单支付页面
				if (orderDataBundle.getSerializable("dealBean") != null) {
					Intent repayIntent = new Intent(ctx, Activity_Order_Pay.class);
					// The whole order bundle is passed on under the key orderDataBundle.
					repayIntent.putExtra("orderDataBundle", orderDataBundle);
					startActivity(repayIntent);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				// 重新支付：不含有dealBean 数据的按原支付方式直接支付
				else {
					AnalyticUtil.onEvent(ctx, "fail-repay", "fail-repay");
					// Disabled while a payment is in progress; several handler cases turn it back
					// on.
					mBtn.setEnabled(false);

					// payType picks the helper: alipay_client and tenpay_WX each have their own
					// helper, and any other value, including null, falls back to PayWeb.
					if ("alipay_client".equals(payType)) {
						aliPay = new AlixPay(ctx, orderDataBundle.getString("grouponId"),
								orderDataBundle.getString("orderid"), orderDataBundle.getString("grouponNameTip"),
								Utils.getMoneyText(orderDataBundle.getInt("totalPrice")),
								orderDataBundle.getString("fromGP"), mBtn, handler);
						aliPay.getInfoFromNet();
					} else if ("tenpay_WX".equals(payType)) {
						tenPay = new TenPay(ctx, orderDataBundle.getString("orderid"),
								orderDataBundle.getString("grouponId"), orderDataBundle.getString("fromGP"), mBtn, true,
								handler);
						tenPay.getPayInfo();
					} else {
						payWeb = new PayWeb(this, orderDataBundle.getString("orderid"),
								orderDataBundle.getString("grouponId"),
								Config.getStringPreferences(ctx, "uin"),
								Config.getStringPreferences(ctx, "skey"),
								orderDataBundle.getString("fromGP"), mBtn, handler);
						payWeb.getPayUrlFromNet();
					}

				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Bound to the thread that creates the activity. Messages come from the pay helpers, and the
	 * codes are the int constants above plus several string resource ids.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALIPAY_CLINET_SUCCESS:
				// A successful payment flips the shared flag, stores it in the bundle and reruns
				// handData. The screen then switches to its success layout and the analytics
				// arrays gain the AdvertId slot.
				successOrNot = true;
				mBtn.setEnabled(true);
				orderDataBundle.putBoolean("successOrNot", successOrNot);
				handData(orderDataBundle);

				mLinearL_ad.invalidate();
				break;
			case ALIPAY_CLINET_FAIL:
				mBtn.setEnabled(true);
				Utils.showToast(ctx, R.string.payment_remote_call_failed);
				break;
			case GET_SELLERINFO_OK:
				// Seller info has arrived, so the client payment started in onClick can proceed.
				aliPay.pay();
				break;
			case GET_SELLERINFO_FAIL:
				mBtn.setEnabled(true);
				Utils.showToast(ctx, R.string.get_seller_pay_info_fail);
				break;
			case GET_PAYURL_OK:
				// getUrlOver runs first. Then pay fills the webview intent, which also gets the
				// order extras before this screen finishes.
				payWeb.getUrlOver();

				Intent intent = new Intent(ctx, Activity_Webview.class);
				payWeb.pay(intent);
				intent.putExtras(orderDataBundle);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case GET_PAYURL_FAIL:
				break;
			// Same handling as ALIPAY_CLINET_SUCCESS.
			case R.string.tenpay_wxpay_success:
				successOrNot = true;
				mBtn.setEnabled(true);
				orderDataBundle.putBoolean("successOrNot", successOrNot);
				handData(orderDataBundle);

				mLinearL_ad.invalidate();
				break;
			case R.string.tenpay_wxpay_fail:
				successOrNot = false;
				break;
			case R.string.get_seller_pay_info_success:
				tenPay.WXpay();
				break;
			case R.string.get_seller_pay_info_fail:
				mBtn.setEnabled(true);
				tenPay.getSellerInfoOver();

				successOrNot = false;
				break;
			default:
				break;
			}
		}
	};
}
