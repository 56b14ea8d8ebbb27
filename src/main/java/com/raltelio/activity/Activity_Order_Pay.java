/*
 * Shows an order's summary and lets the user pay for it, using a "orderDataBundle" Bundle passed
 * in the launching Intent. onCreate binds the views in init, then handData fills them from the
 * bundle, switching between a goods layout with address, postage and delivery time and a coupon
 * layout with a phone number. Tapping the pay button builds one of three payment helpers, chosen
 * by the bundle's "payType", and hands it this activity's handler and the button. The handler then
 * reacts to the message codes it receives: it either continues the payment, opens a web page, or
 * records the outcome in successOrNot and opens the result screen with the same bundle.
 */
package com.raltelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.bean.AddressBean;
import com.raltelio.bean.OrderSubmitDealBean;
import com.raltelio.data.Config;
import com.raltelio.imgloader.DisplayImageOptions;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.imgloader.ImageLoaderConfiguration;
import com.raltelio.util.AlixPay;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.PayWeb;
import com.raltelio.util.TenPay;
import com.raltelio.util.Utils;

import java.util.ArrayList;

public class Activity_Order_Pay extends ActivityBased implements View.OnClickListener {

	private Context ctx;

	/**
	 * 页面的4个线条
	 */
	private ImageView line_under_mulProp, line_under_postage,
	line_under_voucher, line_above_more_price;

	/**
	 * 团购名
	 */
	private TextView mTextV_title;

	/**
	 * 价格
	 */
	private TextView mTextV_price;

	private TextView mTextV_amount;

	private TextView mTextV_postage;

	/**
	 * 现金券
	 */
	private TextView mTextV_voucher;

	private TextView mTextV_total_price;

	/**
	 * 使用现金券
	 */
	private TextView mTextV_more_price;

	private TextView mTextV_address;

	private TextView mTextV_phone;

	/**
	 * 特殊字段（如尺码，颜色等）
	 */
	private TextView mTextV_special_field;

	/**
	 * 送货时间类型
	 */
	private TextView mTextV_sendTime;

	/**
	 * 支付
	 */
	private Button mBtn_action;

	/**
	 * 订单信息的bundle
	 */
	private Bundle orderDataBundle;

	/**
	 * 支付方式
	 */
	private String payType;

	/**
	 * 现金券的钱
	 */
	private int voucher;

	/**
	 * 是否有多属性
	 */
	private boolean haveMulProp;

	// 两个布局，显示一个
	private LinearLayout mLinearL_phone, mLinearL_address;

	private LinearLayout mLinearL_payType;

	private LinearLayout mLinearL_mulProp;

	private RelativeLayout mRelativeL_postage;

	private RelativeLayout mRelativeL_voucher;

	private RelativeLayout mRelativeL_more_price;

	private LinearLayout mLinearL_special_field;
	private LinearLayout mLinearL_sendTime;

	private TenPay tenPay;
	private PayWeb payWeb;
	private AlixPay aliPay;

	private AddressBean address;

	/**
	 * 是否是使用实物团购券
	 */
	private boolean isGoods;

	private TextView titleBar_title;

	private ImageButton titleBar_back;

	/**
	 * Written by the handler just before each call to toPayResult, which copies it into the bundle
	 * under "successOrNot".
	 */
	private boolean successOrNot;

	private OrderSubmitDealBean dealBean;
	
	private ImageLoaderConfiguration configuration;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * Paired by index with analytic_Values, so both arrays must keep the same order: channel,
	 * platform, deal id and city id.
	 */
	private String[] analytic_Keys = {"ChannelId","PlatformId","DealId","CityId"};
	private String[] analytic_Values;

	private static final int GET_PAYURL_OK = 8;
	private static final int GET_PAYURL_FAIL = 9;
	private static final int GET_SELLERINFO_OK = 10;
	private static final int GET_SELLERINFO_FAIL = 11;

	private static final int ALIPAY_CLINET_SUCCESS = 12;
	private static final int ALIPAY_CLINET_FAIL = 13;

