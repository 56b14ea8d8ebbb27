/*
 * Binds a list of order beans to rows of a ListView, pairing each order with the groupon bean
 * found under its groupon id in a shared map. getView inflates or reuses a row, fills the fields
 * common to all orders, then calls initView, which fills the multi-property, cashback and
 * refund-service sections and picks a layout variant from the groupon's resource type. One click
 * listener, attached once per inflated row, reads the order bean stored in the clicked view's tag.
 * It then opens the deal detail or the use screen, or adds or removes that order in tmpListData to
 * expand or collapse its detail section. Screens open only when the context is an
 * Activity_Order_StateOrType_List. tmpListData keeps the expanded state outside the recycled rows,
 * so getView checks it on every bind.
 */
package com.raltelio.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.activity.Activity_DealDetail;
import com.raltelio.activity.Activity_Order_StateOrType_List;
import com.raltelio.activity.Activity_UseImmediate;
import com.raltelio.bean.MyGroup_New_Groupons_Bean;
import com.raltelio.bean.MyGroup_New_Orders_Bean;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderDueListViewAdapter extends BaseAdapter {

	/**
	 * Orders in display order; getCount, getItem and getView index it directly. The adapter keeps
	 * the caller's list by reference, so the caller's changes show after notifyDataSetChanged.
	 */
	private ArrayList<MyGroup_New_Orders_Bean> listData;
	/**
	 * Groupon beans keyed by groupon id. getView and the use-button click call methods on the
	 * looked-up value without a null check, so every order's groupon id needs an entry here.
	 */
	private HashMap<String, MyGroup_New_Groupons_Bean> allGroups;
	private Context context;
	private String TAG = "MyGroupListViewAdapter";
	private ImageLoader imageLoader;
	/**
	 * The constructor overwrites this starting value. The use-button click forwards it as the
	 * "orderType" extra.
	 */
	private int mType = 100; 

	public OrderDueListViewAdapter(Context context, ImageLoader imageLoader,
			ArrayList<MyGroup_New_Orders_Bean> listData,
			HashMap<String, MyGroup_New_Groupons_Bean> allGroups,
			boolean isNewOrder, int type) {
		// Only keeps references. tmpListData starts empty, so every row first shows as collapsed.
		this.context = context;
		this.listData = listData;
		this.mType = type;
		this.allGroups = allGroups;
		this.imageLoader = imageLoader;
		tmpListData = new ArrayList<MyGroup_New_Orders_Bean>();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it does not follow an order if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGroup_New_Orders_Bean newTemp = listData.get(position);
		// The groupon bean supplies the image, title, resource type and refund type used
		// throughout this bind.
		MyGroup_New_Groupons_Bean grouponTemp = allGroups.get(newTemp
				.getGrouponId());
		ViewHolder holder;
		// A row view is inflated only when none is offered for reuse. The holder goes in the
		// view's tag, so later binds skip the findViewById work done in initViewHodler.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.mygroup_order_due_listview_item, null);
			initViewHodler(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The placeholder is reset first so a reused row does not keep the previous order's image
		// while the new one loads. The URL is the groupon image value with "290" appended.
		holder.mImageV_deal.setImageResource(R.drawable.deal_bg_small);
		imageLoader.displayImage(context, grouponTemp.getImg() + "290",
				holder.mImageV_deal);
		// Every clickable view carries the current order as its tag. This is how the single shared
		// listener knows which order a click belongs to, and it must be refreshed on each bind
		// because rows are reused.
		holder.mImageV_deal.setTag(newTemp);
		holder.mTextV_title.setTag(newTemp);
		holder.mTextV_title.setText(grouponTemp.getGrouponNameTip());
		holder.mTextV_amount.setText(newTemp.getCount() + "");
		holder.mTextV_price.setText(Utils.getMoneyText(newTemp.getUnitPrice()));

		// The total-price row starts hidden; setVoucher, called later from initView, shows it only
		// when the order has a nonzero cash coupon discount. The cancel-order row stays hidden for
		// every row.
		holder.TV_total_price.setText(R.string.payment_amount0);
		holder.pay_total_price.setText(Utils.getMoneyText(newTemp.getTotalPrice()));
		holder.total_price_layout.setVisibility(View.GONE);
		holder.cancle_order_layout.setVisibility(View.GONE);
		holder.cancle_order_btn.setTag(newTemp);

		// A fromGP value of 0 shows the fromqq badge; any other value hides it.
		if (newTemp.getFromGP() == 0) {
			holder.mImageV_from.setVisibility(View.VISIBLE);
			holder.mImageV_from.setBackgroundResource(R.drawable.fromqq);
		} else {
			holder.mImageV_from.setVisibility(View.GONE);
		}

		holder.mBtn_action.setTag(newTemp);
		holder.deal_open_btn.setTag(newTemp);
		holder.deal_close_btn.setTag(newTemp);
		// contains relies on the bean's equals. Both branches set all three visibilities because a
		// reused row keeps whatever the previous order left.
		if(tmpListData.contains(newTemp)){
			holder.order_item_deal.setVisibility(View.VISIBLE);
			holder.deal_close_btn.setVisibility(View.VISIBLE);
			holder.deal_open_btn.setVisibility(View.GONE);
		}else{
			holder.order_item_deal.setVisibility(View.GONE);
			holder.deal_close_btn.setVisibility(View.GONE);
			holder.deal_open_btn.setVisibility(View.VISIBLE);
		}

			// Runs after the common fields so that its visibility choices win over the defaults
			// set above.
			initView(holder, mType, newTemp, grouponTemp);				

		// Only the last row shows the refund hint; for example, with 5 orders only position 4
		// shows it.
		if (position == getCount() - 1) {// 显示提示语
			holder.refund_hint_text.setVisibility(View.VISIBLE);
		} else {
			holder.refund_hint_text.setVisibility(View.GONE);
		}

		return convertView;
	}
	/**
	 * Orders whose detail section is expanded. The open click adds the order and the close click
	 * removes the first equal entry. The open button is hidden while expanded, so an order is
	 * normally added once.
	 */
	private ArrayList<MyGroup_New_Orders_Bean> tmpListData;
	/**
	 * Shared by every row; the tag tells which order, and the view id tells which action.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MyGroup_New_Orders_Bean newBean = (MyGroup_New_Orders_Bean) v
					.getTag();
			switch (v.getId()) {
			case R.id.TextV_title:
			case R.id.ImageV_deal:
				toDealDetail(context, newBean.getGrouponId());
				break;
			// Logs an analytics event, then passes the order id, the groupon name, fromGP as a
			// string, a fixed isNew flag and the display type to the use screen.
			case R.id.Btn_action:// 去使用
				AnalyticUtil.onEvent(context, "MDeal_NewOrder_paid_use",
						"MDeal_NewOrder_paid_use");
				Intent intent = new Intent(context,
						Activity_UseImmediate.class);
				intent.putExtra("newOrderId", newBean.getOrderId());
				intent.putExtra("orderName", allGroups.get(
						newBean.getGrouponId()).getGrouponNameTip());
				intent.putExtra("fromGP", String.valueOf(newBean.getFromGP()));
				intent.putExtra("isNew", true);
				intent.putExtra("orderType", mType);
				// With any other context type, the intent is built but nothing is launched.
				if(context instanceof Activity_Order_StateOrType_List){
					((Activity_Order_StateOrType_List) context).toOtherActivity(intent);
				}
				break;
			case R.id.order_item_deal_open_btn:
				tmpListData.add(newBean);
				// notifyDataSetChanged makes getView run again, which reads tmpListData and shows
				// the detail section.
				notifyDataSetChanged();
				break;
			case R.id.order_item_deal_close_btn:
				tmpListData.remove(newBean);
				notifyDataSetChanged();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Sends the groupon id to the deal-detail screen, but only through an
	 * Activity_Order_StateOrType_List context, as with the use button.
	 */
	private void toDealDetail(Context context, String grouponId) {
		Intent intent = new Intent(context, Activity_DealDetail.class);
		intent.putExtra("grouponId", grouponId);
		if(context instanceof Activity_Order_StateOrType_List){
			((Activity_Order_StateOrType_List) context).toOtherActivity(intent);
		}
	}

	/**
	 * Runs once per inflated row. The listeners set here stay valid after reuse because the click
	 * handler reads the order from the tags that getView refreshes.
	 */
	private void initViewHodler(ViewHolder holder, View view) {
		holder.mImageV_deal = (ImageView) view.findViewById(R.id.ImageV_deal);
		//用于标识订单来源
		holder.mImageV_from = (ImageView) view.findViewById(R.id.ImageV_from);
		holder.line_under_address = (ImageView) view.findViewById(R.id.line_under_address);
		holder.mTextV_title = (TextView) view.findViewById(R.id.TextV_title);
		holder.mTextV_amount = (TextView) view.findViewById(R.id.TextV_amount);
		holder.mTextV_price = (TextView) view.findViewById(R.id.TextV_price);
		holder.pay_total_price = (TextView) view.findViewById(R.id.pay_total_price);
		holder.TV_total_price = (TextView) view.findViewById(R.id.TV_total_price);
		holder.total_price_layout = (LinearLayout) view.findViewById(R.id.total_price_layout);
		holder.total_price_text = (TextView) view.findViewById(R.id.total_price_text);
		holder.postage_layout = (LinearLayout) view.findViewById(R.id.postage_layout);
		holder.mTextV_unUsed = (TextView) view.findViewById(R.id.TextV_unused_amount);
		holder.TV_unUsed = (TextView) view.findViewById(R.id.TV_unused);
		holder.mTextV_postage = (TextView) view.findViewById(R.id.TextV_postage);
		holder.TV_postage = (TextView) view.findViewById(R.id.TV_postage);
		holder.mTextV_bought_time = (TextView) view.findViewById(R.id.TextV_bought_time00);
		holder.mTextV_due_date = (TextView) view.findViewById(R.id.TextV_due_date);
		holder.mTextV_address = (TextView) view.findViewById(R.id.TextV_address);
		holder.mTextV_voucher = (TextView) view.findViewById(R.id.TextV_voucher);
		holder.voucherFromName = (TextView)view.findViewById(R.id.voucher_from_name);
		holder.mTextV_phone = (TextView) view.findViewById(R.id.TextV_phone);
		holder.mTextV_payType = (TextView) view.findViewById(R.id.TextV_payType);
		holder.mTextV_exp_state = (TextView) view.findViewById(R.id.TextV_exp_state);
		holder.mBtn_action = (Button) view.findViewById(R.id.Btn_action);
		holder.mLinearL_mulProp = (LinearLayout) view.findViewById(R.id.LinearL_mulProp);
		holder.mLinearL_bought_time = (LinearLayout) view.findViewById(R.id.LinearL_bought_time);
		holder.mLinearL_address = (LinearLayout) view.findViewById(R.id.LinearL_address);
		holder.mLinearL_voucher = (LinearLayout) view.findViewById(R.id.LinearL_voucher);
		holder.mLinearL_phone = (LinearLayout) view.findViewById(R.id.LinearL_phone);
		holder.mLinearL_payType = (LinearLayout) view.findViewById(R.id.LinearL_payType);
		holder.mLinearL_bottom = (LinearLayout) view.findViewById(R.id.LL_bottom);
		holder.mLinearL_exp_state = (LinearLayout) view.findViewById(R.id.LinearL_express_state);
		holder.express_state_text = (TextView) view
		.findViewById(R.id.express_state_text);
		holder.mLinearL_service = (LinearLayout) view.findViewById(R.id.LineaerL_service);
		holder.order_item_deal = (LinearLayout) view.findViewById(R.id.LL_order_info);
		holder.deal_open_btn = view.findViewById(R.id.order_item_deal_open_btn);
		holder.deal_close_btn = view.findViewById(R.id.order_item_deal_close_btn);
		
		//给开关设置监听
		holder.deal_open_btn.setOnClickListener(clickListener);
		holder.deal_close_btn.setOnClickListener(clickListener);		

		holder.cancle_order_layout = (LinearLayout) view.findViewById(R.id.cancle_order_layout);
		holder.cancle_order_btn = (Button) view.findViewById(R.id.cancle_order_btn);
		holder.cancle_order_btn.setOnClickListener(clickListener);

		// 给主图和标题设置监听
		holder.mImageV_deal.setClickable(true);
		holder.mImageV_deal.setOnClickListener(clickListener);
		holder.mTextV_title.setClickable(true);
		holder.mTextV_title.setOnClickListener(clickListener);

		// 给按钮设置监听
		holder.mBtn_action.setOnClickListener(clickListener);
		holder.refund_hint_text = (TextView) view
				.findViewById(R.id.refund_hint_text);
	}

	/**
	 * Fills, in order, the multi-property row, the cashback row and the refund-service row, then
	 * switches on the groupon's resource type. The mType parameter is not read in this body. The
	 * separator line is settled last, from the final visibility of the phone and pay-type rows.
	 */
	private void initView(ViewHolder holder, int mType,
			MyGroup_New_Orders_Bean order, MyGroup_New_Groupons_Bean groupon) {
		//显示多属性
		setMulProp(holder.mLinearL_mulProp, order);
		//显示返现金额
		setVoucher(holder, order);
		//显示服务
		setService(holder.mLinearL_service, groupon);

		// 按照不同Deal类型显示不同的view
		switch (groupon.getResourceType()) {
		// Resource type 3 shows the postage row and the bought time. It hides the address, pay
		// type, bottom bar and shipping status, and makes the action button INVISIBLE, so it keeps
		// its space.
		case 3:
			if (order.getCashCouponDiscount() == 0) {
				holder.mLinearL_voucher.setVisibility(View.GONE);
			} else { // 显示返现金额
				holder.mLinearL_voucher.setVisibility(View.VISIBLE);
				holder.mTextV_voucher.setVisibility(View.VISIBLE);
				holder.mTextV_voucher.setText(Utils
						.getMoneyText(order.getCashCouponDiscount()));
			}

			holder.mTextV_due_date.setVisibility(View.GONE);// 到期时间消失
			// 手机号码栏消失
			holder.mLinearL_phone.setVisibility(View.GONE);

			holder.line_under_address.setVisibility(View.GONE);

			holder.TV_unUsed.setVisibility(View.GONE);
			holder.mTextV_unUsed.setVisibility(View.GONE);
			// 物流费用显示
			holder.postage_layout.setVisibility(View.VISIBLE);
			holder.TV_postage.setVisibility(View.VISIBLE);
			holder.TV_postage.setText(R.string.postage);
			holder.mTextV_postage.setVisibility(View.VISIBLE);
			// A postage of 0 shows a fixed zero label. Any other amount goes through
			// Utils.getMoneyText on its int value.
			if(order.getPostage()==0){
				holder.mTextV_postage.setText("￥ 0");
			}else{
				holder.mTextV_postage.setText("￥ "
						+ Utils.getMoneyText(order.getPostage().intValue()));
			}
			// 显示下单时间
			Utils.setBoughtTime(holder.mTextV_bought_time,
					order.getCreateTime());

			holder.mLinearL_address.setVisibility(View.GONE);// 收货地址消失
			holder.mLinearL_payType.setVisibility(View.GONE);// 付款方式消失
			holder.mLinearL_bottom.setVisibility(View.GONE);// 底部栏消失
			holder.express_state_text.setVisibility(View.GONE);// 运输中等状态消失
			holder.mBtn_action.setVisibility(View.INVISIBLE);// 按钮消失
			break;
		// Every other resource type hides postage, address, shipping status, pay type and due
		// date. It shows the bought time, the bottom bar and the action button.
		default:
			// 物流费用隐藏
			holder.postage_layout.setVisibility(View.GONE);
			holder.mTextV_postage.setVisibility(View.GONE);
			holder.TV_postage.setVisibility(View.GONE);
			// 收货地址消失
			holder.mLinearL_address.setVisibility(View.GONE);
			// 物流状态隐藏
			holder.mLinearL_exp_state.setVisibility(View.GONE);

			// 付款方式消失
			holder.mLinearL_payType.setVisibility(View.GONE);
			holder.TV_unUsed.setVisibility(View.GONE);
			holder.mTextV_unUsed.setVisibility(View.GONE);

			// 到期时间隐藏
			holder.mTextV_due_date.setVisibility(View.GONE);
			// 显示购买时间
			holder.mTextV_bought_time.setVisibility(View.VISIBLE);
			Utils.setBoughtTime(holder.mTextV_bought_time,
					order.getCreateTime());
			holder.mLinearL_phone.setVisibility(View.GONE);

			holder.line_under_address.setVisibility(View.GONE);

			// 有返现-显示，无返现-消失
			holder.mLinearL_voucher.setVisibility(View.VISIBLE);
			if (order.getCashCouponDiscount() == 0) {
				holder.mLinearL_voucher.setVisibility(View.GONE);
			} else { // 显示返现金额
				holder.mLinearL_voucher.setVisibility(View.VISIBLE);
				holder.mTextV_voucher.setVisibility(View.VISIBLE);
				holder.mTextV_voucher.setText(Utils
						.getMoneyText(order.getCashCouponDiscount()));
			}
			// 显示底部栏
			holder.mLinearL_bottom.setVisibility(View.VISIBLE);
			// 显示按钮
			holder.mBtn_action.setVisibility(View.VISIBLE);
			break;
		}
		// Both switch branches hide the phone and pay-type rows, so with the shown code this check
		// always hides the separator line.
		if (holder.mLinearL_phone.getVisibility() == View.VISIBLE
				|| holder.mLinearL_payType.getVisibility() == View.VISIBLE) {
			holder.line_under_address.setVisibility(View.VISIBLE);
		} else {
			holder.line_under_address.setVisibility(View.GONE);
		}
	}

	// 显示返现金额及其来源
	private void setVoucher(ViewHolder holder, MyGroup_New_Orders_Bean order) {
		if (order.getCashCouponDiscount() == 0) {
			holder.mLinearL_voucher.setVisibility(View.GONE);
		} else { // 显示返现金额
			holder.mLinearL_voucher.setVisibility(View.VISIBLE);
			holder.mTextV_voucher.setVisibility(View.VISIBLE);
			holder.mTextV_voucher.setText(Utils
					.getMoneyText(order.getCashCouponDiscount()));
			
			//显示来源：
			String groupon = context.getResources().getString(R.string.groupon);
			String orderFromQtuan = context.getResources().getString(R.string.qqTuan);
			if(order.getFromGP()==0){
				holder.voucherFromName.setText("（" + orderFromQtuan + "）");
			}else{
				holder.voucherFromName.setText("");
			}
			holder.total_price_layout.setVisibility(View.VISIBLE);
			int payNum = order.getTotalPrice()+order.getCashCouponDiscount();
			holder.total_price_text.setText(Utils.getMoneyText(payNum));
			

		}
	}

	/**
	 * Expects the service layout's first child to be an ImageView and its second a TextView.
	 * Refund types 2, 4 and 8 are matched by plain equality, not as bit flags, so a value of 6
	 * falls through to the no-refund icon and text.
	 */
	private void setService(LinearLayout ll_service, MyGroup_New_Groupons_Bean newGrouponTemp) {
		ImageView refund_type_icon = (ImageView) ll_service.getChildAt(0);
		TextView refund_type_name = (TextView) ll_service.getChildAt(1);
		int i = newGrouponTemp.getRefundType();
		if (i == 2) {
			refund_type_icon.setBackgroundResource(R.drawable.due_date_refund);
			refund_type_name.setText(R.string.due_date_refund);
		} else if (i == 4) {
			refund_type_icon.setBackgroundResource(R.drawable.seven_refund);
			refund_type_name.setText(R.string.seven_refund);
		} else if (i == 8) {
			refund_type_icon.setBackgroundResource(R.drawable.no_room_refund);
			refund_type_name.setText(R.string.no_room_refund);
		} else {
			refund_type_icon.setBackgroundResource(R.drawable.no_refund);
			refund_type_name.setText(R.string.no_refund);
		}
	}

	//多属性显示
	private void setMulProp(LinearLayout ll_multi_prop,
			MyGroup_New_Orders_Bean order) {
		// Shown by default, then hidden again when the stock string is null or empty.
		ll_multi_prop.setVisibility(View.VISIBLE);
		String propTitle = order.getStock();
		if (propTitle == null || "".equals(propTitle)) {
			ll_multi_prop.setVisibility(View.GONE);
			return;
		}
		//清空
		ll_multi_prop.removeAllViews();
		
		TextView mTextV_propTitle = new TextView(context);
		// The single title view is 14sp gray text, sized to its content.
		mTextV_propTitle.setLayoutParams(new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		mTextV_propTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mTextV_propTitle.setTextColor(context.getResources().getColor(
				R.color.mygroup_item_gray));
		mTextV_propTitle.setText(propTitle);
		ll_multi_prop.addView(mTextV_propTitle);
	}	

	/**
	 * Caches each row's child views so getView can rebind a reused row without searching the view
	 * tree.
	 */
	class ViewHolder {
		ImageView mImageV_deal;
		TextView mTextV_title;
		TextView mTextV_amount;
		TextView mTextV_price;

		ImageView mImageV_from;// 用来标记该订单是哪个渠道，比如qq团
		TextView total_price_text;

		TextView mTextV_unUsed;
		TextView mTextV_postage;
		TextView TV_postage;
		// 到期时间
		TextView mTextV_due_date;
		TextView mTextV_address;
		ImageView line_under_address;

		//返现金额显示
		TextView mTextV_voucher;
		//返现来源显示
		TextView voucherFromName;

		// 收货手机号
		TextView mTextV_phone;
		// 支付方式
		TextView mTextV_payType;
		// 物流状态
		TextView mTextV_exp_state;
		Button mBtn_action;

		// 多属性、多选项
		LinearLayout mLinearL_mulProp;
		// 下单时间
		LinearLayout mLinearL_bought_time;
		// 收货地址
		LinearLayout mLinearL_address;
		// 现在的名称是：返现金额
		LinearLayout mLinearL_voucher;
		// 收货手机
		LinearLayout mLinearL_phone;
		// 支付方式
		LinearLayout mLinearL_payType;
		// 物流状态,bottom:同时也是底部栏
		LinearLayout mLinearL_exp_state, mLinearL_bottom;

		TextView refund_hint_text;
		// 物流状态:运输中等
		TextView express_state_text;
		//服务
		LinearLayout mLinearL_service;
		TextView TV_unUsed;
		TextView TV_total_price;
		TextView pay_total_price;

		// 物流费用,支付金额
		LinearLayout postage_layout,total_price_layout;

		// 商品下单时间
		TextView mTextV_bought_time;

		/**
		 * The expandable detail section, shown for orders held in tmpListData.
		 */
		LinearLayout order_item_deal;
		View deal_open_btn;
		View deal_close_btn;
		LinearLayout cancle_order_layout;
		Button cancle_order_btn;

	}

}
