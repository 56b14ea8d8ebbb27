/*
 * Order-filling screen for a group-buy deal. On creation it posts an encrypted request for the
 * deal, and the callback hands the decrypted result to the main-thread handler, whose RUTURN_DEALS
 * case calls handData to fill the form. The amount field's TextWatcher and the add/sub buttons
 * keep the quantity between the minimum, the per-user allowance and the stock, and update postage
 * and total as they go. For deals with properties, MULPROP messages maintain prop_orders and O_P,
 * grey out values with no stock, and unlock the amount field once every row is chosen. Next checks
 * the form and bundles the order for Activity_Order_Submit.
 */
package com.raltelio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.adapter.MulPropGridViewAdapter;
import com.raltelio.bean.AddressBean;
import com.raltelio.bean.OrderSubmitDealBean;
import com.raltelio.bean.OrderSubmitRetDataBean;
import com.raltelio.bean.PropertyBean;
import com.raltelio.bean.StockItemBean;
import com.raltelio.data.Config;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.JsonUtils;
import com.raltelio.util.SecurityUtil;
import com.raltelio.util.Utils;
import com.raltelio.view.MyGridView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 填写订单
 */
@SuppressLint("ShowToast")
public class Activity_Order_Fill_In extends ActivityBased implements View.OnClickListener {

	private ImageButton titleBar_back;
	private TextView titleBar_title, mTextV_title, mTextV_price, mTextV_postage, mTextV_address, mTextV_nopostage_amount,
			mTextV_nopostage, mTextV_total_price, mTextV_error;
	private Button mBtn_next, mBtn_add, mBtn_sub;
	private LinearLayout mLoading, mLinearL_mulProp, mLinearL_address, mLinearL_phone, mLinearL_special_field, mLinearL_sendTime,
			mLinearL_reload;
	private RelativeLayout mLinearL_postage;
	private RadioGroup mRadioG_sendTime;
	private EditText mEditT_amount, mEditT_phone, mEditT_special_field;
	private ImageView mImageV_line_under_postage;
	private TextView mTV_address;
	private ScrollView mScrollV_content;
	private Context ctx;
	private String grouponId, cityId, uin, skey, mobile;
	/**
	 * Row indices, as strings, of the property rows the user has chosen, in the order chosen; its
	 * size is compared with propsList to tell whether every row has a value.
	 */
	private ArrayList<String> prop_orders = new ArrayList<String>();
	/**
	 * allItems holds every stock item from the response; handItems holds the in-stock items that
	 * match the current partial property choice.
	 */
	private ArrayList<StockItemBean> handItems = new ArrayList<StockItemBean>(),
			allItems = new ArrayList<StockItemBean>();
	private ArrayList<AddressBean> addresses;
	private OrderSubmitRetDataBean retDataBean;
	private OrderSubmitDealBean dealBean;
	private AddressBean selectedAddress;
	/**
	 * Checkboxes greyed out for lack of stock; entries are only added, and the list is emptied
	 * when the last choice is withdrawn.
	 */
	private ArrayList<CheckBox> unChecked = new ArrayList<CheckBox>();
	/**
	 * Maps a property row index (string key) to the value chosen in that row; its values are what
	 * getHandItems and getRemain match against stock.
	 */
	private LinkedHashMap<String, String> O_P = new LinkedHashMap<String, String>();
	private Bundle orderDataBundle;
	/**
	 * trueSingleLimit is the quantity this user may still buy; remain is the stock left for the
	 * deal or for the chosen stock item.
	 */
	private int addressId, trueSingleLimit, singleLimit, singleLimitAtLeast, postageFreeNum, amount, totalPrice,
			alreadyBought, remain, resourceType, price;
	private List<PropertyBean> propsList;
	private ArrayList<String> propNames = new ArrayList<String>(), props = new ArrayList<String>();;
	private boolean isFirst = true;
	private boolean getDataOK = false;
	/**
	 * Delivery-time code sent on: "1", "2" and "3" match the worktime, anytime and weekend radio
	 * buttons, with "2" as the start value.
	 */
	private String deliveryType = "2";
	/**
	 * 999999 until handData sets it; a value of 0 makes the TextWatcher skip the stock check and
	 * cap only at trueSingleLimit.
	 */
	private int postage, totalLimit = 999999;
	private boolean isGoods;
	private boolean haveMulProp = false;
	private boolean haveSpecFiled = false;
	/**
	 * Turned false in handData when the allowance left is below the minimum order; the TextWatcher
	 * then ignores edits and the grid adapters receive it.
	 */
	private boolean canBuy = true;
	private String classId = "";

	/**
	 * Message codes for handler. MULPROP carries a property choice: arg1 is the row index, arg2 is
	 * 1 for selected or 0 for cleared, obj is the value.
	 */
	private static final int NETWORK_ERROR = 1;
	private static final int SERVER_ERROR = 2;
	private static final int RUTURN_DEALS = 3;
	private static final int MULPROP = 1000;
	private static final int GET_GROUPON_FAIL = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first: the layout's views are bound there, and both showLoading and the
		// handler use them.
		setContentView(R.layout.activity_order_fill_in);
		ctx = this;
		init();

		uin = Config.getStringPreferences(ctx, "uin");
		skey = Config.getStringPreferences(ctx, "skey");

		// The groupon id passed in by the caller keys the request, the analytics and the order
		// bundle.
		grouponId = getIntent().getStringExtra("grouponId");
		classId = getIntent().getStringExtra("classId");
		cityId = String.valueOf(Config.getCurrentCityId(ctx));
		// 获取团购项目
		getDeal(grouponId, uin, skey, false);
		showLoading();