	/**
	 * Dispatches on msg.what, which is either a string resource id or one of the constants above.
	 * Success codes finish on the result screen, failure codes record false and open the result
	 * screen, and "seller info ok" codes move the matching helper on to its pay step.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.string.tenpay_wxpay_success:
				successOrNot = true;
				toPayResult();
				break;

			case R.string.tenpay_wxpay_fail:
				successOrNot = false;
				toPayResult();
				break;

			case R.string.get_seller_pay_info_success:
				tenPay.WXpay();
				break;

			case R.string.get_seller_pay_info_fail:
				tenPay.getSellerInfoOver();
				successOrNot = false;
				toPayResult();
				break;

			case ALIPAY_CLINET_SUCCESS:
				successOrNot = true;
				toPayResult();
				break;

			case ALIPAY_CLINET_FAIL:
				successOrNot = false;
				toPayResult();
				break;

			// The Intent is handed to payWeb.pay before the order extras are added, and the web
			// screen opens instead of the result screen.
			case GET_PAYURL_OK:
				payWeb.getUrlOver();
				Intent intent = new Intent(ctx, Activity_Webview.class);
				payWeb.pay(intent);
				intent.putExtras(orderDataBundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;

			case GET_PAYURL_FAIL:
				payWeb.getUrlOver();
				successOrNot = false;
				toPayResult();
				break;

			case GET_SELLERINFO_OK:
				aliPay.pay();
				break;

			case GET_SELLERINFO_FAIL:
				aliPay.getSellerInfoOver();
				showWarning(ctx.getString(R.string.get_seller_pay_info_fail));
				successOrNot = false;
				toPayResult();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.activity_order_pay);

		orderDataBundle = getIntent().getBundleExtra("orderDataBundle");

		// Views must be bound before handData runs, because handData writes into all of them; with
		// no bundle the screen keeps its layout defaults.
		init();

		if (orderDataBundle != null) {
			handData();
		}
	}

	private void init() {
		line_under_mulProp = (ImageView) findViewById(R.id.ImageV_line_under_mulProp);
		line_under_postage = (ImageView) findViewById(R.id.ImageV_line_under_postage);
		line_under_voucher = (ImageView) findViewById(R.id.ImageV_line_under_voucher);
		line_above_more_price = (ImageView) findViewById(R.id.ImageV_line_above_more_need_price);

		mTextV_title = (TextView) findViewById(R.id.TextV_title);
		mTextV_price = (TextView) findViewById(R.id.TextV_price);
		mTextV_amount = (TextView) findViewById(R.id.TextV_amount);
		mTextV_postage = (TextView) findViewById(R.id.TextV_postage);
		mTextV_total_price = (TextView) findViewById(R.id.TextV_total_price);
		mTextV_more_price = (TextView) findViewById(R.id.TextV_more_need_price);

		mTextV_address = (TextView) findViewById(R.id.TextV_address);
		mTextV_phone = (TextView) findViewById(R.id.TextV_phone);

		mTextV_special_field = (TextView) findViewById(R.id.TextV_special_field);

		mTextV_sendTime = (TextView) findViewById(R.id.TextV_sendTime);

		mLinearL_payType = (LinearLayout) findViewById(R.id.LinearL_payType);

		mTextV_voucher = (TextView) findViewById(R.id.TextV_voucher);

		titleBar_title = (TextView) findViewById(R.id.titleBar_title);

		mLinearL_mulProp = (LinearLayout) findViewById(R.id.LinearL_mulProp);

		mRelativeL_postage = (RelativeLayout) findViewById(R.id.LinearL_postage);
		mLinearL_address = (LinearLayout) findViewById(R.id.LinearL_address);
		mLinearL_phone = (LinearLayout) findViewById(R.id.LinearL_phone);

		mLinearL_special_field = (LinearLayout) findViewById(R.id.LinearL_special_field);
		mLinearL_sendTime = (LinearLayout) findViewById(R.id.LinearL_sendTime);

		mRelativeL_voucher = (RelativeLayout) findViewById(R.id.LinearL_voucher);
		mRelativeL_more_price = (RelativeLayout) findViewById(R.id.LinearL_more_need_price);

		mBtn_action = (Button) findViewById(R.id.Btn_pay);

		titleBar_back = (ImageButton) findViewById(R.id.titleBar_back);

		titleBar_title.setText(R.string.order_pay);
		titleBar_back.setOnClickListener(this);
		mBtn_action.setOnClickListener(this);
	}

	private void handData() {
		// "isGoods" picks the layout: true shows address, postage and send time, and false shows
		// only the phone number and hides the goods rows.
		isGoods = orderDataBundle.getBoolean("isGoods");

		setSpecFiled(mLinearL_special_field, mTextV_special_field,
				orderDataBundle);

		dealBean = (OrderSubmitDealBean) orderDataBundle.getSerializable("dealBean");

		if (isGoods) {
			showGoodsUI();
			address = (AddressBean) orderDataBundle.getSerializable("address");
			Utils.showAddressToTextV(address, mTextV_address);
			mTextV_postage.setText(Utils.getMoneyText(orderDataBundle
					.getInt("postage")));

			setSendType(mTextV_sendTime, orderDataBundle);

		} else {
			showGPquanUI();
			mTextV_phone.setText(orderDataBundle.getString("mobile"));
		}

		setMuLProp(mLinearL_mulProp, orderDataBundle);

		// dealBean is read from the bundle above and supplies the title and unit price, so a
		// bundle without "dealBean" fails here.
		mTextV_title.setText(dealBean.getGrouponNameTip());
		mTextV_price.setText(Utils.getMoneyText(dealBean.getPresentPrice()));
		mTextV_amount.setText(orderDataBundle.getInt("amount") + "");

		setPayType(mLinearL_payType, orderDataBundle);

		voucher = orderDataBundle.getInt("voucher", 0);

		if (voucher == 0) {
			mTextV_total_price.setText(Utils.getMoneyText(orderDataBundle
					.getInt("totalPrice")));

			mRelativeL_voucher.setVisibility(View.GONE);
			line_under_voucher.setVisibility(View.GONE);

			line_above_more_price.setVisibility(View.GONE);
			mRelativeL_more_price.setVisibility(View.GONE);
		} else {
			mTextV_voucher.setText(Utils.getMoneyText(voucher));

			// The bundle's totalPrice already has the voucher taken off, so it is shown as the
			// amount still owed. For example, totalPrice 5000 with voucher 1000 shows 6000 as the
			// total and 5000 as the amount to pay.
			mTextV_total_price.setText(Utils.getMoneyText(orderDataBundle
					.getInt("totalPrice") + voucher));

			mTextV_more_price.setText(Utils.getMoneyText(orderDataBundle
					.getInt("totalPrice")));
		}
		
		// Values line up with analytic_Keys: the app channel and platform resources, the bundle's
		// "grouponId", and the current city id turned into text.
		analytic_Values = new String[]{getString(R.string.app_channel),getString(R.string.app_platform_id),orderDataBundle.getString("grouponId"),
				Config.getCurrentCityId(ctx)+""};
		AnalyticUtil.onEvents(ctx, "pay", analytic_Keys,analytic_Values);
	}

	/**
	 * 显示实物的UI
	 */
	private void showGoodsUI() {
		mLinearL_phone.setVisibility(View.GONE);
	}

