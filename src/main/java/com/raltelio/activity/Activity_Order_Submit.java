/*
 * Runs the order confirmation screen for a group-buy deal and the payment that follows it.
 * onCreate reads the order bundle passed in by the caller, fills the summary views and requests
 * the user's vouchers. The reply, like every later network and payment result, arrives as a
 * message on the handler field, which updates the UI and moves the flow along. Submitting posts an
 * encrypted order request. A free order goes straight to the result screen; a paid one starts
 * AlixPay, TenPay or PayWeb according to the chosen pay type. orderDataBundle is shared state: it
 * gathers voucher, payType, totalPrice, orderid and successOrNot, and is then forwarded whole to
 * the next screen.
 */
package com.raltelio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.alipay.BaseHelper;
import com.raltelio.basic.RequestDataUtils;
import com.raltelio.bean.AddressBean;
import com.raltelio.bean.OrderSubmitDealBean;
import com.raltelio.bean.User_Avaliable_Voucher_Bean;
import com.raltelio.bean.VoucherBean;
import com.raltelio.data.Config;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;
import com.raltelio.util.AlixPay;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.PayWeb;
import com.raltelio.util.SecurityUtil;
import com.raltelio.util.TenPay;
import com.raltelio.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on its own views reach onClick, which switches on view id. Asynchronous results are
 * funnelled into the handler field, so the UI is only changed from that handler's thread.
 */
public class Activity_Order_Submit extends ActivityBased implements View.OnClickListener {
	/**
	 * Reaches showError when a -2 message carries this code as a string. It shows a dialog instead
	 * of the reload view.
	 */
	private static final int GET_VOUCHER_FAIL = -100040;
	/**
	 * Used both as the request code for the voucher list screen and as the result code that
	 * onActivityResult checks for.
	 */
	public static final int GET_VOUCHER_REQUEST = 1000;
	/**
	 * Sent when orderSubmit finds no network. The handler has no case for 1, so the message lands
	 * in default.
	 */
	private static final int NETWORK_ERROR = 1;
	private static final int ORDER_SUBMIT_FAIL = 100001;
	private static final int ORDER_SUBMIT_MSG_ERROR = 40;
	/**
	 * Posted after a paid order is created. The handler then starts the payment helper that
	 * matches payType.
	 */
	private static final int ORDER_SUBMIT_MSG_OK = 5;
	/**
	 * Posted after a free order (price 0) is created. The handler goes straight to the pay result
	 * screen.
	 */
	private static final int ORDER_SUBMIT_MSG_OK_0 = 0;
	private Context ctx;
	private Bundle orderDataBundle;
	private String uin;
	private String skey;
	private boolean isGoods;
	// 是否有规格/套餐
	private boolean haveMulProp;
	// 是否有特殊字段
	private boolean haveSpecFiled;
	private ScrollView mScrollV_content;
	/**通用标题栏Begin*/
	private ImageButton titleBar_back; 
	private TextView titleBar_title; 
	/**通用标题栏End*/
	private TextView mTextV_title;
	private LinearLayout mLinearL_loading;
	private LinearLayout mLinearL_reload;
	private LinearLayout mLinearL_mulProp;
	private ImageView mImageV_line_under_mulProp;
	private TextView mTextV_price;
	private TextView mTextV_amount;
	private TextView mTextV_postage;
	private RelativeLayout mLinearL_postage;
	private ImageView mImageV_line_below_postage;
	private TextView mTextV_total_price;
	private RelativeLayout mRelativeL_voucher;
	private TextView mTextV_voucher;
	private TextView mTextV_true_total_price;
	private ImageView mImageV_line_under_voucher;
	private RelativeLayout mLinearL_true_total_price;
	private LinearLayout mLinearL_address;
	private TextView mTextV_address;
	private LinearLayout mLinearL_phone;
	private TextView mTextV_phone;
	private LinearLayout mLinearL_special_field;
	private TextView mTextV_special_field;
	private LinearLayout mLinearL_sendTime;
	private TextView mTextV_sendTime;
	private LinearLayout mLinearL_payType;
	private RadioGroup mRadioG_payType;
	private LinearLayout mLinearL_alipay_client;
	private LinearLayout mLinearL_alipay_web;
	private LinearLayout mLinearL_alipay_credit;
	private LinearLayout mLinearL_tenpay_web;
	private LinearLayout mLinearL_tenpay_WX;
	private Button mBtn_order_submit;
	