		// analytic code
		analytic_Values[0] = getString(R.string.app_channel);
		analytic_Values[1] = getString(R.string.app_platform_id);
		analytic_Values[2] = grouponId;
		analytic_Values[3] = cityId;
		analytic_Values[4] = classId;
		AnalyticUtil.onEvents(ctx, "orders", analytic_Keys, analytic_Values);
	}

	private String[] analytic_Keys = { "ChannelId", "PlatformId", "DealId", "CityId", "CateId" };
	private String[] analytic_Values = new String[5];

	private void handData(OrderSubmitRetDataBean retDataB) {

		// Runs once per successful load, from the RUTURN_DEALS case; it copies the limits from the
		// deal, picks the layout, and attaches the quantity watcher.
		allItems = (ArrayList<StockItemBean>) retDataB.getStocks();
		dealBean = retDataB.getItem();
		addresses = (ArrayList<AddressBean>) retDataB.getAddresses();
		alreadyBought = retDataB.getAlreadyBought();
		singleLimit = dealBean.getSingleLimit();
		singleLimitAtLeast = dealBean.getSingleLimitAtLeast();
		// A singleLimit of 0 means no per-user cap and becomes Integer.MAX_VALUE; otherwise the
		// purchases already made are taken off, e.g. limit 5, already bought 3, gives 2.
		trueSingleLimit = singleLimit == 0 ? Integer.MAX_VALUE : singleLimit - alreadyBought;
		resourceType = dealBean.getResourceType();
		price = dealBean.getPresentPrice();
		postage = dealBean.getPostage();

		// When the allowance left is below the minimum order (say 2 left, minimum 3) the form
		// freezes at 1 with both buttons greyed out, and canBuy false makes the watcher ignore
		// edits.
		if (trueSingleLimit < singleLimitAtLeast) {
			/* 不变色的呈现方法 */
			Utils.setEditText(mEditT_amount, "1");
			mEditT_amount.setFocusable(false);
			mTextV_total_price.setText(Utils.getMoneyText(dealBean.getPresentPrice() + postage));
			setButton(mBtn_add, false);
			setButton(mBtn_sub, false);
			canBuy = false;
		} else {
			/**
			 * 呈现2种方式，固定起订量，或不固定
			 */
			Utils.setEditText(mEditT_amount, singleLimitAtLeast + "");
		}

		// 有没有多属性
		propsList = retDataB.getProperty();
		// With properties, totalLimit keeps its start value, so the watcher's stock branch applies
		// and remain comes from the chosen stock item via the MULPROP handler. Without properties,
		// the deal-wide limit and what is left of it are used.
		if (propsList != null && propsList.size() > 0) {
			haveMulProp = true;
		} else {
			// A deal total limit of 0 is kept as 0, which the watcher reads as no stock limit;
			// otherwise remain is limit minus units sold.
			if (dealBean.getTotalLimit() == 0) {
				totalLimit = 0;
			} else {
				remain = dealBean.getTotalLimit() - dealBean.getTotalSellCount();
				totalLimit = dealBean.getTotalLimit();
			}
		}

		// 是否是实物
		if (resourceType == 3) {
			isGoods = true;
			// 是实物 显示相关的
			showGoodsUI(haveMulProp, haveSpecFiled);
		} else {
			isGoods = false;
			// 不是实物，不显示地址和配送，显示手机号
			showGPQuanUI(haveSpecFiled, haveMulProp);
			mobile = retDataB.getMobile();
			if (mobile != null && !"".equals(mobile)) {
				mEditT_phone.setText(mobile);
			}
		}

		// The amount field stays disabled until every property row has a value; showMulProp builds
		// the rows from the same response.
		if (haveMulProp) {
			mEditT_amount.setEnabled(false);
			showMulProp(retDataB);
		}

		mTextV_title.setText(dealBean.getGrouponNameTip());
		mTextV_price.setText(Utils.getMoneyText(dealBean.getPresentPrice()));
		// 总价
		mTextV_total_price.setText(Utils.getMoneyText(dealBean.getPresentPrice() * singleLimitAtLeast + postage));
		// 设置邮费及其他
		if (isGoods) {

			postageFreeNum = dealBean.getPostageFreeNum();
			// A free-postage count of 0 means postage always applies, so the free-postage hint is
			// hidden.
			if (postageFreeNum == 0) {
				mTextV_nopostage.setVisibility(View.GONE);
				mTextV_nopostage_amount.setVisibility(View.GONE);
			} else {
				mTextV_nopostage_amount.setText(postageFreeNum + "");
			}
			postage = dealBean.getPostage();
			mTextV_postage.setText(Utils.getMoneyText(postage));

			// With no saved address the label asks to add one and addressId is -1. Otherwise the
			// loop has no break, so the last address marked default wins, and the first address is
			// used when none is marked.
			if (addresses == null || addresses.size() == 0) {
				mTextV_address.setText(R.string.add_new_address);
				addressId = -1; // 用户没有收货地址
			} else {
				for (AddressBean address : addresses) {
					if (address.getIsDefault() == 1) {
						selectedAddress = address;
					}
				}
				if (selectedAddress == null) {
					selectedAddress = addresses.get(0);
				}
				Utils.showAddressToTextV(selectedAddress, mTextV_address);
				addressId = selectedAddress.getAddressID();
			}
		} else {
			// For non-goods the stock limit is read again here, and remain is only computed when a
			// limit exists.
			totalLimit = dealBean.getTotalLimit();
			if (totalLimit != 0) {
				remain = dealBean.getTotalLimit() - dealBean.getTotalSellCount();
			}
		}

		// 购买量
		mEditT_amount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Edits are ignored while buying is blocked or the field is blank.
				if (canBuy && !s.toString().trim().equals("")) {

					amount = Integer.parseInt(s.toString()); // 用户输入的购买量

					// Until every property row is chosen, the field is disabled and a warning
					// shown, unless isCancle is set, which lets the value written after a
					// withdrawn choice pass through.
					if (propsList != null && propsList.size() == prop_orders.size()) {
						if (canBuy) {
							mEditT_amount.setEnabled(true);
						}
					} else {
						if (!isCancle) {
							mEditT_amount.setEnabled(false);
							showWarning(ctx.getString(R.string.select_type_first));
							return;
						}
					}

					// Postage follows the free-postage count, e.g. with a count of 3, amount 3
					// sets postage to 0 and hides the hint, while amount 2 restores the deal
					// postage.
					if (isGoods && postageFreeNum != 0) {
						if (amount >= postageFreeNum) {
							postage = 0;
							mTextV_nopostage.setVisibility(View.GONE);
							mTextV_nopostage_amount.setVisibility(View.GONE);
						} else {
							postage = dealBean.getPostage();
							mTextV_nopostage.setVisibility(View.VISIBLE);
							mTextV_nopostage_amount.setVisibility(View.VISIBLE);
						}
						mTextV_postage.setText(Utils.getMoneyText(postage));
					}

					/**
					 * 起订量也分2种，一种是有购买量限制，一种是不限， 当没有购买量的限制
					 */
					if (amount < singleLimitAtLeast) { // 少于起订量

						showWarning(ctx.getString(R.string.amount_less_than_singleLimitAtLeast));
						Utils.setEditText(mEditT_amount, singleLimitAtLeast + "");

						setButton(mBtn_add, true);
						setButton(mBtn_sub, false);
						amount = singleLimitAtLeast;

					} else if (amount == singleLimitAtLeast) { // 等于起订量

						setButton(mBtn_add, true);
						setButton(mBtn_sub, false);

						mTextV_total_price.setText(Utils.getMoneyText(dealBean.getPresentPrice() * amount + postage));
						return;

					} else if (amount > singleLimitAtLeast) {
						setButton(mBtn_add, true);
						setButton(mBtn_sub, true);

						// Without a stock limit the cap is trueSingleLimit, e.g. cap 4 and input 6
						// gives a warning, the field set to 4, and add greyed out.
						if (totalLimit == 0) { // 没有库存量的限制
							if (amount <= trueSingleLimit) {
								if (amount == trueSingleLimit) {
									setButton(mBtn_add, false);
									setButton(mBtn_sub, true);

									mTextV_total_price.setText(Utils.getMoneyText(dealBean.getPresentPrice() * amount
											+ postage));
									return;
								}

								setButton(mBtn_add, true);
								setButton(mBtn_sub, true);
								mTextV_total_price.setText(Utils.getMoneyText(dealBean.getPresentPrice() * amount + postage));

							} else { // 大于购买量

								showWarning(ctx.getString(R.string.amount_more_than_singleLimit));
								Utils.setEditText(mEditT_amount, trueSingleLimit + "");

								setButton(mBtn_add, false);
								setButton(mBtn_sub, true);
								amount = trueSingleLimit;
							}

						} else {// 有库存量的限制

							// With a stock limit the smaller of remain and trueSingleLimit is the
							// cap: remain 10 and allowance 4 caps at 4; remain 3 and allowance 4
							// caps at 3 with the out-of-stock warning.
							if (remain > trueSingleLimit) { // 购买量小于库存量
								if (amount <= trueSingleLimit) {
									if (amount == trueSingleLimit) {
										setButton(mBtn_add, false);
										setButton(mBtn_sub, true);

										mTextV_total_price.setText(Utils.getMoneyText(dealBean.getPresentPrice() * amount
												+ postage));
										return;
									}
									setButton(mBtn_add, true);
									setButton(mBtn_sub, true);

									mTextV_total_price.setText(Utils.getMoneyText(dealBean.getPresentPrice() * amount + postage));

								} else { // 输入量大于购买量

									showWarning(ctx.getString(R.string.amount_more_than_singleLimit));
									Utils.setEditText(mEditT_amount, trueSingleLimit + "");

									setButton(mBtn_add, false);
									setButton(mBtn_sub, true);
									amount = trueSingleLimit;
								}
							} else { // 库存量小于等于购买量

								if (amount <= remain) { // 库存量足够

									if (amount == remain) {

										setButton(mBtn_add, false);
										setButton(mBtn_sub, true);

										mTextV_total_price.setText(Utils.getMoneyText(dealBean.getPresentPrice() * amount
												+ postage));
										return;
									}
									setButton(mBtn_add, true);
									setButton(mBtn_sub, true);
									mTextV_total_price.setText(Utils.getMoneyText(dealBean.getPresentPrice() * amount + postage));

								} else { // 库存量不够

									showWarning(ctx.getString(R.string.amount_more_than_totalNum));
									Utils.setEditText(mEditT_amount, remain + "");

									setButton(mBtn_add, false);
									setButton(mBtn_sub, true);
									amount = remain;
								}
							}
						}
					}

					// Reached only after a clamp rewrote the amount, so the total uses the clamped
					// value.
					mTextV_total_price.setText(Utils.getMoneyText(dealBean.getPresentPrice() * amount + postage));

				}
			}
		});
	}

	private void init() {

		// Binds the views and click listeners, then restores the delivery time saved by the last
		// goods order.
		titleBar_back = (ImageButton) findViewById(R.id.titleBar_back);
		titleBar_title = (TextView) findViewById(R.id.titleBar_title);
		titleBar_title.setText(R.string.order_fill_in);
		// reload
		mLoading = (LinearLayout) findViewById(R.id.loadV);
		mLinearL_reload = (LinearLayout) findViewById(R.id.LinearL_reload);
		// The reload panel is the retry target for load errors; getGrouponError turns its clicking
		// off for errors where a retry is not offered.
		mLinearL_reload.setClickable(true);
		mTextV_error = (TextView) findViewById(R.id.TextV_error);
		// activity_order_fill_in
		mTextV_title = (TextView) findViewById(R.id.TextV_title);
		mScrollV_content = (ScrollView) findViewById(R.id.ScrollV_content);
		mLinearL_mulProp = (LinearLayout) findViewById(R.id.LinearL_mulProp);
		mTextV_price = (TextView) findViewById(R.id.TextV_price);
		mBtn_sub = (Button) findViewById(R.id.Btn_sub);
		mBtn_add = (Button) findViewById(R.id.Btn_add);
		mEditT_amount = (EditText) findViewById(R.id.EditT_amount);
		// Quantity entry starts disabled; showGoodsUI or showGPQuanUI enables it once the deal is
		// known.
		mEditT_amount.setEnabled(false);
		mTextV_postage = (TextView) findViewById(R.id.TextV_postage);
		mTextV_nopostage_amount = (TextView) findViewById(R.id.TextV_nopostage_amount);
		mTextV_nopostage = (TextView) findViewById(R.id.TextV_nopostage);
		mLinearL_postage = (RelativeLayout) findViewById(R.id.LinearL_postage);
		mTextV_total_price = (TextView) findViewById(R.id.TextV_total_price);
		mImageV_line_under_postage = (ImageView) findViewById(R.id.ImageV_line_under_postage);
		mTV_address = (TextView) findViewById(R.id.TV_address);
		mLinearL_address = (LinearLayout) findViewById(R.id.LinearL_address_container);
		mTextV_address = (TextView) findViewById(R.id.TextV_address);
		mLinearL_phone = (LinearLayout) findViewById(R.id.LinearL_phone);
		mEditT_phone = (EditText) findViewById(R.id.EditT_phone);
		mLinearL_special_field = (LinearLayout) findViewById(R.id.LinearL_special_field);
		mEditT_special_field = (EditText) findViewById(R.id.EditT_special_field);
		mLinearL_sendTime = (LinearLayout) findViewById(R.id.LinearL_sendTime);
		mRadioG_sendTime = (RadioGroup) findViewById(R.id.RadioG_sendTime);
		mBtn_next = (Button) findViewById(R.id.Btn_next);
		// click
		titleBar_back.setOnClickListener(this);
		mLinearL_reload.setOnClickListener(this);
		mBtn_add.setOnClickListener(this);
		mBtn_sub.setOnClickListener(this);
		mLinearL_address.setOnClickListener(this);
		mBtn_next.setOnClickListener(this);

		// Keeps deliveryType in step with the checked radio button; ids not listed leave it
		// unchanged.
		mRadioG_sendTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.RadioB_anytime:
					deliveryType = "2";
					break;
				case R.id.RadioB_weekend:
					deliveryType = "3";
					break;
				case R.id.RadioB_worktime:
					deliveryType = "1";
					break;

				default:
					break;
				}
			}
		});

		// A saved preference replaces the default "2"; it is written when a goods order moves on
		// to submission.
		if (!"".equals(Config.getStringPreferences(ctx, "deliveryType"))) {
			deliveryType = Config.getStringPreferences(ctx, "deliveryType");
		}
		// Codes 1, 2 and 3 select the group's children at indices 0, 2 and 4. For any other code
		// the throwaway button is the one checked, so the group shows nothing. Checking a group
		// child also runs the listener above, which writes the same code back.
		RadioButton rb = new RadioButton(ctx);
		if ("1".equals(deliveryType)) {
			rb = (RadioButton) mRadioG_sendTime.getChildAt(0);
		} else if ("2".equals(deliveryType)) {
			rb = (RadioButton) mRadioG_sendTime.getChildAt(2);
		} else if ("3".equals(deliveryType)) {
			rb = (RadioButton) mRadioG_sendTime.getChildAt(4);
		}
		rb.setChecked(true);
	}

	/**
	 * 显示实物所有UI
	 */
	private void showGoodsUI(boolean haveMulProp, boolean haveSpecFiled) {
		// With properties the property panel is shown and the amount stays disabled until choices
		// are made; otherwise the amount is enabled only if buying is allowed.
		if (haveMulProp) {// 有多属性
			mLinearL_mulProp.setVisibility(View.VISIBLE);
		} else {
			if (canBuy) {
				mEditT_amount.setEnabled(true);
			}
		}
		if (haveSpecFiled) {
			mLinearL_special_field.setVisibility(View.VISIBLE);
			mEditT_special_field.setVisibility(View.VISIBLE);
		}
		// Goods orders use the address, so the phone row is hidden.
		mLinearL_phone.setVisibility(View.GONE);
	}

	/**
	 * 显示团购券所有UI
	 */
	private void showGPQuanUI(boolean haveSpecFiled, boolean haveMulProp) {
		// Hides postage, address and delivery time, and enables the amount field without checking
		// canBuy; handData disables it again afterwards when there are properties.
		mLinearL_postage.setVisibility(View.GONE);
		mImageV_line_under_postage.setVisibility(View.GONE);
		findViewById(R.id.adress_hint_line).setVisibility(View.GONE);
		mTV_address.setVisibility(View.GONE);
		mLinearL_address.setVisibility(View.GONE);
		mLinearL_sendTime.setVisibility(View.GONE);
		mEditT_amount.setEnabled(true);

		if (haveMulProp) {// 有多属性
			mLinearL_mulProp.setVisibility(View.VISIBLE);
		}
		if (haveSpecFiled) {
			mLinearL_special_field.setVisibility(View.VISIBLE);
		}
	}

	private void getGrouponError(LinearLayout reloadLayout, ScrollView contentView, LinearLayout loadingLayout,
			TextView errorView, String code) {
		// Load failure from a non-zero retCode: the content is hidden, the reload panel is shown
		// but made unclickable with its second child hidden, and the message comes from retCode,
		// which the response callback sets just before posting GET_GROUPON_FAIL.
		getDataOK = false;
		contentView.setVisibility(View.INVISIBLE);
		reloadLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.INVISIBLE);
		reloadLayout.setClickable(false);
		reloadLayout.getChildAt(1).setVisibility(View.INVISIBLE);
		if ("-100040".equals(retCode)) {
			errorView.setText(R.string.groupon_no_exist);
		} else if ("-100104".equals(retCode)) { // 库存量不足
			errorView.setText(R.string.remain_no_enough);
		} else if ("-100105".equals(retCode)) { // 团购已过期
			errorView.setText(R.string.groupon_had_dued);
		} else if ("-100106".equals(retCode)) {
			errorView.setText(R.string.buy_limit);
		} else if ("-100002".equals(retCode)) {
			Utils.showToast(ctx, R.string.login_timeout);
			Config.userExit(ctx);
			Intent logintent = new Intent(ctx, Activity_Login.class);
			startActivity(logintent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else {
			errorView.setText(R.string.connect_service_ex);
		}
	}

	private void showResult() {
		// showResult, showError and showLoading each show one of content, reload panel and loading
		// view; only showResult sets getDataOK, which Next requires.
		getDataOK = true;
		mScrollV_content.setVisibility(View.VISIBLE);
		mLinearL_reload.setVisibility(View.INVISIBLE);
		mLoading.setVisibility(View.INVISIBLE);
	}

	private void showError(int code) {
		getDataOK = false;
		mScrollV_content.setVisibility(View.INVISIBLE);
		mLinearL_reload.setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.INVISIBLE);

		// SERVER_ERROR shows the service message; any other code shows the network message.
		if (code == SERVER_ERROR) {
			mTextV_error.setText(R.string.connect_service_ex);
		} else {
			mTextV_error.setText(R.string.connect_network_ex);
		}
	}

	private void showLoading() {
		getDataOK = false;
		mScrollV_content.setVisibility(View.INVISIBLE);
		mLinearL_reload.setVisibility(View.INVISIBLE);
		mLoading.setVisibility(View.VISIBLE);
	}

	private void setOtherPropBySeleced(ArrayList<String> prop_order, ArrayList<StockItemBean> handItems,
			LinearLayout propLayout) {
		// For every property row not listed in prop_order, greys out values found in none of
		// handItems and re-enables the rest. Each row layout holds its grid at child index 1. E.g.
		// with size "M" chosen, colour values absent from every in-stock "M" item are disabled.
		LinearLayout itemLayout = new LinearLayout(ctx);
		MyGridView gridView = new MyGridView(ctx);
		CheckBox cb;
		for (int i = 0; i < propLayout.getChildCount(); i++) {
			if (!prop_order.contains(String.valueOf(i))) {
				itemLayout = (LinearLayout) propLayout.getChildAt(i);
				gridView = (MyGridView) itemLayout.getChildAt(1);
				cb = new CheckBox(ctx);
				for (int j = 0; j < gridView.getChildCount(); j++) {
					cb = (CheckBox) gridView.getChildAt(j);
					if (!haveProp1(cb.getText().toString().trim(), handItems)) {
						cb.setChecked(false);
						cb.setEnabled(false);
						cb.setTextColor(Color.rgb(198, 198, 198));
						unChecked.add(cb);
					} else {
						// Only unchecked boxes get the normal text colour, so a checked box keeps
						// the colour it already has.
						if (!cb.isChecked()) {
							cb.setTextColor(Color.rgb(102, 102, 102));
						}
						cb.setEnabled(true);
					}
				}
			}
		}
	}

	/**
	 * 实行绑定
	 *
	 * @param propLayout
	 */
	private void setOnlyProp(LinearLayout propLayout) {
		// Single-property deals: values with no in-stock item are disabled. This waits for a
		// layout pass because the grid's checkboxes exist only once the adapter has laid them out;
		// the listener stays attached and reruns on every layout.
		final ArrayList<StockItemBean> items = getSingleProp_haveRemain(allItems);

		LinearLayout itemLayout = (LinearLayout) propLayout.getChildAt(0);
		final MyGridView gridView = (MyGridView) itemLayout.getChildAt(1);

		gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			CheckBox cb;

			@Override
			public void onGlobalLayout() {
				for (int i = 0; i < gridView.getChildCount(); i++) {
					cb = (CheckBox) gridView.getChildAt(i);
					if (!haveProp1(cb.getText().toString().trim(), items)) {
						cb.setChecked(false);
						cb.setEnabled(false);
						cb.setTextColor(Color.rgb(198, 198, 198));
						unChecked.add(cb);
					} else {
						cb.setTextColor(Color.rgb(102, 102, 102));
						cb.setEnabled(true);
					}
				}
			}
		});
	}

	/**
	 * 获取多属性项剩余量不为0的库存对象
	 *
	 * @param allItems
	 * @return
	 */
	private ArrayList<StockItemBean> getSingleProp_haveRemain(ArrayList<StockItemBean> allItems) {
		ArrayList<StockItemBean> temp = new ArrayList<StockItemBean>();
		// A null list gives an empty result; otherwise only items with remaining stock are kept.
		if (allItems == null || allItems.size() < 0) {
			return temp;
		}
		for (StockItemBean bean : allItems) {
			if (bean.getRemainCount() > 0) {
				temp.add(bean);
			}
		}
		return temp;
	}

	/**
	 * 给点了组合按钮后呈现购买量
	 *
	 * @param hm
	 */
	private void setAllProp(LinkedHashMap<String, String> hm) {
		// Once every row is chosen, each row i is rechecked against the choices in all the other
		// rows: getO_P_sub drops row i, so setOtherPropBySeleced updates only row i. E.g. rows
		// colour 0 and size 1: i = 0 keeps {1: size} and refreshes the colour row.
		for (int i = 0; i < hm.size(); i++) {
			LinkedHashMap<String, String> lh = getO_P_sub(hm, i);
			setOtherPropBySeleced(new ArrayList<String>(lh.keySet()), getHandItems(new ArrayList<String>(lh.values()), allItems),
					mLinearL_mulProp);
		}
	}

	/**
	 * 获取剩余量
	 *
	 * @param props
	 * @return
	 */
	private int getRemain(ArrayList<String> props) {
		// With all rows chosen the matching in-stock items are expected to narrow to one stock
		// entry; its remaining count is used, and no match gives 0.
		ArrayList<StockItemBean> temp = getHandItems(props, allItems);
		if (temp != null && temp.size() > 0) {
			return temp.get(0).getRemainCount();
		} else {
			return 0;
		}
	}

	/**
	 * Set true when a choice is withdrawn or replaced, so the watcher skips its "select first"
	 * exit; every assignment in this class sets it true, so once set it stays true.
	 */
	private boolean isCancle = false;

	/**
	 * 得到除了i这个项目的对象
	 *
	 * @param hm
	 * @param i
	 * @return
	 */
	private LinkedHashMap<String, String> getO_P_sub(LinkedHashMap<String, String> hm, int i) {
		// Copies every entry except the i-th, walking prop_orders and hm by the same index j, so
		// both must list the same rows.
		LinkedHashMap<String, String> lhm = new LinkedHashMap<String, String>();
		for (int j = 0; j < hm.size(); j++) {
			if (i != j) {
				lhm.put(prop_orders.get(j), hm.get(prop_orders.get(j)));
			}
		}
		return lhm;
	}

	/**
	 * 重置多属性，以前选过的不可用的属性都可用
	 *
	 * @param propLayout
	 *            多属性布局
	 */
	private void resetMulProp(LinearLayout propLayout) {
		// Re-enables every value in every row with the normal colour; checked state is left as it
		// is.
		LinearLayout itemLayout = new LinearLayout(ctx);
		MyGridView gridView = new MyGridView(ctx);
		CheckBox cb;
		for (int i = 0; i < propLayout.getChildCount(); i++) {
			cb = new CheckBox(ctx);
			itemLayout = (LinearLayout) propLayout.getChildAt(i);
			gridView = (MyGridView) itemLayout.getChildAt(1);
			for (int j = 0; j < gridView.getChildCount(); j++) {
				cb = (CheckBox) gridView.getChildAt(j);
				cb.setEnabled(true);
				cb.setTextColor(Color.rgb(102, 102, 102));
			}
		}
	}

	/**
	 * 刷新购买页的时候，多属性的名称
	 *
	 * @param names
	 *            属性名称列表
	 * @param props
	 *            多属性子属性集合
	 * @param o_p
	 *            属性列表集合
	 * @param propsL
	 *            属性列表集合
	 */
	private void setMulPropForRePay(ArrayList<String> names, ArrayList<String> props, LinkedHashMap<String, String> o_p,
			List<PropertyBean> propsL) {
		// Rebuilds the lists in place, in O_P key order: each key is a row index into propsL,
		// giving that row's name, and the value is the choice. removeAll on a list with itself
		// empties it.
		ArrayList<String> temp = new ArrayList<String>(o_p.keySet());
		names.removeAll(names);
		props.removeAll(props);
		for (int i = 0; i < temp.size(); i++) {
			names.add(propsL.get(Integer.parseInt(temp.get(i))).getItemname());
			props.add(o_p.get(temp.get(i)));
		}
	}

	// ///////////////////////////////////多属性///////////////////////////

	/**
	 * 得到json格式的stockStr
	 *
	 * @param selectedP
	 *            已选属性
	 * @param amont
	 *            购买数量
	 * @return stockStr
	 */
	private String getStockStr(ArrayList<String> selectedP, int amont) {
		// Returns null when the deal has no properties. Otherwise it gives a JSON object mapping
		// the first matching stock id to the quantity, e.g. {"id":2}, written from the amount
		// field. If no item matches, get(0) throws, and the empty catch leaves null.
		String s = null;
		if (haveMulProp) {
			try {
				String stockID = getHandItems(selectedP, allItems).get(0).getStockId();
				Gson gson = new Gson();
				HashMap<String, Integer> hm = new HashMap<String, Integer>();
				hm.put(stockID, amount);
				s = gson.toJson(hm);
			} catch (Exception e) {

			}
		}
		return s;
	}

	/**
	 * 获取需要的库存对象
	 *
	 * @param selectedP
	 *            已选属性
	 * @param items
	 *            全部库存对象
	 * @return
	 */
	private ArrayList<StockItemBean> getHandItems(ArrayList<String> selectedP, ArrayList<StockItemBean> items) {
		// Keeps, in list order, the items that carry every selected value and still have stock.
		ArrayList<StockItemBean> temp = new ArrayList<StockItemBean>();
		for (int i = 0; i < items.size(); i++) {
			if (haveRemain(selectedP, items.get(i))) {
				temp.add(items.get(i));
			}
		}
		return temp;
	}

	/**
	 * 判断是否有库存量
	 *
	 * @param selectedP
	 * @param item
	 * @return
	 */
	private boolean haveRemain(ArrayList<String> selectedP, StockItemBean item) {
		// Counts the selected values found among the item's five property fields; all must match
		// and stock must be above 0. An empty selection matches every in-stock item.
		int matchCount = 0;
		for (String str : selectedP) {
			if (haveProp(str, item)) {
				matchCount++;
			}
		}
		return matchCount == selectedP.size() && item.getRemainCount() > 0;
	}

	/**
	 * 判断此属性在库存量列表中有对应的库存量
	 *
	 * @param prop
	 *            属性值
	 * @param list
	 *            库存量列表
	 * @return 是否在库存列表中
	 */
	private boolean haveProp1(String prop, ArrayList<StockItemBean> list) {
		// True when any item in the list carries the value; a null or empty list gives false.
		if (list == null || list.size() == 0) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			if (haveProp(prop, list.get(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断这个属性能不能选
	 *
	 * @param prop
	 * @param item
	 * @return
	 */
	private boolean haveProp(String prop, StockItemBean item) {
		// Compares the value with the item's five property fields after trimming the fields; only
		// the first comparison also trims the value.
		return prop.trim().equals(item.getProperty1().trim()) || prop.equals(item.getProperty2().trim())
				|| prop.equals(item.getProperty3().trim()) || prop.equals(item.getProperty4().trim())
				|| prop.equals(item.getProperty5().trim());
	}

	/**
	 * 显示多属性的UI
	 */
	private void showMulProp(OrderSubmitRetDataBean retBean) {
		// Builds one row per property name from the response, with the name as title and its
		// "subvalue" list as options. Equal names share one map entry, so the row count is the
		// number of distinct names. Each adapter receives the handler and its row index, which the
		// handler reads back as arg1.
		LinkedHashMap<String, ArrayList<String>> hm = new LinkedHashMap<String, ArrayList<String>>();
		ArrayList<PropertyBean> list = (ArrayList<PropertyBean>) retBean.getProperty();
		for (int i = 0; i < list.size(); i++) {
			hm.put(list.get(i).getItemname(), (ArrayList<String>) list.get(i).getItemvalue().get("subvalue"));
		}
		Set<String> titleSet = new HashSet<String>();
		titleSet = hm.keySet();
		String[] titles = titleSet.toArray(new String[1]);
		View view;
		TextView tv_title;
		MyGridView mGridV_prop;

		if(titles.length != 1){
			for (int i = 0; i < titles.length; i++) {
				view = View.inflate(ctx, R.layout.mulprop_item, null);
				tv_title = (TextView) view.findViewById(R.id.prop_title);
				mGridV_prop = (MyGridView) view.findViewById(R.id.prop_GridV);
				tv_title.setText(titles[i]);
				// getItemMaxLen never returns less than 3, so this is true only when every value
				// has at most 3 characters; those grids get fixed columns from setNumCol.
				if (getItemMaxLen(hm.get(titles[i])) < 4){
					setNumCol(mGridV_prop);
				}
				mGridV_prop.setAdapter(new MulPropGridViewAdapter(ctx, hm.get(titles[i]), mGridV_prop, handler, i,canBuy));
				mLinearL_mulProp.addView(view, i);
			}
		}else{// 只有一个属性
			view = View.inflate(ctx, R.layout.mulprop_item, null);
			tv_title = (TextView) view.findViewById(R.id.prop_title);
			mGridV_prop = (MyGridView) view.findViewById(R.id.prop_GridV);
			tv_title.setText(titles[0]);
			if (getItemMaxLen(hm.get(titles[0])) < 4) {
				setNumCol(mGridV_prop);
			}
			mGridV_prop.setAdapter(new MulPropGridViewAdapter(ctx, hm.get(titles[0]), mGridV_prop, handler, 0,canBuy));
			mLinearL_mulProp.addView(view, 0);
			setOnlyProp(mLinearL_mulProp);
		}
	}

	/**
	 * 获取项目中最大长度
	 *
	 * @param itemList
	 * @return
	 */
	private int getItemMaxLen(ArrayList<String> itemList) {
		// The floor of 3 means short lists and null lists count as narrow.
		int maxLen = 3;
		if (itemList != null) {
			for (String item : itemList) {
				if (item.length() > maxLen) {
					maxLen = item.length();
				}
			}
		}
		return maxLen;
	}

	/**
	 * 设置多属性展示列数
	 * 
	 * @param parent
	 */
	private void setNumCol(GridView parent) {
		if (parent != null) {
			// Column width is the selected-state drawable's width. Columns = floor((first value
			// from Utils.getDisplayMetrics − 2 × outer margin − inner margin) / (item width +
			// inner margin)), e.g. (720 − 40 − 10) / (100 + 10) gives 6.
			Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.prop_selected);
			int itemW = bmp.getWidth();
			int numColumns = (int) Math.floor((Utils.getDisplayMetrics((Activity)ctx)[0]
					- ctx.getResources().getDimension(R.dimen.content_margin_outside) * 2 - ctx
					.getResources().getDimension(R.dimen.content_margin_inside))
					/ (itemW + ctx.getResources().getDimension(R.dimen.content_margin_inside)));
			parent.setNumColumns(numColumns);
			parent.setColumnWidth(itemW);
			parent.setHorizontalSpacing((int) ctx.getResources().getDimension(R.dimen.content_margin_inside));
		}
	}

	@SuppressWarnings("deprecation")
	public void setButton(Button btn, Boolean flag) {
		// Only the two quantity buttons are handled; it sets clickability and the matching
		// drawable, and any other button is ignored.
		if (btn == mBtn_add) {
			if (flag) {
				btn.setClickable(true);
				btn.setBackgroundResource(R.drawable.button_add);
			} else {
				btn.setClickable(false);
				btn.setBackgroundResource(R.drawable.button_add_invalid);
			}
		} else if (btn == mBtn_sub) {
			if (flag) {
				btn.setClickable(true);
				btn.setBackgroundResource(R.drawable.button_sub);
			} else {
				btn.setClickable(false);
				btn.setBackgroundResource(R.drawable.button_sub_invalid);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MULPROP:

				// 有属性有2种，一种是一个，另一种是多个
				if (propsList.size() == 1) {
					if (msg.arg2 == 1) {
						if (prop_orders != null && prop_orders.size() != 0) {
							O_P.clear();
							O_P.put(String.valueOf(msg.arg1), (String) msg.obj);
						} else {
							prop_orders.add(String.valueOf(msg.arg1));
							O_P.put(String.valueOf(msg.arg1), (String) msg.obj);
						}
						remain = getRemain(new ArrayList<String>(O_P.values()));
					} else {
						isCancle = true;
						mEditT_amount.setEnabled(false);
						prop_orders.removeAll(prop_orders);
						O_P.clear();
					}
					Utils.setEditText(mEditT_amount, singleLimitAtLeast + "");
					setButton(mBtn_add, true);
					setButton(mBtn_sub, false);
				} else {
					// Picking a new value in a row that already had one replaces it and resets the
					// quantity to the minimum; a row not chosen before is appended to prop_orders.
					if (msg.arg2 == 1) {// 假如属性被选中
						if (prop_orders.contains(String.valueOf(msg.arg1))) {
							O_P.remove(String.valueOf(msg.arg1));
							isCancle = true;
							Utils.setEditText(mEditT_amount, singleLimitAtLeast + "");
							setButton(mBtn_add, true);
							setButton(mBtn_sub, false);
						} else {
							prop_orders.add(String.valueOf(msg.arg1));
						}
						O_P.put(String.valueOf(msg.arg1), (String) msg.obj);
						// While rows are still open the other rows are narrowed to values still in
						// stock; when the last row is filled, remain comes from the chosen stock
						// item, every row is rechecked, and quantity entry opens.
						if (propsList.size() != O_P.size()) {
							handItems = getHandItems(new ArrayList<String>(O_P.values()), allItems);
							setOtherPropBySeleced(prop_orders, handItems, mLinearL_mulProp);
						} else {
							remain = getRemain(new ArrayList<String>(O_P.values()));
							setAllProp(O_P);
							mEditT_amount.setEnabled(true);
						}

					} else if (msg.arg2 == 0) {
						prop_orders.remove(String.valueOf(msg.arg1));
						O_P.remove(String.valueOf(msg.arg1));
						mEditT_amount.setEnabled(false);
						if (prop_orders.size() > 0) {
							handItems = getHandItems(new ArrayList<String>(O_P.values()), allItems);
							setOtherPropBySeleced(prop_orders, handItems, mLinearL_mulProp);
						} else if (prop_orders.size() == 0) {
							resetMulProp(mLinearL_mulProp);
							handItems.removeAll(handItems);
							prop_orders.removeAll(prop_orders);
							unChecked.removeAll(unChecked);
						}
						if (prop_orders.size() + 1 == propsList.size()) {
							isCancle = true;
							Utils.setEditText(mEditT_amount, singleLimitAtLeast + "");
							setButton(mBtn_add, true);
							setButton(mBtn_sub, false);
						}
					}
				}
				break;

			case NETWORK_ERROR:
				// isFirst turns false on the first successful load, so errors before it show the
				// full error screen and later ones only a warning.
				if (isFirst) {
					showError(1);
				} else {
					showWarning(ctx.getString(R.string.connect_network_ex));
				}
				break;
			case SERVER_ERROR:
				if (isFirst) {
					showError(2);
				} else {
					showWarning(ctx.getString(R.string.connect_service_ex));
				}
				break;
			case RUTURN_DEALS:
				isFirst = false;
				// Content is shown before parsing; a null bean leaves the form visible but
				// unfilled.
				showResult();
				retDataBean = (OrderSubmitRetDataBean) msg.obj;
				if (retDataBean != null) {
					handData(retDataBean);
				}
				break;
			case GET_GROUPON_FAIL:
				getGrouponError(mLinearL_reload, mScrollV_content, mLoading, mTextV_error, retCode);
				break;
			default:
				break;
			}
		}
	};

	// 加操作
	private void addMethod() {
		// A blank field counts as 0. Add greys out at the allowance only when a per-user cap
		// exists (singleLimit non-zero); otherwise the amount goes up by one and free postage is
		// applied once the count is reached. The total is not computed here.
		setButton(mBtn_sub, true);
		if (!mEditT_amount.getText().toString().trim().equals("")) {
			amount = Integer.parseInt(mEditT_amount.getText().toString().trim());
		} else {
			amount = 0;
		}

		if (amount >= trueSingleLimit && singleLimit != 0) {
			setButton(mBtn_add, false);
		} else {
			amount++;
			if (isGoods && postageFreeNum != 0) {
				if (amount >= postageFreeNum) {
					postage = 0;
					mTextV_postage.setText(postage + "");
					mTextV_nopostage.setVisibility(View.GONE);
					mTextV_nopostage_amount.setVisibility(View.GONE);
				}
			}
			Utils.setEditText(mEditT_amount, String.valueOf(amount));
		}
	}

	// 减操作
	private void subMethod() {
		// Decreases only while above the minimum, restoring postage when the amount drops under
		// the free-postage count; at the minimum, sub is greyed out instead.
		setButton(mBtn_add, true);
		if (!mEditT_amount.getText().toString().trim().equals("")) {
			amount = Integer.parseInt(mEditT_amount.getText().toString().trim());
		} else {
			amount = 0;
		}
		if (amount > singleLimitAtLeast) {
			amount--;
			if (isGoods && postageFreeNum != 0) {
				if (amount < postageFreeNum) {
					postage = dealBean.getPostage();
					mTextV_postage.setText(Utils.getMoneyText(postage));
					mTextV_nopostage.setVisibility(View.VISIBLE);
					mTextV_nopostage_amount.setVisibility(View.VISIBLE);
				}
			}
			Utils.setEditText(mEditT_amount, String.valueOf(amount));
		} else {
			setButton(mBtn_sub, false);
		}
	}

	/**
	 * Written by the response callback and read when GET_GROUPON_FAIL is handled.
	 */
	private String retCode;

	/**
	 * Posts client id, version fields, skey, and cdata of the form "grouponId=…&uin=…" passed
	 * through SecurityUtil.encrypt with uin. retCode "0" is success: retData goes through
	 * SecurityUtil.desEncrypt with uin, is parsed, and is posted as RUTURN_DEALS; any other code
	 * posts GET_GROUPON_FAIL.
	 */
	private void getDeal(String grouponId, String uin, String skey, boolean useCache) {
		StringBuffer url = new StringBuffer();
		url.append("https://mapi.shop.example/groupon/");
		url.append("buy");
		HttpHandler http = new DataHttpHandler(ctx, 3, 0, true, useCache, (short) 1);
		http.addPostParamete("clientId", ctx.getString(R.string.app_platform_id));
		http.addPostParamete("clientVer", ctx.getString(R.string.app_version_name));
		http.addPostParamete("version", ctx.getString(R.string.mapi_version));

		StringBuffer cdata = new StringBuffer();
		cdata.append("grouponId=").append(grouponId);
		cdata.append("&uin=").append(uin);

		http.addPostParamete("skey", skey);
		http.addPostParamete("cdata", SecurityUtil.encrypt(uin, cdata.toString(), false));

		http.setRequestUrl(url.toString());
		http.setHttpHandlerListener(new HttpHandlerStateListener() {

			@Override
			public void setHttpResponseState(HttpHandler http, int state) {
			}
		});
		http.setHttpListener(new HttpConnectionListener() {
			@Override
			public void downloadEnd(HttpHandler http, Object data) {

				// An empty reply is a server error when Utils.checkNetwork reports a network and a
				// network error otherwise.
				if (data == null || "".equals(data.toString())) {
					if (Utils.checkNetwork(ctx)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						handler.sendEmptyMessage(NETWORK_ERROR);
					}
				} else {
					try {
						JSONObject jObj = new JSONObject(data.toString());
						retCode = jObj.optString("retCode");
						if (!"0".equals(retCode)) { // 0代表成功
							handler.sendEmptyMessage(GET_GROUPON_FAIL);
						} else {
							if (jObj.has("retData")) {
								String retData_enc = jObj.getString("retData");
								String retData = SecurityUtil.desEncrypt(uin, retData_enc, false);
								OrderSubmitRetDataBean temp = JsonUtils.parseOrderSubmitRetData(retData);
								Message msg = handler.obtainMessage(RUTURN_DEALS, temp);
								handler.sendMessage(msg);
							} else {
								// Success without retData is reported as a network error;
								// unparsable JSON as a server error.
								handler.sendEmptyMessage(NETWORK_ERROR);
							}
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				}
			}
		});
		http.execute();
	}

	@Override
	protected void onResume() {
		// Next is disabled on each accepted click; returning to this screen turns it back on.
		mBtn_next.setEnabled(true);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The address list returns code 99. No selection while addresses exist asks the user to
		// pick one; no addresses asks them to add one; both set addressId to -1. Otherwise the
		// chosen address is shown and used.
		if (99 == resultCode) {
			selectedAddress = (AddressBean) data.getSerializableExtra("addressBean");
			int addressNum = data.getIntExtra("addressNum", 0);
			if (selectedAddress == null && addressNum > 0) {
				mTextV_address.setText(R.string.selecte_address);
				addressId = -1;
			} else if (addressNum == 0) {
				mTextV_address.setText(R.string.add_new_address);
				addressId = -1;
			} else {
				addressId = selectedAddress.getAddressID();
				Utils.showAddressToTextV(selectedAddress, mTextV_address);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the reverse slide animation before the default key handling runs.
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
			AnalyticUtil.onEvent(ctx, "order_form_b", "order_form_b");
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		// Retry shows the loading view and refetches without cache.
		case R.id.LinearL_reload:
			showLoading();
			getDeal(grouponId, uin, skey, false);
			break;
		case R.id.Btn_add:
			// With properties, add and sub only act once every row is chosen.
			if (haveMulProp) {
				if (propsList.size() == prop_orders.size()) {
					addMethod();
				} else {
					showWarning(ctx.getString(R.string.select_type_first));
				}
			} else {
				addMethod();
			}
			break;
		case R.id.Btn_sub:
			if (haveMulProp) {
				if (propsList.size() == prop_orders.size()) {
					subMethod();
				} else {
					showWarning(ctx.getString(R.string.select_type_first));
				}
			} else {
				subMethod();
			}
			break;
		case R.id.LinearL_address_container:
			// 选择收货地址
			Intent getAddIntent = new Intent(ctx,Activity_AddressList.class);
			getAddIntent.putExtra("toAddress", 1);
			getAddIntent.putExtra("addressId", addressId);
			startActivityForResult(getAddIntent, 0);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.Btn_next:
			// getDataOK guards against a click before dealBean exists.
			if (getDataOK) {// 防止未加载完就点击，没有dealBean
				AnalyticUtil.onEvent(ctx, "order_form_next", "order_form_next");
				// Disabled to block repeat clicks; every path that stays on this screen turns it
				// back on, and a successful launch leaves it off until onResume.
				mBtn_next.setEnabled(false);
				String s = mEditT_amount.getText().toString().trim();
				// A blank field, or "0" when the allowance is non-zero, is reset to the minimum
				// with its total, and nothing else happens on this click.
				if ("".equals(s) || ("0".equals(s) && trueSingleLimit != 0)) {
					Utils.setEditText(mEditT_amount, singleLimitAtLeast + "");
					mBtn_next.setEnabled(true);
					amount = singleLimitAtLeast;
					mTextV_total_price.setText(Utils.getMoneyText(dealBean.getPresentPrice() * amount + postage));
				} else {
					// An allowance below the minimum blocks the order with payment_over_max.
					if (trueSingleLimit < singleLimitAtLeast) {
						showWarning(ctx.getString(R.string.payment_over_max));
						mBtn_next.setEnabled(true);
					} else {
						amount = Integer.parseInt(s);
						if (haveMulProp && propsList.size() != O_P.size()) {
							showWarning(ctx.getString(R.string.select_type_first));
							mBtn_next.setEnabled(true);
						} else {
							// Total is price times amount plus current postage, e.g. 1500 × 2 + 0
							// = 3000.
							totalPrice = dealBean.getPresentPrice() * amount + postage;

							// The bundle is created once and reused, so later clicks overwrite the
							// same keys.
							if (orderDataBundle == null) {
								orderDataBundle = new Bundle();
							}

							orderDataBundle.putSerializable("dealBean", dealBean);
							orderDataBundle.putInt("postage", postage);
							orderDataBundle.putBoolean("haveSpecFiled", haveSpecFiled);
							orderDataBundle.putString("specFiled", "");
							orderDataBundle.putBoolean("isGoods", isGoods);
							orderDataBundle.putSerializable("address", selectedAddress);
							orderDataBundle.putString("sendTime", deliveryType);
							orderDataBundle.putInt("amount", amount);
							orderDataBundle.putString("grouponId", grouponId);
							orderDataBundle.putInt("totalPrice", totalPrice);
							orderDataBundle.putString("classId", classId);
							orderDataBundle.putString("grouponNameTip", dealBean.getGrouponNameTip());
							orderDataBundle.putInt("orginalPrice", dealBean.getOriginalPrice());
							orderDataBundle.putInt("presentPrice", dealBean.getPresentPrice());
							orderDataBundle.putBoolean("haveMulProp", haveMulProp);
							// stockStr is built from the chosen values and is null for deals
							// without properties.
							ArrayList<String> temp = new ArrayList<String>(O_P.values());
							orderDataBundle.putString("stockStr", getStockStr(temp, amount));
							if (haveMulProp) {
								setMulPropForRePay(propNames, props, O_P, propsList);
								orderDataBundle.putStringArrayList("propNames", propNames);
								orderDataBundle.putStringArrayList("props", props);
							}

							// Goods orders need a selected address and save the delivery time for
							// next time; other orders need a phone that passes Utils.checkPhone,
							// which is sent as mobile.
							if (isGoods) {
								if (selectedAddress == null) {
									showWarning(ctx.getString(R.string.selecte_address));
									mBtn_next.setEnabled(true);
									return;
								}
								addressId = selectedAddress.getAddressID();
								Config.setPreferences(ctx, "deliveryType", deliveryType);
								Intent nextIntent = new Intent(ctx, Activity_Order_Submit.class);
								nextIntent.putExtra("orderDataBundle", orderDataBundle);
								startActivity(nextIntent);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

							} else {
								if (Utils.checkPhone(ctx, mEditT_phone)) {
									mobile = mEditT_phone.getText().toString().trim();
									orderDataBundle.putString("mobile", mobile);
									Intent nextIntent = new Intent(ctx, Activity_Order_Submit.class);
									nextIntent.putExtra("orderDataBundle", orderDataBundle);
									startActivity(nextIntent);
									overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
								} else {
									mBtn_next.setEnabled(true);
								}
							}
						}
					}
				}
			}

			break;
		default:
			break;
		}
	}
}