	/**
	 * 显示团购券的UI
	 */
	private void showGPquanUI() {
		line_under_mulProp.setVisibility(View.GONE);
		line_under_postage.setVisibility(View.GONE);

		mLinearL_mulProp.setVisibility(View.GONE);
		mRelativeL_postage.setVisibility(View.GONE);
		mLinearL_address.setVisibility(View.GONE);
		mLinearL_sendTime.setVisibility(View.GONE);
	}

	private void toPayResult() {
		// The outcome goes into the shared bundle before it is copied into the Intent, so the
		// result screen reads the current value.
		orderDataBundle.putBoolean("successOrNot", successOrNot);
		Intent intent = new Intent(ctx, Activity_Pay_Result.class);
		intent.putExtras(orderDataBundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void setSpecFiled(LinearLayout ll_specfield, TextView tv_specfield,
			Bundle orderDataBundle) {
		// The special-field row is shown only when the flag is true; otherwise it keeps its layout
		// visibility.
		if (orderDataBundle.getBoolean("haveSpecFiled")) {
			ll_specfield.setVisibility(View.VISIBLE);
			tv_specfield.setText(orderDataBundle.getString("specFiled"));
		}
	}

	/**
	 * 设置支付方式
	 * 
	 * @param bundle
	 */
	private void setPayType(LinearLayout ll, Bundle bundle) {
		// The layout is expected to hold the main title at child 0 and the subtitle at child 1. An
		// unmatched payType leaves both texts unchanged.
		payType = bundle.getString("payType");

		if (payType.equals("alipay_client")) {
			TextView tv_mainTitle = (TextView) ll.getChildAt(0);
			tv_mainTitle.setText(R.string.payType_alipay_client);

			TextView tv_subTitle = (TextView) ll.getChildAt(1);
			tv_subTitle.setText(R.string.alipay_client_note);

		} else if (payType.equals("alipay_web")) {
			TextView tv_mainTitle = (TextView) ll.getChildAt(0);
			tv_mainTitle.setText(R.string.payType_alipay_web);

			TextView tv_subTitle = (TextView) ll.getChildAt(1);
			tv_subTitle.setText(R.string.alipay_web_note);

		} else if (payType.equals("alipay_credit")) {
			TextView tv_mainTitle = (TextView) ll.getChildAt(0);
			tv_mainTitle.setText(R.string.payType_alipay_credit);

			TextView tv_subTitle = (TextView) ll.getChildAt(1);
			tv_subTitle.setText(R.string.alipay_credit_note);

		} else if (payType.equals("tenpay_web")) {
			TextView tv_mainTitle = (TextView) ll.getChildAt(0);
			tv_mainTitle.setText(R.string.payType_tenpay_web);

			TextView tv_subTitle = (TextView) ll.getChildAt(1);
			tv_subTitle.setText(R.string.tenpay_web_note);
		} else if (payType.equals("tenpay_WX")) {
			TextView tv_mainTitle = (TextView) ll.getChildAt(0);
			tv_mainTitle.setText(R.string.payType_tenpay_WX);

			TextView tv_subTitle = (TextView) ll.getChildAt(1);
			tv_subTitle.setText(R.string.tenpay_WX_note);

		}
	}

	/**
	 * 设置送货时间类型
	 * 
	 * @param bundle
	 * @param tv
	 */
	private void setSendType(TextView tv, Bundle bundle) {
		// Codes "1", "2" and "3" map to work time, any time and weekend; any other code leaves the
		// text unchanged.
		String sendType = bundle.getString("sendTime");
		if (sendType.equals("1")) {
			tv.setText(R.string.sendTime_worktime);
		} else if (sendType.equals("2")) {
			tv.setText(R.string.sendTime_anytime);
		} else if (sendType.equals("3")) {
			tv.setText(R.string.sendTime_weekend);
		}
	}

	private void setMuLProp(LinearLayout ll, Bundle b) {

		haveMulProp = b.getBoolean("haveMulProp");
		if (haveMulProp) {
			ll.setVisibility(View.VISIBLE);

			// The two lists are read in parallel by index, so props needs at least as many entries
			// as propNames.
			ArrayList<String> propNames = b.getStringArrayList("propNames");
			ArrayList<String> props = b.getStringArrayList("props");

			ViewGroup v;
			// Each property adds one inflated row with its top line (child 0) hidden and its
			// name/value pair (child 1) shown. Only the last row hides its bottom line (child 2):
			// with two names, the first row keeps that line and the second row hides it.
			for (int i = 0; i < propNames.size(); i++) {
				v = (ViewGroup) View.inflate(ctx,
						R.layout.mygroup_mulprop_view, null);

				View line = v.getChildAt(0);
				line.setVisibility(View.GONE);

				RelativeLayout rl = (RelativeLayout) v.getChildAt(1);
				rl.setVisibility(View.VISIBLE);

				((TextView) rl.getChildAt(0))
						.setText(propNames.get(i) + ":");
				((TextView) rl.getChildAt(1)).setText(props.get(i));

				if (i == propNames.size() - 1) {
					v.getChildAt(2).setVisibility(View.GONE);
				}
				ll.addView(v);
			}
			line_under_mulProp.setVisibility(View.VISIBLE);
		} else {
			ll.setVisibility(View.GONE);
		}
	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() finishes the activity with a reverse slide, and the key event is still passed to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBar_back:
			AnalyticUtil.onEvent(ctx, "pay_return", "pay_return");
			back();
			break;

		case R.id.Btn_pay:
			AnalyticUtil.onEvent(ctx, "pay_paynow", "pay_paynow");
			// Each branch builds a new helper from the order id, the deal id and the button, and
			// each helper gets this handler so that the message codes above come back here. Only
			// AlixPay also receives the deal name and the formatted total, and only PayWeb also
			// receives the stored "uin" and "skey" preferences.
			if (payType.equals("alipay_client")) {
				aliPay = new AlixPay(ctx, orderDataBundle.getString("grouponId"),
						orderDataBundle.getString("orderid"),
						orderDataBundle.getString("grouponNameTip"),
						Utils.getMoneyText(orderDataBundle
								.getInt("totalPrice")), "1", mBtn_action,
						handler);
				aliPay.getInfoFromNet();
			} else if (payType.equals("tenpay_WX")) {
				tenPay = new TenPay(ctx, orderDataBundle.getString("orderid"),
						orderDataBundle.getString("grouponId"), "1", mBtn_action, true,
						handler);
				tenPay.getPayInfo();
			} else {
				payWeb = new PayWeb(ctx, orderDataBundle.getString("orderid"),
						orderDataBundle.getString("grouponId"),
						Config.getStringPreferences(ctx, "uin"), Config.getStringPreferences(ctx, "skey"), "1", mBtn_action, handler);
				payWeb.getPayUrlFromNet();
			}
			break;

		default:
			break;
		}
	}
}