	/**
	 * Unit price from dealBean. Zero marks a free order: the pay section is hidden and payment is
	 * skipped.
	 */
	private int price;
	private int amount;
	private int totalPrice;
	/**
	 * Payable amount after the selected voucher. It equals totalPrice while no voucher is chosen.
	 */
	private int true_totalPrice;
	private String stockStr;
	private String phone;
	private String deliveryType;
	private AddressBean selectedAddress;
	private int addressId;
	/**付款方式*/
	private String payType = "tenpay_WX";
	private String orderId;
	private AlixPay aliPay;
	private String grouponId;
	private TenPay tenpay;
	private String payAgentType = "4";
	private String bankType = "0";
	private String cityId;
	private int dataType;
	/**
	 * Set only by showResult. Submitting does nothing until the voucher list has loaded.
	 */
	private boolean getDataOK = false;
	private ProgressDialog mProgress = null;
	/**
	 * Kept as a field so the reload click resends the same grouponId request.
	 */
	private Map<String,String> params = new HashMap<String,String>();
	private ArrayList<VoucherBean> allVouchers = new ArrayList<VoucherBean>();
	/**
	 * The subset of allVouchers the order total qualifies for. This list is passed to the voucher
	 * screen and its isSelected flags are kept in line with the current choice.
	 */
	private ArrayList<VoucherBean> avaliableVouchers = new ArrayList<VoucherBean>();
	private User_Avaliable_Voucher_Bean avaliableBean;
	private VoucherBean selected;
	/**
	 * Order total without postage. Each voucher's minConsumption is compared against this value.
	 */
	private int total_voucher;
	private String classId = "";
	private OrderSubmitDealBean dealBean;
	private String[] analytic_Keys = { "ChannelId", "PlatformId", "DealId", "CityId", "CateId"};
	/**
	 * Filled in onCreate in the same order as analytic_Keys, so index i of one array pairs with
	 * index i of the other.
	 */
	private String[] analytic_Values = new String[5];
	private boolean successOrNot;
	/**
	 * Written by the order response callback before ORDER_SUBMIT_FAIL is posted, then read by the
	 * handler to pick a message.
	 */
	private String errorCode;
	private String retMsg;
	private PayWeb payWeb;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_submit);
		//组织订单信息
		ctx = this;
		// Required: handData and the classId lookup both dereference this bundle.
		orderDataBundle = getIntent().getBundleExtra("orderDataBundle");
		// Must run before handData, because handData writes into the views that init looks up.
		init();
		handData(orderDataBundle);
		
		uin = Config.getStringPreferences(ctx, "uin");
		skey = Config.getStringPreferences(ctx, "skey");
		// dealBean is only available after handData has read it from the bundle.
		grouponId = String.valueOf(dealBean.getGrouponId());
		classId = orderDataBundle.getString("classId");
		cityId = String.valueOf(Config.getCurrentCityId(ctx));
		analytic_Values[0] = getString(R.string.app_channel);
		analytic_Values[1] = getString(R.string.app_platform_id);
		analytic_Values[2] = grouponId;
		analytic_Values[3] = cityId;
		analytic_Values[4] = classId;
	
		AnalyticUtil.onEvents(ctx, "orders", analytic_Keys,
				analytic_Values);
		// Hides the content until the voucher reply arrives. getDataOK stays false, so submit is
		// ignored meanwhile.
		showLoading();
		// 查询所有优惠券
		params.put("grouponId", grouponId);
		dataType = R.string.user_available_voucher;
		// The reply comes back to the handler case for this same resource id.
		getVouchers(ctx, dataType, params, handler, true);
	}

	private void init() {
		titleBar_back = (ImageButton) this.findViewById(R.id.titleBar_back);
		titleBar_title = (TextView) this.findViewById(R.id.titleBar_title);
		titleBar_title.setText(R.string.make_sure_pay);
		
		mTextV_title = (TextView) this.findViewById(R.id.TextV_title);
		mLinearL_loading = (LinearLayout) this.findViewById(R.id.loadV); 
		mLinearL_reload = (LinearLayout) this.findViewById(R.id.LinearL_reload); 
		mScrollV_content = (ScrollView) this.findViewById(R.id.ScrollV_content); 
		mLinearL_mulProp = (LinearLayout) this.findViewById(R.id.LinearL_mulProp);
		mImageV_line_under_mulProp = (ImageView) this.findViewById(R.id.ImageV_line_under_mulProp);
		mTextV_price = (TextView) this.findViewById(R.id.TextV_price);
		mTextV_amount = (TextView) this.findViewById(R.id.TextV_amount);
		mTextV_postage = (TextView) this.findViewById(R.id.TextV_postage);
		mLinearL_postage = (RelativeLayout) this.findViewById(R.id.LinearL_postage);
		mImageV_line_below_postage = (ImageView) this.findViewById(R.id.ImageV_line_below_postage);
		mTextV_total_price = (TextView) this.findViewById(R.id.TextV_total_price);
		mRelativeL_voucher = (RelativeLayout) this.findViewById(R.id.RelativeL_voucher);
		mTextV_voucher = (TextView) this.findViewById(R.id.TextV_voucher);
		mTextV_true_total_price = (TextView) this.findViewById(R.id.TextV_need_more);
		mImageV_line_under_voucher = (ImageView) this.findViewById(R.id.ImageV_line_under_voucher);
		mLinearL_true_total_price = (RelativeLayout) this.findViewById(R.id.LinearL_true_total_price);
		mLinearL_address = (LinearLayout) this.findViewById(R.id.LinearL_address);
		mTextV_address = (TextView) this.findViewById(R.id.TextV_address);
		mLinearL_phone = (LinearLayout) this.findViewById(R.id.LinearL_phone);
		mTextV_phone = (TextView) this.findViewById(R.id.TextV_phone);
		mLinearL_special_field = (LinearLayout) this.findViewById(R.id.LinearL_special_field);
		mTextV_special_field = (TextView) this.findViewById(R.id.TextV_special_field);
		mLinearL_sendTime = (LinearLayout) this.findViewById(R.id.LinearL_sendTime);
		mTextV_sendTime = (TextView) this.findViewById(R.id.TextV_sendTime);
		mLinearL_payType = (LinearLayout) this.findViewById(R.id.LinearL_payType);
		mRadioG_payType = (RadioGroup) this.findViewById(R.id.RadioG_payType);
		mLinearL_alipay_client = (LinearLayout) this.findViewById(R.id.LinearL_alipay_client);
		mLinearL_alipay_web = (LinearLayout) this.findViewById(R.id.LinearL_alipay_web);
		mLinearL_alipay_credit = (LinearLayout) this.findViewById(R.id.LinearL_alipay_credit);
		mLinearL_tenpay_web = (LinearLayout) this.findViewById(R.id.LinearL_tenpay_web);
		mLinearL_tenpay_WX = (LinearLayout) this.findViewById(R.id.LinearL_tenpay_WX);
		mBtn_order_submit = (Button) this.findViewById(R.id.Btn_order_submit);
		
		// Only these views are wired up. Their clicks are told apart by id in onClick.
		mLinearL_reload.setOnClickListener(this);
		titleBar_back.setOnClickListener(this);
		mRelativeL_voucher.setOnClickListener(this);
		mLinearL_alipay_client.setOnClickListener(this);
		mLinearL_alipay_web.setOnClickListener(this);
		mLinearL_alipay_credit.setOnClickListener(this);
		mLinearL_tenpay_web.setOnClickListener(this);
		mLinearL_tenpay_WX.setOnClickListener(this);
		mBtn_order_submit.setOnClickListener(this);
	}

	private void handData(Bundle bundle) {
		dealBean = (OrderSubmitDealBean) bundle.getSerializable("dealBean");
		mTextV_title.setText(dealBean.getGrouponNameTip());
		price = dealBean.getPresentPrice();
		mTextV_price.setText(Utils.getMoneyText(bundle.getInt("presentPrice")));
		amount = bundle.getInt("amount");
		mTextV_amount.setText(String.valueOf(amount));
		totalPrice = bundle.getInt("totalPrice");
		// Example: totalPrice 5800 with postage 800 gives 5000. A voucher needing minConsumption
		// 5000 qualifies; one needing 5001 does not.
		total_voucher = totalPrice - bundle.getInt("postage");
		true_totalPrice = totalPrice;
		mTextV_total_price.setText(Utils.getMoneyText(totalPrice));
		mTextV_true_total_price.setText(Utils.getMoneyText(bundle
				.getInt("totalPrice")));
		/**免费下单时无需支付*/
		if (price == 0){
			mLinearL_payType.setVisibility(View.GONE);
		}
		// 特殊字段
		haveSpecFiled = bundle.getBoolean("haveSpecFiled");
        if (haveSpecFiled){
        	mLinearL_special_field.setVisibility(View.VISIBLE);
        	mTextV_special_field.setText(bundle.getString("specFiled"));
        }
        // 是否为实物团购
        isGoods = bundle.getBoolean("isGoods");
        if (isGoods){
        	showGoodsUI(bundle);
        } else {
        	showGPQuanUI(bundle);
        }
        
        // 套餐/规格
        haveMulProp = bundle.getBoolean("haveMulProp");
        showMulProp(haveMulProp,mLinearL_mulProp,bundle);
        if (haveMulProp){
        	stockStr = bundle.getString("stockStr");
        }
	
		// Runs last so it can override the default tenpay_WX selection based on the login type.
		setPayTypeShow(mRadioG_payType);
	}
	/**展示商品实物团购UI界面*/
	private void showGoodsUI(Bundle bundle) {
		// A goods order sends an address instead of a phone number. The bundle must therefore
		// contain an "address" bean.
		mLinearL_phone.setVisibility(View.GONE);
		selectedAddress = (AddressBean) bundle.getSerializable("address");
		addressId =  selectedAddress.getAddressID();
		Utils.showAddressToTextV(selectedAddress, mTextV_address);
		mTextV_postage.setText(Utils.getMoneyText(bundle.getInt("postage")));
		deliveryType = bundle.getString("sendTime");
		// Maps delivery codes "1", "2" and "3" to labels; any other code leaves the label
		// unchanged. The raw code is later sent as deliveryType, so "sendTime" must be present in
		// the bundle.
		if (deliveryType.equals("1")){
			mTextV_sendTime.setText(R.string.sendTime_worktime);
		} else if (deliveryType.equals("2")) {
			mTextV_sendTime.setText(R.string.sendTime_anytime);
		} else if (deliveryType.equals("3")) {
			mTextV_sendTime.setText(R.string.sendTime_weekend);
		}
	}
	/**展示团购券UI界面*/
    private void showGPQuanUI(Bundle bundle) {
    	// A coupon order has no postage, address or send time. Only the mobile number is shown and
    	// later sent.
    	mLinearL_postage.setVisibility(View.GONE);
    	mImageV_line_below_postage.setVisibility(View.GONE);
    	mLinearL_address.setVisibility(View.GONE);
    	mLinearL_sendTime.setVisibility(View.GONE);
		phone = bundle.getString("mobile");
		mTextV_phone.setText(phone);
	}
	/**是否有套餐或规格*/
	private void showMulProp(Boolean haveMulProp,LinearLayout parent,Bundle bundle) {
		if (haveMulProp){
			ArrayList<String> propNames = bundle.getStringArrayList("propNames");
			ArrayList<String> props = bundle.getStringArrayList("props");
			// propNames and props are parallel lists, so props needs at least as many entries as
			// propNames. Example: two names produce two rows, and only row 1, the last, hides its
			// second child view.
			for (int i =0;i<propNames.size();i++){
				ViewGroup view = (ViewGroup) View.inflate(ctx, R.layout.mygroup_mulprop_view, null);
				LinearLayout linear = (LinearLayout) view.getChildAt(0);
				((TextView)linear.getChildAt(0)).setText(propNames.get(i) + ":");
				((TextView)linear.getChildAt(1)).setText(props.get(i));
				if(i == propNames.size()-1){
					view.getChildAt(1).setVisibility(View.GONE);
				}
				parent.addView(view);
			}
			// With properties present, the rows are shown but the line below them is still hidden.
			mImageV_line_under_mulProp.setVisibility(View.GONE);
        } else {
        	mLinearL_mulProp.setVisibility(View.GONE);
        	mImageV_line_under_mulProp.setVisibility(View.GONE);
        }
	}
	/**
	 * 获取团购对应的所有优惠券
	 */
	private void getVouchers(Context ctx,int dataType,Map<String,String> datas,Handler mHandler,boolean isEncrypt) {
		// The reply is delivered to mHandler as a message.
		RequestDataUtils.getRequestDataUtils()
		.requestData(ctx, dataType, datas, mHandler,true);
	}
	/**
	 * 根据登录方式显示可选的付款方式
	 * 
	 * @param pay
	 */
	private void setPayTypeShow(RadioGroup pay) {
		String loginType = Config.getStringPreferences(ctx, "loginType");
		// For an "alipay" login the only option is alipay_client. It is forced in the same triple
		// its click case sets; the first row's radio is checked and every other row is hidden.
		if (loginType.equals("alipay")) {
			payType = "alipay_client";
			payAgentType = "3";
			bankType = "10000";
			for (int i = 0; i < pay.getChildCount(); i++) {
				if (i == 0) {
					((RadioButton)((LinearLayout) pay.getChildAt(0)).getChildAt(0)).setChecked(true);
				} else {
					pay.getChildAt(i).setVisibility(View.GONE);
				}
			}
		}
	}
	/**显示加载中界面*/
	private void showLoading() {
		// Together with showResult and showError this switches between three states: loading,
		// reload prompt and content. Only showResult opens the submit gate.
		getDataOK = false;
		mLinearL_loading.setVisibility(View.VISIBLE);
		mLinearL_reload.setVisibility(View.INVISIBLE);
		mScrollV_content.setVisibility(View.INVISIBLE);
	}
	/**显示接口返回结果界面*/
	private void showResult(ArrayList<VoucherBean> list) {
		getDataOK = true;
		mLinearL_loading.setVisibility(View.INVISIBLE);
		mLinearL_reload.setVisibility(View.INVISIBLE);
		mScrollV_content.setVisibility(View.VISIBLE);
		// With no usable vouchers, the voucher row and the discounted total are hidden, so the
		// screen shows only the full total.
		if (list.size() == 0) {
			mRelativeL_voucher.setVisibility(View.GONE);
			mImageV_line_under_voucher.setVisibility(View.GONE);
			mLinearL_true_total_price.setVisibility(View.GONE);
		}
	}
	/**显示接口返回失败界面*/
	private void showError(int errorCode,LinearLayout linearl_reload,String retMsg) {
		getDataOK = false;
		mLinearL_loading.setVisibility(View.INVISIBLE);
		mLinearL_reload.setVisibility(View.VISIBLE);
		mScrollV_content.setVisibility(View.INVISIBLE);
		// -3 and -4 only change the reload text, so the user can tap to retry.
		if (errorCode == -3) {
			((TextView)linearl_reload.getChildAt(0)).setText(R.string.connect_network_ex);
		} else if (errorCode == -4) {
			((TextView)linearl_reload.getChildAt(0)).setText(R.string.connect_service_ex);
		} else if (errorCode == GET_VOUCHER_FAIL){
			// The second child of the reload view is hidden and a non-cancelable dialog takes
			// over.
			linearl_reload.getChildAt(1).setVisibility(View.INVISIBLE);
			showErrorDialog(ctx);
		} else if (errorCode == -120000){/*获取优惠券列表报错的处理*/
			((TextView)linearl_reload.getChildAt(0)).setText(retMsg);
			linearl_reload.getChildAt(0).setClickable(false);
			linearl_reload.getChildAt(1).setVisibility(View.INVISIBLE);
		} else if (errorCode == -100002) {
			// The session is no longer valid: the user is logged out and sent to the login screen,
			// and this screen closes.
			Utils.showToast(ctx, R.string.login_timeout);
			Config.userExit(ctx);
			Intent loginIntent = new Intent(ctx, Activity_Login.class);
			startActivity(loginIntent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else {
			((TextView)linearl_reload.getChildAt(0)).setText(R.string.connect_service_ex);
		}
	}
	/**
	 * 获取不到团购可用优惠券时弹出Dialog提示框
	 */
	private void showErrorDialog(Context ctx) {
		// Not cancelable. The only way out is the button, which returns to ActivityMain with
		// isFromOrderSubmit set.
		new AlertDialog.Builder(ctx)
				.setTitle(R.string.toast)
				.setMessage(R.string.getvoucher_gropon_no_exist)
				.setCancelable(false)
				.setNeutralButton(ctx.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(ctx,
										ActivityMain.class);
								intent.putExtra("isFromOrderSubmit", true);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_right_out);
							}
						}).show();
	}
	
	/**
	 * The no-arg Handler binds to the thread that builds the activity. All messages from the
	 * voucher request, the order callback and the payment helpers are therefore handled there.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -3:
				showError(-3, mLinearL_reload, "");
				break;
			case -4:
				showError(-4, mLinearL_reload, "");
				break;
			case -2:
				// Expects msg.obj to be a numeric error code in string form. The parsed value
				// picks the branch in showError.
				showError(Integer.parseInt((String)msg.obj), mLinearL_reload, "");
				break;
			case -120000:
				showError(-120000, mLinearL_reload, (String)msg.obj);
				break;
			case R.string.user_available_voucher:
				avaliableBean = (User_Avaliable_Voucher_Bean) msg.obj;
				allVouchers = avaliableBean.list;
				// Keeps vouchers whose minConsumption is at most total_voucher. Example: with
				// total_voucher 5000, vouchers needing 3000 and 6000 leave one usable voucher.
				if (allVouchers.size() > 0) {
					for (VoucherBean temp : allVouchers) {
						if (total_voucher >= temp.minConsumption) {
							avaliableVouchers.add(temp);
						}
					}
				}
				showResult(avaliableVouchers);
				break;
			case 0:
				// After a goods order succeeds, the used address is posted as the default. Its
				// reply is not awaited.
				if (isGoods){
					setDefaultAddress(addressId,uin,skey);
				}
				mBtn_order_submit.setEnabled(true);
				successOrNot = true;
				toPayResult();
				break;
			case 5:
				if (isGoods){
					setDefaultAddress(addressId,uin,skey);
				}
				// Stored so the web view and the result screen can read the order id from the
				// forwarded bundle.
				orderDataBundle.putString("orderid", orderId);
				if (payType.equals("alipay_client")) {
					aliPay = new AlixPay(ctx, grouponId,
							orderId,
							dealBean.getGrouponNameTip(),
							Utils.getMoneyText(true_totalPrice), "1",
							mBtn_order_submit, handler);
					aliPay.getInfoFromNet();
				} else if (payType.equals("tenpay_WX")) {
				    tenpay = new TenPay(ctx, orderId, grouponId, "1", mBtn_order_submit,true, handler);
					tenpay.getPayInfo();
				} else {
					payWeb = new PayWeb(ctx,
							orderId, 
							grouponId,
							uin,
							skey,
							"1",
							mBtn_order_submit,
							handler);
					payWeb.getPayUrlFromNet();
				}
				break;
			case 8:
				// Cases 8 and 9 use payWeb, so they rely on case 5 having taken the PayWeb branch.
				// payWeb.pay fills the intent before the order bundle is added.
				payWeb.getUrlOver();
				Intent intent = new Intent(ctx,Activity_Webview.class);
				payWeb.pay(intent);
				intent.putExtras(orderDataBundle);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case 9:
				payWeb.getUrlOver();
				successOrNot = false;
				toPayResult();
				break;
			case 10:
				// Cases 10 and 11 use aliPay, which case 5 creates for alipay_client.
				aliPay.pay();
				break;
			case 11:
				aliPay.getSellerInfoOver();
				showWarning(ctx.getString(R.string.get_seller_pay_info_fail));
				successOrNot = false;
				toPayResult();
				break;
			case 12:
				successOrNot = true;
				toPayResult();
				break;
			case 13:
				successOrNot = false;
				toPayResult();
				break;
			case R.string.tenpay_wxpay_success:
				successOrNot = true;
				toPayResult();
				break;
			case R.string.tenpay_wxpay_fail:
				successOrNot = false;
				toPayResult();
				break;
			case R.string.get_seller_pay_info_fail:
				// The tenpay cases rely on case 5 having created tenpay for tenpay_WX.
				tenpay.getSellerInfoOver();
				successOrNot = false;
				toPayResult();
				break;
			case R.string.get_seller_pay_info_success:
				tenpay.WXpay();
				break;
			case ORDER_SUBMIT_MSG_ERROR:
				showWarning(ctx.getString(R.string.connect_network_ex));
				// Re-enables submit, which was disabled on click, so the user can try again.
				mBtn_order_submit.setEnabled(true);
				break;
			case ORDER_SUBMIT_FAIL:
				mBtn_order_submit.setEnabled(true);
				// Known server codes map to specific messages. -120000 shows the server's retMsg
				// as it is, and any other code gets a generic failure text.
				if (errorCode.equals("-100016")) {
					showWarning(ctx.getString(R.string.not_in_sellTime));
				} else if (errorCode.equals("-100019")) {
					showWarning(ctx.getString(R.string.buy_frequently));
				} else if (errorCode.equals("-100092")) {
					showWarning(ctx.getString(R.string.sell_out_nexttime_early));
				} else if (errorCode.equals("-10000554")) {
					showWarning(ctx.getString(R.string.groupon_discount_invaild));
				} else if (errorCode.equals("-10000556")) {
					showWarning(ctx.getString(R.string.idcard_type_error));
				} else if(errorCode.equals("-110004")) {
					showWarning(ctx.getString(R.string.buy_app_invaild));
				} else if (errorCode.equals("-100017")) {
					showWarning(ctx.getString(R.string.amount_more_than_totalNum));
				} else if (errorCode.equals("-100040")||errorCode.equals("-100022")) {
					showWarning(ctx.getString(R.string.groupon_no_exist));
				} else if (errorCode.equals("-2902")) {
					showWarning(ctx.getString(R.string.voucher_had_used));
				} else if (errorCode.equals("-2903")) {
					showWarning(ctx.getString(R.string.voucher_had_expired));
				} else if (errorCode.equals("-2904")) {
					showWarning(ctx.getString(R.string.voucher_had_binded));
				} else if (errorCode.equals("-2802")){
					showWarning(ctx.getString(R.string.voucher_time_out));
				} else if (errorCode.equals("-4001")){
					showWarning(ctx.getString(R.string.group_can_not_use_voucher));
				} else if (errorCode.equals("-120000")){
					/*直接提示服务器返回的错误信息*/
					showWarning(retMsg);
				} else {
					showWarning(ctx.getString(R.string.order_submit_fail_others));
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 关闭Progress
	 */
	void closeProgress() {
		try {
			// Cleared after dismiss, so later calls do nothing. Exceptions from dismiss are only
			// printed.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 进入支付结果界面
	 */
	private void toPayResult() {
		// Every payment outcome ends here. The whole bundle goes along, including orderid,
		// payType, totalPrice and voucher.
		orderDataBundle.putBoolean("successOrNot", successOrNot);
		Intent intent = new Intent(ctx, Activity_Pay_Result.class);
		intent.putExtras(orderDataBundle);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	/**选择付款方式时其他RadioButton不能选中*/
	private void doSelectPayType(RadioGroup payGroup,LinearLayout payItem) {
		for (int i = 0; i < payGroup.getChildCount(); i++) {
			// (i + 2) % 2 equals i % 2, so only children at even indices 0, 2, 4 and so on are
			// checked and cleared. The tapped row's radio is then checked.
			if ((i + 2) % 2 == 0) {
				if (((RadioButton)((LinearLayout) payGroup.getChildAt(i)).getChildAt(0)).isChecked()) {
					((RadioButton)((LinearLayout) payGroup.getChildAt(i)).getChildAt(0)).setChecked(false);
				}
			}
		}
		((RadioButton)payItem.getChildAt(0)).setChecked(true);
	}
	
	/**
	 * 设置默认地址
	 * 
	 * @param addressId
	 */
	private void setDefaultAddress(int addressId,String uin,String skey) {
		// Sends addressId and uin inside cdata, encrypted with uin, while skey goes as a plain
		// parameter. Both listeners are empty, so the outcome never affects this screen.
		StringBuffer url = new StringBuffer();
		url.append("https://mapi.groupbuy.example/user/");
		url.append("address/default");
		HttpHandler http = new DataHttpHandler(ctx, 3, 0);
		http.addPostParamete("clientId", ctx.getString(R.string.app_platform_id));
		http.addPostParamete("clientVer", ctx.getString(R.string.app_version_name));
		http.addPostParamete("version", ctx.getString(R.string.mapi_version));
		StringBuffer cdata = new StringBuffer();
		cdata.append("addressId=").append(String.valueOf(addressId));
		cdata.append("&uin="+uin);
		http.addPostParamete("skey", skey);
		http.addPostParamete("cdata",SecurityUtil.encrypt(uin, cdata.toString(), false));
		http.setRequestUrl(url.toString());
		http.setHttpHandlerListener(new HttpHandlerStateListener() {
			@Override
			public void setHttpResponseState(HttpHandler http, int progress) {
			}
		});
		http.setHttpListener(new HttpConnectionListener() {
			@Override
			public void downloadEnd(HttpHandler http, Object data) {
			}
		});
		http.execute();
	}
	/**向服务器请求订单*/
	private void orderSubmit(String groupId,String mob,String addId,String stockS,String deliveryT,int count,String payAgentType, String bankType, String idCard,String cashCouponId,String uin,String skey) {
		// With no network, the progress dialog is closed and submit is re-enabled without any
		// request.
		if (Utils.checkNetwork(ctx)) {
			StringBuffer url = new StringBuffer();
			url.append("https://mapi.groupbuy.example/order/");
			url.append("create");

			HttpHandler http = new DataHttpHandler(this, 3, 0,false,false);
			http.addPostParamete("clientId", ctx.getString(R.string.app_platform_id));
			http.addPostParamete("clientVer", ctx.getString(R.string.app_version_name));
			http.addPostParamete("version", ctx.getString(R.string.mapi_version));

			StringBuffer cdata = new StringBuffer();
			// Optional fields are added only when non-null; stockStr is also skipped when empty.
			// Example for a goods order without a voucher: grouponId, addressId, stockStr,
			// deliveryType, then count, payAgentType, bankType, sellType, cityId and uin.
			cdata.append("grouponId=").append(groupId);
			if (mob != null) {
				cdata.append("&mobile=").append(mob);
			}
			if (addId != null) {
				cdata.append("&addressId=").append(addId);
			}
			if (stockS != null && !"".equals(stockS)) {
				cdata.append("&stockStr=").append(stockS);
			}
			if (deliveryT != null) {
				cdata.append("&deliveryType=").append(deliveryT);
			}
			if (idCard != null) {
				cdata.append("&idcardno=").append(idCard);
			}
			if (cashCouponId != null) {
				cdata.append("&cashCouponId=").append(cashCouponId);
			}
			cdata.append("&count=")
					.append(String.valueOf(count))
					.append("&payAgentType=")
					.append(payAgentType)
					.append("&bankType=")
					.append(bankType)
					.append("&sellType=")
					.append(String.valueOf(dealBean.getSellType()))
					.append("&cityId=").append(cityId)
					.append("&uin=" + uin);
			
			http.addPostParamete("skey", skey);
			// The same uin is later the key for decrypting retData in the reply, so both ends use
			// one key.
			http.addPostParamete("cdata",
					SecurityUtil.encrypt(uin, cdata.toString(), false));

			http.setRequestUrl(url.toString());
			http.setHttpListener(new HttpConnectionListener() {
				@Override
				public void downloadEnd(HttpHandler http, Object data) {
					closeProgress();
					// A null reply counts as a network error and gets the same message as a parse
					// failure.
					if (data == null) {
						handler.sendEmptyMessage(ORDER_SUBMIT_MSG_ERROR);
					} else {
						try {
							JSONObject rootObj = new JSONObject(data.toString());
							String code = rootObj.getString("retCode");
							// retData is read before the code is checked, so a reply without it is
							// treated as a parse failure even when the code is 0.
							String retData_enc = rootObj.getString("retData");
							if (code.equals("0")) {
								JSONObject dataObj = new JSONObject(
										SecurityUtil.desEncrypt(uin, retData_enc, false));
								orderId = dataObj.getString("orderid");
								/**免费下单直接成功*/
								if (price == 0) {
									handler.sendEmptyMessage(ORDER_SUBMIT_MSG_OK_0);
								} else {
								/**收费下单成功后进入支付流程*/	
									handler.sendEmptyMessage(ORDER_SUBMIT_MSG_OK);
								}
								// Saves the server time from the reply. The success message has
								// already been posted at this point.
								Config.setCurTime(ctx,Long.parseLong(rootObj.getString("time")));
							} else {
								errorCode = rootObj.getString("retCode");
								retMsg = rootObj.getString("retMsg");
								handler.sendEmptyMessage(ORDER_SUBMIT_FAIL);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(ORDER_SUBMIT_MSG_ERROR);
							e.printStackTrace();
						}
					}
				}
			});
			http.execute();
		} else {
			closeProgress();
			handler.sendEmptyMessage(NETWORK_ERROR);
			mBtn_order_submit.setEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		// Re-enables submit whenever the screen comes back into view.
		mBtn_order_submit.setEnabled(true);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches on the result code, not the request code. The voucher screen must return 1000
		// along with a non-null intent.
		if (resultCode == GET_VOUCHER_REQUEST) {
			selected = null;
			selected = (VoucherBean) data.getSerializableExtra("selected");
			if (selected != null) {
				// Example: totalPrice 5800 with a 1000 discount gives true_totalPrice 4800. That
				// amount is shown and later put in the bundle as totalPrice.
				true_totalPrice = totalPrice - selected.discount;
				mTextV_voucher.setText(new StringBuilder(Utils.getMoneyText(selected.discount)).append(" 元").toString());
				mTextV_true_total_price.setText(Utils.getMoneyText(true_totalPrice));
				orderDataBundle.putInt("voucher", selected.discount);
				// Marks the returned voucher as selected by cashCouponId, so the next visit to the
				// voucher list shows the current choice.
				for(VoucherBean temp:avaliableVouchers){
					if (temp.cashCouponId.equals(selected.cashCouponId)) {
						temp.isSelected = true;
					} else {
						if(selected.isSelected){
							if (!selected.cashCouponId.equals(temp.cashCouponId)){
								temp.isSelected = false;
							}
						}
					}
				} 
			} else {
				// With no voucher chosen, the discount is 0, the full total is restored and all
				// selection flags are cleared.
				orderDataBundle.putInt("voucher", 0);
				mTextV_voucher.setText(R.string.no_use);
				true_totalPrice = totalPrice;
				mTextV_true_total_price.setText(Utils.getMoneyText(true_totalPrice));
				for (VoucherBean temp : avaliableVouchers)
					temp.isSelected = false;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the reverse slide, then the key still goes to the
		// superclass.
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
			AnalyticUtil.onEvent(ctx, "Confirm_payment_b","Confirm_payment_b");
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.LinearL_reload:
			showLoading();
			// Retries with the same dataType and params as onCreate.
			getVouchers(ctx,dataType, params, handler,true);
			break;
		case R.id.RelativeL_voucher:
			AnalyticUtil.onEvent(ctx, "Confirm_payment_Vouchers", "Confirm_payment_Vouchers");
			Intent selVoucherIntent = new Intent(ctx,Activity_VoucherList.class);
			// Passes the usable list and, if any, the current choice. The reply is handled in
			// onActivityResult.
			selVoucherIntent.putExtra("list", avaliableVouchers);
			if (selected != null)
			selVoucherIntent.putExtra("selected", selected);
			startActivityForResult(selVoucherIntent, GET_VOUCHER_REQUEST);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	     	break;
		case R.id.LinearL_alipay_client:
			// Each pay option sets payType, payAgentType and bankType together. payType picks the
			// helper in case 5; the other two are sent with the order.
			payType = "alipay_client";
			payAgentType = "3";
			bankType = "10000";
			doSelectPayType(mRadioG_payType,mLinearL_alipay_client);
			break;
		case R.id.LinearL_alipay_web:
			payType = "alipay_web";
			payAgentType = "3";
			bankType = "0";
			doSelectPayType(mRadioG_payType,mLinearL_alipay_web);
			break;
		case R.id.LinearL_tenpay_web:
			payType = "tenpay_web";
			payAgentType = "2";
			bankType = "0";
			doSelectPayType(mRadioG_payType,mLinearL_tenpay_web);
			break;
		case R.id.LinearL_alipay_credit:
			payType = "alipay_credit";
			payAgentType = "3";
			bankType = "1";
			doSelectPayType(mRadioG_payType,mLinearL_alipay_credit);
			break;
		case R.id.LinearL_tenpay_WX:
			payType = "tenpay_WX";
			payAgentType = "4";
			bankType = "0";
			doSelectPayType(mRadioG_payType,mLinearL_tenpay_WX);
			break;
		case R.id.Btn_order_submit:
			// Ignored until the voucher list has loaded.
			if (getDataOK) {
				// Disabled to prevent a second order while this one is pending. Failure paths and
				// onResume turn it back on.
				mBtn_order_submit.setEnabled(false);
				AnalyticUtil.onEvent(ctx, "Confirm_payment_pay","Confirm_payment_pay");
				orderDataBundle.putString("payType", payType);
				mProgress = BaseHelper.showProgress(ctx, null, getResources().getString(R.string.payment_create_billingId_titleInfo), false, true);
				if (isGoods) {
					// Goods orders send the address and deliveryType with no phone; coupon orders
					// send the phone only. A chosen voucher adds its cashCouponId and records the
					// discounted total in the bundle.
					if (selected == null) {
						orderDataBundle.putInt("totalPrice",totalPrice);
						orderSubmit(grouponId, null,
								String.valueOf(addressId),stockStr,deliveryType,
								amount, payAgentType, bankType, null, null, uin, skey);
					} else {
						orderDataBundle.putInt("totalPrice",true_totalPrice);
						orderSubmit(grouponId, null,
								String.valueOf(addressId), stockStr,
								deliveryType, amount, payAgentType, bankType,
								null, selected.cashCouponId, uin, skey);
					}
				} else {
					if (selected == null) {
						orderDataBundle.putInt("totalPrice",totalPrice);
						orderSubmit(grouponId, phone, null,stockStr,null,amount,
								payAgentType, bankType,
								null, null ,uin, skey);
					} else {
						orderDataBundle.putInt("totalPrice",true_totalPrice);
						orderSubmit(grouponId, phone, null,stockStr,null,amount,
								payAgentType, bankType, null, selected.cashCouponId
								,uin, skey);
					}
				}
			}
			break;
		default:
			break;
		}
	}

}
