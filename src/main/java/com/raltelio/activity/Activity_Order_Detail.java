/*
 * Shows the detail screen for one order whose id, type and title arrive as Intent extras. onCreate
 * binds the views and calls getOrderDetail, which shows the loading panel and posts an encrypted
 * request. The response listener stores retCode and orderBean and sends a message to handler,
 * which switches between the result and error panels and, on success, runs handData to fill the
 * views for the order's resource type. Clicks then reload after an error, open the deal detail
 * from the image or title, or open the use screen when setActionBtn has set use_now.
 */
package com.raltelio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.bean.MyGroup_OrderDetail_Bean;
import com.raltelio.bean.MyGroup_OrderDetail_MercInfo;
import com.raltelio.bean.MyGroup_OrderDetail_Shops;
import com.raltelio.bean.MyGroup_Orders_ExtInfo;
import com.raltelio.data.Config;
import com.raltelio.imgloader.DisplayImageOptions;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.imgloader.ImageLoaderConfiguration;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.JsonUtils;
import com.raltelio.util.SecurityUtil;
import com.raltelio.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class Activity_Order_Detail extends ActivityBased implements View.OnClickListener{
	
	/**
	 * Message codes sent from the response listener to handler; a server-supplied message uses the
	 * separate what value -120000, which cannot clash with these.
	 */
	private static final int GET_ORDER_SUCCESS = 0x01;
	private static final int GET_ORDER_FAIL = 0x02;
	private static final int NETWORK_ERROR = 0x03;
	private static final int SERVER_ERROR = 0x04;
	
	/**
	 * Read once in onCreate from Config and passed to every request, including reloads.
	 */
	private boolean useCache;	//本地缓存
	/**
	 * Written by the response listener before handler is messaged, then read by handleMessage to
	 * choose the error text.
	 */
	private String retCode ;	//返回数据码
	/**
	 * Cleared by showRetCodeError, so once the server has answered with an error code, taps on the
	 * reload area no longer send a request; network and server errors leave it true.
	 */
	private boolean canReLoad = true;
	
	private Context ctx;
	
	private String orderId;  //订单号
	private String orderType;  //订单类型
	private String orderTitle;  //订单标题
	/**
	 * Set only by setActionBtn when the status equals the can_use string; Btn_action clicks start
	 * the use screen only while it is true.
	 */
	private boolean use_now;
	
	private ImageView mImageV_order;    //订单图片
	private LinearLayout mLinearL_due_date;    //过期时间布局
	private TextView mTextV_due_date;    //过期时间
	private ImageView mImageV_shade;   //是否已过期的阴影
	private TextView mTextV_order_title;   //订单标题
	private TextView mTextV_discount;    //折扣
	private TextView mTextV_price;    //原价
	private TextView mTextV_had_and_used;    //已数量/已使用
	
	private RelativeLayout mRelativeL_quan_amount;    //抵用券布局
	private RelativeLayout mRelativeL_postage;    //快递费布局
	private TextView mTextV_postage;    //快递费
	private RelativeLayout mRelativeL_amount;    //数量布局--实物
	private TextView mTextV_amount;    //数量--实物
	private TextView mTextV_total_price;    //总价
	private TextView mTextV_voucher;    //代金券抵用
	private TextView mTextV_phone;    //参团电话
	private TextView mTextV_bought_time_quan;    //购买时间--抵用券时
	private TextView mTextV_address;    //收货地址
	private TextView mTextV_bought_time_good;    //参团时间--实物
	
	private TextView mTextV_send_state;    //发送状态
	
	private ImageView mImageV_service;    //服务
	
	private LinearLayout mLinearL_voucher;    //代金券布局
	private LinearLayout mLinearL_phone;    //参团电话布局
	private LinearLayout mLinearL_service;    //服务布局
	private LinearLayout mLinearL_bought_time_quan;    //购买时间布局--抵用券时
	private LinearLayout mLinearL_seller_intro;    //商户介绍布局
	private LinearLayout mLinearL_kindly_reminder;    //温馨提示布局
	private LinearLayout mLinearL_mulProp;    //多属性布局
	private TextView mTextV_mulProp;    //多属性
	private LinearLayout mLinearL_address;    //收获地址布局
	private LinearLayout mLinearL_bought_time_good;    //参团时间--实物
	private LinearLayout mLinearL_send_state;    //发送状态布局
	private RelativeLayout  mRelativeL_content;
	
	private ImageView line_under_voucher;
	private ImageView line_under_phone;
	private ImageView line_under_bought_time_quan;
	private ImageView mImageV_had_send; //状态是否成功
	
	private LinearLayout mLinearL_bottom;    
	private Button mBtn_action;    //按钮操作

	private LinearLayout mLoadV;
	private LinearLayout mLinearL_reload;	//重新加载
	private TextView mTextV_error;	//提示
	private TextView mTV_reload;	//重新加载按钮
	private ScrollView sv;
	
	/**
	 * Assigned only on the retCode "0" path, before GET_ORDER_SUCCESS is sent, so handData and the
	 * click handlers that read it see the parsed order.
	 */
	private MyGroup_OrderDetail_Bean orderBean;
	
	private ImageLoader imageLoader;
	/**
	 * Default options given to the loader configuration, caching in memory and on disc.
	 */
	private DisplayImageOptions options;	//图片显示方式
	/**
	 * Used for the order image so the stub drawable shows until the download finishes.
	 */
	private DisplayImageOptions option;	//图片显示方式（有默认图）
	private ImageLoaderConfiguration configuration;  //图片信息配置
	
	//titlebar按钮
	private ImageButton titleBar_back;
	private TextView titleBar_title;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the Activity, the
	 * main thread, so view updates in handleMessage run there whatever thread delivers the
	 * response.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case GET_ORDER_SUCCESS:
				showResult();
				handData(orderBean, orderTitle);
				break;
			case GET_ORDER_FAIL:
				showRetCodeError(retCode, "");
				break;
			case SERVER_ERROR:
				showError(SERVER_ERROR);
				break;
			case NETWORK_ERROR:
				showError(NETWORK_ERROR);
				break;
			// Carries the server's retMsg in msg.obj; showRetCodeError shows it because retCode is
			// also "-120000" on this path.
			case -120000:
				showRetCodeError(retCode, (String)msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_order_detail);
		
		ctx = this;
		// The extras may be null when absent; orderType is later used with equals and
		// Integer.parseInt on the action button path, so it needs to be a numeric string.
		orderId = getIntent().getStringExtra("orderId");
		orderType = getIntent().getStringExtra("orderType");
		orderTitle = getIntent().getStringExtra("orderTitle");

		imageLoader = ImageLoader.getInstance();  
    	options = new DisplayImageOptions.Builder()
    	.cacheInMemory()
    	.cacheOnDisc()
    	.build();
    	option = new DisplayImageOptions.Builder()
    	.showStubImage(R.drawable.deal_bg_small)
    	.build();
    	configuration = new ImageLoaderConfiguration.Builder(this)   
        .defaultDisplayImageOptions(options)
        .build();  
    	// The loader is configured before any view is bound so that handData can display the order
    	// image.
    	imageLoader.init(configuration);
		
		useCache = Config.getUseCache(ctx);
		// init must run before getOrderDetail, because showLoading touches mLoadV, sv and the
		// other panels that init looks up.
		init();
		getOrderDetail(useCache, orderId, orderType);
	}
	
	private void init(){
		titleBar_back = (ImageButton) this.findViewById(R.id.titleBar_back);
		titleBar_title = (TextView) this.findViewById(R.id.titleBar_title);
		titleBar_back.setOnClickListener(this);
		titleBar_title.setText(R.string.order_detail);
		
		mTextV_due_date = (TextView) this.findViewById(R.id.TextV_due_date);
		mTextV_order_title = (TextView) this.findViewById(R.id.TextV_order_title);
		mTextV_order_title.setOnClickListener(this);
		mTextV_discount = (TextView) this.findViewById(R.id.TextV_discount);
		mTextV_price = (TextView) this.findViewById(R.id.TextV_price);
		mTextV_had_and_used = (TextView) this.findViewById(R.id.TextV_amount_had_and_used);
		mTextV_postage = (TextView) this.findViewById(R.id.TextV_postage);
		mTextV_amount = (TextView) this.findViewById(R.id.TextV_amount);
		mTextV_total_price = (TextView) this.findViewById(R.id.TextV_total_price);
		mTextV_voucher = (TextView) this.findViewById(R.id.TextV_voucher);
		mTextV_phone = (TextView) this.findViewById(R.id.TextV_phone);
		mTextV_bought_time_quan = (TextView) this.findViewById(R.id.TextV_bought_time_quan);
		mTextV_address = (TextView) this.findViewById(R.id.TextV_address);
		mTextV_bought_time_good = (TextView) this.findViewById(R.id.TextV_bought_time_good);
		mTextV_send_state = (TextView) this.findViewById(R.id.TextV_send_state);
		mTextV_error = (TextView) this.findViewById(R.id.TextV_error);
		mTV_reload = (TextView) this.findViewById(R.id.TV_reload);
		mTextV_mulProp = (TextView) this.findViewById(R.id.TextV_mulProp);
		
		mImageV_order = (ImageView) this.findViewById(R.id.ImageV_order);
		mImageV_order.setOnClickListener(this);
		line_under_voucher = (ImageView) this.findViewById(R.id.line_under_voucher);
		line_under_phone = (ImageView) this.findViewById(R.id.line_under_phone);
		line_under_bought_time_quan = (ImageView) this.findViewById(R.id.line_under_bought_time_quan);
		mImageV_had_send = (ImageView) this.findViewById(R.id.ImageV_had_send);
		mImageV_service = (ImageView) this.findViewById(R.id.ImageV_service);
		mImageV_shade = (ImageView) this.findViewById(R.id.ImageV_shade);
		
		mLinearL_due_date = (LinearLayout) this.findViewById(R.id.LinearL_due_date);
		mLinearL_service = (LinearLayout) this.findViewById(R.id.LinearL_service);
		mLinearL_voucher = (LinearLayout) this.findViewById(R.id.LinearL_voucher);
		mLinearL_phone = (LinearLayout) this.findViewById(R.id.LinearL_phone);
		mLinearL_bought_time_quan = (LinearLayout) this.findViewById(R.id.LinearL_bought_time_quan);
		mLinearL_seller_intro = (LinearLayout) this.findViewById(R.id.LinearL_seller_intro);
		mLinearL_kindly_reminder = (LinearLayout) this.findViewById(R.id.LinearL_kindly_reminder);
		mLinearL_mulProp = (LinearLayout) this.findViewById(R.id.LinearL_prop);
		mLinearL_address = (LinearLayout) this.findViewById(R.id.LinearL_address);
		mLinearL_bought_time_good = (LinearLayout) this.findViewById(R.id.LinearL_bought_time_good);
		mLinearL_send_state = (LinearLayout) this.findViewById(R.id.LinearL_send_state);
		mLinearL_bottom = (LinearLayout) this.findViewById(R.id.LinearL_bottom);
		
		mLoadV = (LinearLayout) this.findViewById(R.id.loadV);
		mLinearL_reload = (LinearLayout) this.findViewById(R.id.LinearL_reload);
		// The reload panel takes clicks as a whole; onClick decides with canReLoad whether a click
		// retries.
		mLinearL_reload.setClickable(true);
		mLinearL_reload.setOnClickListener(this);
		sv = (ScrollView) this.findViewById(R.id.sv);
		
		mRelativeL_quan_amount = (RelativeLayout) this.findViewById(R.id.RelativeL_quan_amount);
		mRelativeL_postage = (RelativeLayout) this.findViewById(R.id.RelativeL_postage);
		mRelativeL_amount = (RelativeLayout) this.findViewById(R.id.RelativeL_amount);
		mBtn_action = (Button) this.findViewById(R.id.Btn_action);
		mBtn_action.setOnClickListener(this);
	}
	
	//显示加载界面
	private void showLoading(){
		// Loading, result and error states each set all four panels, so the last call decides what
		// is on screen.
		mLoadV.setVisibility(View.VISIBLE);
		mLinearL_reload.setVisibility(View.INVISIBLE);
		sv.setVisibility(View.INVISIBLE);
		mLinearL_bottom.setVisibility(View.INVISIBLE);
	}
	
	//显示结果
	private void showResult(){
		mLoadV.setVisibility(View.INVISIBLE);
		mLinearL_reload.setVisibility(View.INVISIBLE);
		sv.setVisibility(View.VISIBLE);
		mLinearL_bottom.setVisibility(View.VISIBLE);
	}
	
	//显示错误提示
	private void showError(int error){
		mLoadV.setVisibility(View.INVISIBLE);
		mLinearL_reload.setVisibility(View.VISIBLE);
		sv.setVisibility(View.INVISIBLE);
		mLinearL_bottom.setVisibility(View.INVISIBLE);
		if(error == NETWORK_ERROR){
			mTextV_error.setText(R.string.connect_network_ex);
		}else{
			mTextV_error.setText(R.string.connect_service_ex);
		}
	}
	
	//后台返回错误
	private void showRetCodeError(String code, String retMsg){
		// Unlike showError, this also hides the reload button text, since canReLoad is now false
		// and a tap would do nothing.
		canReLoad = false;
		mLoadV.setVisibility(View.INVISIBLE);
		mLinearL_reload.setVisibility(View.VISIBLE);
		sv.setVisibility(View.INVISIBLE);
		mTV_reload.setVisibility(View.INVISIBLE);
		mLinearL_bottom.setVisibility(View.INVISIBLE);
		// Known codes map to fixed string resources; "-120000" shows the text the server sent, and
		// any other code falls back to service_busying.
		if("-100001".equals(code)){
			mTextV_error.setText(R.string.parameter_error);
		}else if("-110008".equals(code)){
			mTextV_error.setText(R.string.user_not_qq_login);
		}else if("-110007".equals(code)){
			mTextV_error.setText(R.string.get_qqinfo_fail);
		}else if("-100041".equals(code)){
			mTextV_error.setText(R.string.order_no_exist);
		}else if("-500000".equals(code)){
			mTextV_error.setText(R.string.service_busying);
		}else if("-120000".equals(code)){
			mTextV_error.setText(retMsg);
		}else{
			mTextV_error.setText(R.string.service_busying);
		}
	}
	
	/**
	 * Fills the screen from a parsed order. The shared rows (image, title, prices, phone, voucher)
	 * are filled first, then one of three branches picks rows by getResourceType: 0, 3, or
	 * anything else. Each branch hides the rows it does not use with GONE, or INVISIBLE where the
	 * space is kept.
	 */
	private void handData(MyGroup_OrderDetail_Bean orderBean, String orderTitle){
		//订单图片
		mImageV_order.setImageResource(R.drawable.deal_bg_small);
		// The placeholder set above stays when img53 is null or empty.
		if(orderBean.getImg53() != null && !"".equals(orderBean.getImg53())){
			// A URL ending in a slash gets "290" appended, so "…/img/" loads "…/img/290"; any
			// other URL is used as it is.
			if(orderBean.getImg53().endsWith("/")){
				imageLoader.displayImage(ctx,orderBean.getImg53() + "290" ,mImageV_order,option);
			}else{
				imageLoader.displayImage(ctx,orderBean.getImg53() ,mImageV_order,option);
			}
		}	
		
		//订单标题
		mTextV_order_title.setText(orderTitle);
		//折扣
		mTextV_price.setText(Utils.getMoneyText(orderBean.getUnitPrice().intValue()));
		// Prices and discount come from Number getters reduced with intValue, then formatted by
		// Utils.
		mTextV_discount.setText(Utils.getDiscountText(ctx, orderBean.getDiscount().intValue()));
		//总价
		mTextV_total_price.setText(Utils.getMoneyText(orderBean.getTotalPrice().intValue()));
		//参团电话
		mTextV_phone.setText(orderBean.getMobile());
		
		//是否有代金券支付
		if(orderBean.getCashCouponDiscount().intValue() == 0){
			// A zero coupon discount removes both the voucher row and its divider; otherwise the
			// row keeps its layout visibility and shows the amount.
			mLinearL_voucher.setVisibility(View.GONE);
			line_under_voucher.setVisibility(View.GONE);
		}else{
			mTextV_voucher.setText(Utils.getMoneyText(orderBean.getCashCouponDiscount().intValue()));
		}
		
		// The validTime string is parsed with Long.parseLong, so in this branch it has to hold a
		// decimal number.
		if(orderBean.getResourceType().intValue() == 0){     //抵用券
			//过期时间
			Utils.setDueDate(ctx, mTextV_due_date, mImageV_shade, Long.parseLong(orderBean.getValidTime()));
			//服务
			if(orderBean.getResource().intValue() == 1){
				// The service badge is set only when getResource is 1; otherwise mImageV_service
				// keeps its layout state.
				setService(mImageV_service, orderBean.getRefundType());
			}
			//已使用
			mTextV_had_and_used.setText(orderBean.getCount() + "/" + orderBean.getUsedCount());
			//快递费
			mRelativeL_postage.setVisibility(View.GONE);
			//总数量
			mRelativeL_amount.setVisibility(View.GONE);
			//购买时间
			if(orderBean.getResource().intValue() == 1){
				Utils.setBoughtTime(mTextV_bought_time_quan, orderBean.getCreateTime());
			}else{
				mLinearL_bought_time_quan.setVisibility(View.GONE);
				line_under_bought_time_quan.setVisibility(View.GONE);
			}
			setSellerIntro(mLinearL_seller_intro, orderBean.getMercInfo());
			setKindlyTip(mLinearL_kindly_reminder, orderBean);
			mLinearL_mulProp.setVisibility(View.GONE);
			mLinearL_address.setVisibility(View.GONE);
			mLinearL_bought_time_good.setVisibility(View.GONE);
			mLinearL_send_state.setVisibility(View.GONE);
			// Only this branch and the last one call setActionBtn; the type-3 branch hides the
			// bottom bar, so use_now stays false there.
			setActionBtn(mBtn_action, orderBean.getStatus(),ctx);
		}else if(orderBean.getResourceType().intValue() == 3){    //实物
			// INVISIBLE rather than GONE keeps the space of the due-date row and shade in the
			// layout.
			mLinearL_due_date.setVisibility(View.INVISIBLE);
			mImageV_shade.setVisibility(View.INVISIBLE);
			mLinearL_service.setVisibility(View.VISIBLE);
			//抵用券
			mRelativeL_quan_amount.setVisibility(View.GONE);
			//快递费
			mTextV_postage.setText(Utils.getMoneyText(orderBean.getPostage().intValue()));
			//总数量
			mTextV_amount.setText((orderBean.getCount()) + "");
			//购买时间
			mLinearL_bought_time_quan.setVisibility(View.GONE);
			line_under_bought_time_quan.setVisibility(View.GONE);
			mLinearL_seller_intro.setVisibility(View.GONE);
			mLinearL_kindly_reminder.setVisibility(View.GONE);
			// The address row joins address, a line break, then name and phone separated by two
			// spaces; with no ext info the whole row is hidden.
			MyGroup_Orders_ExtInfo extTemp = orderBean.getExtInfo();
			if(extTemp != null){
				mTextV_address.setText(extTemp.getAddress() + "\n" + extTemp.getName() + "  " +extTemp.getPhone());
			}else{
				mLinearL_address.setVisibility(View.GONE);
			}
			setMulProp(mLinearL_mulProp, orderBean.getStock());
			
			if(orderBean.getResource().intValue() == 1){
				Utils.setBoughtTime(mTextV_bought_time_good, orderBean.getCreateTime());
			}else{
				mLinearL_bought_time_good.setVisibility(View.GONE);
			}
			
			//发送状态
			setSendState(ctx,mLinearL_send_state, mImageV_had_send, mTextV_send_state, orderBean.getStatus());
			// Hides the bar that holds the action button for this type.
			mLinearL_bottom.setVisibility(View.GONE);
		}else{
			//过期时间
			mLinearL_due_date.setVisibility(View.INVISIBLE);
			// Like the type-0 branch but without a due date, with the count shown and with postage
			// hidden.
			mLinearL_service.setVisibility(View.VISIBLE);
			//抵用券
			mRelativeL_quan_amount.setVisibility(View.GONE);
			//总数量
			mTextV_amount.setText((orderBean.getCount() ) + "");
			//快递费
			mRelativeL_postage.setVisibility(View.GONE);
			//购买时间
			if(orderBean.getResource().intValue() == 1){
				Utils.setBoughtTime(mTextV_bought_time_quan, orderBean.getCreateTime());
			}else{
				mLinearL_bought_time_quan.setVisibility(View.GONE);
				line_under_bought_time_quan.setVisibility(View.GONE);
			}
			setSellerIntro(mLinearL_seller_intro, orderBean.getMercInfo());
			setKindlyTip(mLinearL_kindly_reminder, orderBean);
			mLinearL_mulProp.setVisibility(View.GONE);
			mLinearL_address.setVisibility(View.GONE);
			mLinearL_bought_time_good.setVisibility(View.GONE);
			mLinearL_send_state.setVisibility(View.GONE);
			setActionBtn(mBtn_action, orderBean.getStatus(),ctx);
		}
	}
	
	/**
	 * Shows the raw status text by default; only a status equal to the can_use string turns it
	 * into the active use_now button, and any other status leaves the text with a gray,
	 * unclickable look.
	 */
	private void setActionBtn(Button btn,String state, Context ctx){
		btn.setText(state);
		if(state.equals(ctx.getResources().getString(R.string.can_use))){
			use_now = true;
			btn.setText(R.string.use_now);
			btn.setClickable(true);
		}else{
			btn.setClickable(false);
			btn.setTextColor(Color.rgb(89, 89, 89));
			btn.setBackgroundResource(R.drawable.order_detail_unpress);
		}
	}
	
	/**
	 * Chooses the send-state row by comparing the status with string resources: empty or null, or
	 * equal to had_dued_date, hides the row; no_send shows the text without the icon; had_send or
	 * had_got show text and icon; any other status shows the text only.
	 */
	private void setSendState(Context ctx, LinearLayout ll_send_state, ImageView iv, TextView tv, String state){
		if(state == null || "".equals(state)){
			ll_send_state.setVisibility(View.INVISIBLE);
		}else{
			if(state.equals(ctx.getResources().getString(R.string.no_send))){
				tv.setText(state);
				iv.setVisibility(View.INVISIBLE);
			}else if(state.equals(ctx.getResources().getString(R.string.had_dued_date))){
				ll_send_state.setVisibility(View.INVISIBLE);
			}else{
				tv.setText(state);
				if(state.equals(ctx.getResources().getString(R.string.had_send)) || 
						state.equals(ctx.getResources().getString(R.string.had_got))){
					iv.setVisibility(View.VISIBLE);
				}else{									
					iv.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * An empty or null stock string hides the property row; otherwise the string is shown as it
	 * is.
	 */
	private void setMulProp(LinearLayout ll, String stock){
		if(stock == null || "".equals(stock)){
			ll.setVisibility(View.GONE);
		}else{
			mTextV_mulProp.setText(stock);
		}
	}
	
	/**
	 * Inserts text views into the layout's existing children: the merchant name at index 1, after
	 * the first child, then each shop at i + 2. With two shops, they go to indices 2 and 3, below
	 * the name and in list order. A null merchant hides the whole section.
	 */
	private void setSellerIntro(LinearLayout ll, MyGroup_OrderDetail_MercInfo seller){
		if(seller == null){
			ll.setVisibility(View.GONE);
		}else{
			TextView tv0 = new TextView(ctx);
			tv0.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
			tv0.setText(seller.getMercName());
			tv0.setTextColor(ctx.getResources().getColor(R.color.order_black));
			tv0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
			ll.addView(tv0, 1);
			ArrayList<MyGroup_OrderDetail_Shops> shops = seller.getShops();
			if(shops != null && shops.size() > 0){
				for(int i=0; i<shops.size(); i++){
					TextView tv1 = new TextView(ctx);
					tv1.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
					// Each shop shows name, address and phone on separate lines; a null metro or
					// bus part adds an empty string.
					tv1.setText(shops.get(i).getName() + "\n" + shops.get(i).getAddr() + "\n" + shops.get(i).getTel() + "\n" +
							((shops.get(i).getMetro() == null) ? "" : shops.get(i).getMetro()) + 
							((shops.get(i).getBus() == null) ? "" : shops.get(i).getBus()) );
					tv1.setTextColor(ctx.getResources().getColor(R.color.order_submit_gray));
					tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
					ll.addView(tv1, i + 2);
				}
			}
		}
	}
	
	/**
	 * Empty or null tips hide the section; otherwise the tips are parsed as HTML and inserted at
	 * index 1 of the layout.
	 */
	private void setKindlyTip(LinearLayout ll, MyGroup_OrderDetail_Bean orderBean){
		if(orderBean.getSpeTips() == null || "".equals(orderBean.getSpeTips())){
			ll.setVisibility(View.GONE);
		}else{
			TextView tv0 = new TextView(ctx);
			tv0.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
			tv0.setText(Html.fromHtml(orderBean.getSpeTips()));
			tv0.setTextColor(ctx.getResources().getColor(R.color.order_submit_gray));
			tv0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
			ll.addView(tv0, 1);
		}
	}
	
	/**
	 * Values 2, 4 and 8 each pick their own badge drawable, and every other value falls back to
	 * no_refund; the badge is made visible in all cases.
	 */
	private void setService(ImageView iv, int i){
		iv.setVisibility(View.VISIBLE);
		if(i == 2){
			iv.setBackgroundResource(R.drawable.due_date_refund);
		}else if(i == 0x04){
			iv.setBackgroundResource(R.drawable.seven_refund);
		}else if(i == 0x08){
			iv.setBackgroundResource(R.drawable.no_room_refund);
		}else {
			iv.setBackgroundResource(R.drawable.no_refund);
		}
	}
	
	//获取订单详情
	private void getOrderDetail(boolean useCache, String orderId, String orderType){
		// Switches to the loading panel first, so a reload from the error panel hides the error
		// until the response arrives.
		showLoading();
		
		StringBuffer url = new StringBuffer();
		url.append("https://api.deals.example/");
		url.append("orderhistory/detail");
		
		HttpHandler http = new DataHttpHandler(ctx, 3, 0, true, useCache);
		http.addPostParamete("clientId", getString(R.string.app_platform_id));
		http.addPostParamete("clientVer", getString(R.string.app_version_name));
		http.addPostParamete("version", getString(R.string.mapi_version));
		
		// Builds the plain query, e.g. orderId "12", type "2" and uin "34" give
		// "orderId=12&type=2&uin=34". It is sent only in encrypted form as cdata, with the stored
		// uin passed to SecurityUtil.encrypt.
		StringBuffer cdata = new StringBuffer();
		cdata.append("orderId=").append(orderId);
		cdata.append("&type=").append(orderType);
		cdata.append("&uin=").append(Config.getStringPreferences(ctx, "uin"));
		http.addPostParamete("skey", Config.getStringPreferences(ctx, "skey"));
		http.addPostParamete("cdata", SecurityUtil.encrypt(Config.getStringPreferences(ctx, "uin"), cdata.toString(), false));
		
		http.setRequestUrl(url.toString());		
		
		http.setHttpListener(new HttpConnectionListener() {
			
			@Override
			public void downloadEnd(HttpHandler http, Object data) {
				// With no data, the network check decides the message: a working network means the
				// server failed, otherwise the network is reported.
				if(data == null){
					
					if(Utils.checkNetwork(ctx)){
						handler.sendEmptyMessage(SERVER_ERROR);
					}else{
						handler.sendEmptyMessage(NETWORK_ERROR);
					}
				}else{
					JSONObject jObj0;
					try {
						jObj0 = new JSONObject(data.toString());
						// getString throws JSONException when a key is missing, so a missing
						// retCode, retData or retMsg goes to the SERVER_ERROR branch below.
						retCode = jObj0.getString("retCode");
						if("0".equals(retCode)){
							String retData_enc = jObj0.getString("retData");
							// The response body is decrypted with the same uin that encrypted the
							// request.
							String retData = SecurityUtil.desEncrypt(Config.getStringPreferences(ctx, "uin"), retData_enc, false);
							
							// orderBean is set before the message is sent, so handleMessage finds
							// it when it runs handData.
							orderBean = JsonUtils.parseOrderDetailBean(retData);
							handler.sendEmptyMessage(GET_ORDER_SUCCESS);
						}else if("-120000".equals(retCode)){
							Message msg = handler.obtainMessage();
							msg.what = -120000;
							msg.obj = jObj0.getString("retMsg");
							handler.sendMessage(msg);
						}else{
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
	 * The deal id depends on getResource: 1 sends grouponId, any other value sends orgDealId, both
	 * under the same grouponId extra. It reads the orderBean set by a successful load.
	 */
	private void toDealDetail(Context ctx,Class clazz,MyGroup_OrderDetail_Bean orderBean){
		Intent dealDetailIntent = new Intent(ctx,clazz);
		if(orderBean.getResource().intValue() == 1){
			dealDetailIntent.putExtra("grouponId", orderBean.getGrouponId());
		}else{
			dealDetailIntent.putExtra("grouponId", orderBean.getOrgDealId());
		}
		startActivity(dealDetailIntent);
		this.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Uses the same exit animation as titleBar_back.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBar_back :
			this.finish();
			this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			break;
		case R.id.LinearL_reload :
			// After showRetCodeError the reload panel stays visible but taps do nothing.
			if(canReLoad){
				getOrderDetail(useCache, orderId, orderType);
			}
			break;
		case R.id.ImageV_order :
			toDealDetail(ctx,Activity_DealDetail.class,orderBean);
			break;
		case R.id.TextV_order_title :
			toDealDetail(ctx,Activity_DealDetail.class,orderBean);
			break;
		case R.id.Btn_action:
		
			if(use_now){
				// The analytics event depends on orderType: "1" and "4" log one event, "2" logs
				// another, and other types log nothing but still open the use screen.
				if(orderType.equals("1") || orderType.equals("4")){
					AnalyticUtil.onEvent(ctx, "MDeal_OldOrder_G_use", "MDeal_OldOrder_G_use");
				}else if(orderType.equals("2")){
					AnalyticUtil.onEvent(ctx, "MDeal_OldOrder_QQ_use", "MDeal_OldOrder_QQ_use");
				}
				Intent intent = new Intent(ctx,Activity_UseImmediate.class);
				// The use screen gets the whole parsed order, the title from the starting Intent,
				// and the order type as an int.
				intent.putExtra("orderDetailBean", orderBean);
				intent.putExtra("orderName", orderTitle);
				intent.putExtra("orderType", Integer.parseInt(orderType));
				intent.putExtra("isNew",false);
				startActivity(intent);
				this.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			}
			break;
		default :
			break;
		}
	}
}
