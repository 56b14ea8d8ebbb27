/*
 * Fills list rows for refunded orders, looking up each order's groupon bean in the shared map by
 * groupon id to get its image, title, resource type and refund type. getView inflates a row or
 * reuses one, and caches its widgets once in a ViewHolder through initViewHodler. It then fills
 * the common fields and hands off to initView, which runs setMulProp, setVoucher and setService
 * and then applies a layout chosen by resource type. A single click listener serves every
 * clickable widget and reads the order bean stored as each widget's tag. Expanded rows are kept in
 * tmpListData, which getView checks on every bind, so an expanded row stays expanded when its view
 * is recycled.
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

public class OrderRefundedListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MyGroup_New_Orders_Bean> listData;
	/**
	 * Keyed by groupon id; getView and the Btn_action click call methods on the looked-up value
	 * without a null check, so every listed order's groupon id must have an entry here.
	 */
	private HashMap<String,MyGroup_New_Groupons_Bean> allGroups;
	private String TAG = "OrderRefundedListViewAdapter";
	/**
	 * Sent as the "orderType" extra when the use screen is opened, and passed into initView.
	 */
	private int mType = 100;
	private ImageLoader imageLoader;
	/**
	 * Orders whose detail section is currently expanded; getView tests membership with contains,
	 * so matching depends on the bean's equals.
	 */
	private ArrayList<MyGroup_New_Orders_Bean> tmpListData;
	
	/**
	 * Keeps the caller's list and map references as they are, so changes the caller makes to them
	 * show up after notifyDataSetChanged.
	 */
	public OrderRefundedListViewAdapter(Context c, ImageLoader imageLoader, ArrayList<MyGroup_New_Orders_Bean> list, HashMap<String,MyGroup_New_Groupons_Bean> allgroup,
			boolean isNew, int type) {
		context = c;
		listData = list;
		mType = type;
		allGroups = allgroup;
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
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGroup_New_Orders_Bean newTemp = listData.get(position);
		// The lookup must find an entry, or the displayImage call below throws on a null bean.
		MyGroup_New_Groupons_Bean grouponTemp = allGroups.get(newTemp.getGrouponId());
		ViewHolder viewHolder;
		// A null convertView means a fresh row: inflate it, wire its widgets and listeners once,
		// and store the holder as the row's tag for later reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.mygroup_order_staypay_listview_item, null);
			initViewHodler(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Reset to the placeholder first, so a recycled row starts from the default picture rather
		// than the one of the order it showed before.
		viewHolder.mImageV_deal.setImageResource(R.drawable.deal_bg_small);
		// "290" is always appended to the groupon image address; the old-orders adapter appends it
		// only when the address ends with "/".
		imageLoader.displayImage(context, grouponTemp.getImg() + "290", viewHolder.mImageV_deal);
		// Tagging widgets with the current bean on every bind lets the shared listener act on the
		// right order even after the row is recycled.
		viewHolder.mImageV_deal.setTag(newTemp);
		viewHolder.mTextV_title.setTag(newTemp);
		viewHolder.mTextV_title.setText(grouponTemp.getGrouponNameTip());
		viewHolder.mTextV_amount.setText(newTemp.getCount() + "");
		viewHolder.mTextV_price.setText(Utils.getMoneyText(newTemp.getUnitPrice()));
		viewHolder.TV_total_price.setText(R.string.payment_amount0);
		viewHolder.pay_total_price.setText(Utils.getMoneyText(newTemp.getRefundPrice()));
		// Hidden by default; setVoucher shows it again when the order has a coupon discount.
		viewHolder.total_price_layout.setVisibility(View.GONE);
		//已退款订单不显示取消订单按钮
		viewHolder.cancle_order_layout.setVisibility(View.GONE);
		viewHolder.cancle_order_btn.setTag(newTemp);
		// A fromGP of 0 shows the source badge; any other value hides it.
		if(newTemp.getFromGP()==0){
			viewHolder.mImageV_from.setVisibility(View.VISIBLE);
			viewHolder.mImageV_from.setBackgroundResource(R.drawable.fromqq);
		}else{
			viewHolder.mImageV_from.setVisibility(View.GONE);
		}	

		viewHolder.mBtn_action.setTag(newTemp);
		viewHolder.deal_open_btn.setTag(newTemp);
		viewHolder.deal_close_btn.setTag(newTemp);
		// Open and close buttons swap visibility, so only one is tappable at a time; this keeps
		// each order in tmpListData at most once.
		if(tmpListData.contains(newTemp)){
			viewHolder.order_item_deal.setVisibility(View.VISIBLE);
			viewHolder.deal_close_btn.setVisibility(View.VISIBLE);
			viewHolder.deal_open_btn.setVisibility(View.GONE);
		}else{
			viewHolder.order_item_deal.setVisibility(View.GONE);
			viewHolder.deal_close_btn.setVisibility(View.GONE);
			viewHolder.deal_open_btn.setVisibility(View.VISIBLE);
		}
		
		// 按资源类型初始化各项显示
		initView(viewHolder, mType, newTemp, grouponTemp);

		return convertView;
	}

	/**
	 * One listener instance is shared by all rows; it tells widgets apart by view id and orders
	 * apart by tag.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Every widget registered with this listener gets an order bean as its tag in getView,
			// so this cast holds.
			MyGroup_New_Orders_Bean newBean = (MyGroup_New_Orders_Bean) v.getTag();
			switch (v.getId()) {
			case R.id.TextV_title:
			case R.id.ImageV_deal: // 点击图片和title跳到详情页
				toDealDetail(context, newBean.getGrouponId());
				break;
			case R.id.Btn_action: // 跳到使用界面
				AnalyticUtil.onEvent(context, "MDeal_NewOrder_paid_use", "MDeal_NewOrder_paid_use");
				Intent intent = new Intent(context, Activity_UseImmediate.class);
				intent.putExtra("newOrderId", newBean.getOrderId());
				intent.putExtra("orderName", allGroups.get(newBean.getGrouponId()).getGrouponNameTip());
				intent.putExtra("fromGP", newBean.getFromGP()+"");
				intent.putExtra("isNew", true);
				intent.putExtra("orderType", mType);
				// The intent is started only when the context is the order list activity; from any
				// other context the click has no effect.
				if(context instanceof Activity_Order_StateOrType_List){
					((Activity_Order_StateOrType_List) context).toOtherActivity(intent);
				}
				break;
			case R.id.order_item_deal_open_btn:
				//展开订单信息
				tmpListData.add(newBean);
				notifyDataSetChanged();
				break;
			case R.id.order_item_deal_close_btn:
				//收起订单信息
				tmpListData.remove(newBean);
				notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Like the use-screen case, this only navigates when the context is the order list activity.
	 */
	private void toDealDetail(Context ctx, String grouponId) {
		Intent intent = new Intent(ctx, Activity_DealDetail.class);
		intent.putExtra("grouponId", grouponId);
		if(ctx instanceof Activity_Order_StateOrType_List){
			((Activity_Order_StateOrType_List) ctx).toOtherActivity(intent);
		}
	}


	/*
	 * 初始化ViewHodler
	 */
	private void initViewHodler(ViewHolder holder, View convertView) {
		// Runs once per inflated row, so listeners are attached here rather than on every bind.
		holder.mImageV_deal = (ImageView) convertView.findViewById(R.id.ImageV_deal);
		holder.mImageV_from = (ImageView) convertView.findViewById(R.id.ImageV_from);

		holder.line_under_address = (ImageView) convertView.findViewById(R.id.line_under_address);
		holder.mTextV_title = (TextView) convertView.findViewById(R.id.TextV_title);
		holder.mTextV_amount = (TextView) convertView.findViewById(R.id.TextV_amount);
		holder.mTextV_price = (TextView) convertView.findViewById(R.id.TextV_price);
		holder.pay_total_price = (TextView) convertView.findViewById(R.id.pay_total_price);
		holder.TV_total_price = (TextView) convertView.findViewById(R.id.TV_total_price);
		holder.total_price_layout = (LinearLayout) convertView.findViewById(R.id.total_price_layout);
		holder.total_price_text = (TextView) convertView.findViewById(R.id.total_price_text);
		holder.postage_layout = (LinearLayout) convertView.findViewById(R.id.postage_layout);
		holder.mTextV_unUsed = (TextView) convertView.findViewById(R.id.TextV_unused_amount);
		holder.TV_unUsed = (TextView) convertView.findViewById(R.id.TV_unused);
		holder.mTextV_postage = (TextView) convertView.findViewById(R.id.TextV_postage);
		holder.TV_postage = (TextView) convertView.findViewById(R.id.TV_postage);
		holder.mTextV_bought_time = (TextView) convertView.findViewById(R.id.TextV_bought_time00);
		holder.mTextV_due_date = (TextView) convertView.findViewById(R.id.TextV_due_date);
		holder.mTextV_address = (TextView) convertView.findViewById(R.id.TextV_address);
		holder.mTextV_voucher = (TextView) convertView.findViewById(R.id.TextV_voucher);
		holder.voucherFromName = (TextView) convertView.findViewById(R.id.voucher_from_name);
		holder.mTextV_phone = (TextView) convertView.findViewById(R.id.TextV_phone);
		holder.mTextV_payType = (TextView) convertView.findViewById(R.id.TextV_payType);
		holder.mTextV_exp_state = (TextView) convertView.findViewById(R.id.TextV_exp_state);

		holder.mBtn_action = (Button) convertView.findViewById(R.id.Btn_action);

		holder.mLinearL_mulProp = (LinearLayout) convertView.findViewById(R.id.LinearL_mulProp);
		holder.mLinearL_bought_time = (LinearLayout) convertView.findViewById(R.id.LinearL_bought_time);
		holder.mLinearL_address = (LinearLayout) convertView.findViewById(R.id.LinearL_address);
		holder.mLinearL_voucher = (LinearLayout) convertView.findViewById(R.id.LinearL_voucher);
		holder.mLinearL_phone = (LinearLayout) convertView.findViewById(R.id.LinearL_phone);
		holder.mLinearL_payType = (LinearLayout) convertView.findViewById(R.id.LinearL_payType);

		holder.mLinearL_bottom = (LinearLayout) convertView.findViewById(R.id.LL_bottom);
		holder.mLinearL_exp_state = (LinearLayout) convertView.findViewById(R.id.LinearL_express_state);
		holder.express_state_text = (TextView) convertView.findViewById(R.id.express_state_text);
		holder.mLinearL_service = (LinearLayout) convertView.findViewById(R.id.LineaerL_service);
		
		holder.order_item_deal = (LinearLayout) convertView.findViewById(R.id.LL_order_info);
		// Kept as plain View because only visibility, tag and click handling are needed.
		holder.deal_open_btn = convertView.findViewById(R.id.order_item_deal_open_btn);
		holder.deal_close_btn = convertView.findViewById(R.id.order_item_deal_close_btn);
		holder.deal_open_btn.setOnClickListener(clickListener);
		holder.deal_close_btn.setOnClickListener(clickListener);
		holder.cancle_order_layout = (LinearLayout) convertView.findViewById(R.id.cancle_order_layout);
		holder.cancle_order_btn = (Button) convertView.findViewById(R.id.cancle_order_btn);
		// 设置cancle_order_btn的点击事件
		holder.cancle_order_btn.setOnClickListener(clickListener);
		

		// 设置点击事件
		holder.mImageV_deal.setClickable(true);
		holder.mImageV_deal.setOnClickListener(clickListener);
		holder.mTextV_title.setClickable(true);
		holder.mTextV_title.setOnClickListener(clickListener);

		holder.mBtn_action.setOnClickListener(clickListener);

	}

	/*
	 * 初始化view
	 */
	private void initView(ViewHolder holder, int type, MyGroup_New_Orders_Bean neworder, MyGroup_New_Groupons_Bean groupon) {
		// 设置mulProp显示
		setMulProp(holder.mLinearL_mulProp, neworder);
		// 设置代金券显示，同时设置共付显示
		setVoucher(holder, neworder);
		// 设置中间的服务
		setService(holder.mLinearL_service, groupon);

		// Resource type 3 gets postage and shipping address rows; every other value takes the
		// default branch.
		switch (groupon.getResourceType()) {
		case 3:
			// 商品类型：显示邮费和收货地址
			if(neworder.getCashCouponDiscount() == 0){
				// For type 3 the voucher row is set GONE again further down, so this check only
				// affects the voucher text, not whether the row ends visible.
				holder.mLinearL_voucher.setVisibility(View.GONE);
			} else {
				holder.mLinearL_voucher.setVisibility(View.VISIBLE);
				holder.mTextV_voucher.setVisibility(View.VISIBLE);
				holder.mTextV_voucher.setText(Utils.getMoneyText(neworder.getCashCouponDiscount()));
			}
			// 隐藏有效期
			holder.mTextV_due_date.setVisibility(View.GONE);
			// 隐藏电话
			holder.mLinearL_phone.setVisibility(View.GONE);
			// 隐藏地址下方的分割线
			holder.line_under_address.setVisibility(View.GONE);
			// 隐藏代金券
			holder.mLinearL_voucher.setVisibility(View.GONE);
			//修改未使用为已退款
			
			holder.TV_unUsed.setVisibility(View.VISIBLE);
			// The unused-count label is reused to show the refunded count.
			holder.TV_unUsed.setText(R.string.had_refund_amount);
			holder.mTextV_unUsed.setVisibility(View.VISIBLE);
			holder.mTextV_unUsed.setText(neworder.getRefundedCount() + "");
			holder.mLinearL_bought_time.setVisibility(View.GONE);
			// 退款金额
			holder.TV_total_price.setVisibility(View.VISIBLE);
			holder.pay_total_price.setVisibility(View.VISIBLE);
			holder.TV_total_price.setText(R.string.refund_menoy);
			holder.pay_total_price.setText(Utils.getMoneyText(neworder.getRefundPrice()));
			// 显示邮费
			holder.postage_layout.setVisibility(View.VISIBLE);
			holder.TV_postage.setVisibility(View.VISIBLE);
			holder.TV_postage.setText(R.string.postage);
			holder.mTextV_postage.setVisibility(View.VISIBLE);
			// A zero postage is written as a literal "￥ 0" instead of going through
			// Utils.getMoneyText.
			if(neworder.getPostage()==0){
				holder.mTextV_postage.setText("￥ 0");
			}else{
				holder.mTextV_postage.setText("￥ "+Utils.getMoneyText(neworder.getPostage()));
			}
			// 显示收货地址
			holder.mLinearL_address.setVisibility(View.VISIBLE);
			// getExtInfo() must be non-null for type 3 orders; the text is the address, then on a
			// new line the phone and name.
			holder.mTextV_address.setText(neworder.getExtInfo().getAddress()
					+ "\n" + neworder.getExtInfo().getPhone() + "  "
					+ neworder.getExtInfo().getName());
			// 隐藏支付方式和物流状态
			holder.mLinearL_payType.setVisibility(View.GONE);
			holder.express_state_text.setVisibility(View.GONE);
			// 隐藏按钮
			holder.mBtn_action.setVisibility(View.INVISIBLE);
			break;
		default:
			// 其他类型没有邮费和地址
			holder.postage_layout.setVisibility(View.GONE);
			holder.mTextV_postage.setVisibility(View.GONE);
			holder.TV_postage.setVisibility(View.GONE);
			holder.mLinearL_address.setVisibility(View.GONE);
			// 隐藏物流
			holder.mLinearL_exp_state.setVisibility(View.GONE);
			// 隐藏支付方式
			holder.mLinearL_payType.setVisibility(View.GONE);
			// 显示已退款数量
			holder.TV_unUsed.setVisibility(View.VISIBLE);
			holder.TV_unUsed.setText(R.string.had_refund_amount);
			holder.mTextV_unUsed.setVisibility(View.VISIBLE);
			holder.mTextV_unUsed.setText(neworder.getRefundedCount() + "");

			holder.mTextV_due_date.setVisibility(View.GONE);
			holder.mLinearL_phone.setVisibility(View.GONE);
			// 退款金额
			holder.TV_total_price.setVisibility(View.VISIBLE);
			holder.TV_total_price.setText(R.string.refund_menoy);
			holder.pay_total_price.setVisibility(View.VISIBLE);
			holder.pay_total_price.setText(Utils.getMoneyText(neworder.getRefundPrice()));
			// This overrides setVoucher's visibility for the voucher row; its total price layout
			// and text changes still apply.
			holder.mLinearL_voucher.setVisibility(View.GONE);

			holder.mLinearL_bought_time.setVisibility(View.GONE);
			holder.mLinearL_bottom.setVisibility(View.VISIBLE);
			// Non-type-3 orders keep the bottom bar and the use button visible.
			holder.mBtn_action.setVisibility(View.VISIBLE);
			break;
		}
		
		// Both branches above set phone and pay type to GONE, so as the code stands this always
		// hides the divider.
		if(holder.mLinearL_phone.getVisibility()==View.VISIBLE ||holder.mLinearL_payType.getVisibility()==View.VISIBLE){
			holder.line_under_address.setVisibility(View.VISIBLE);
		}else{
			holder.line_under_address.setVisibility(View.GONE);
		}
	}

	/**
	 * 代金券和共付显示
	 */
	private void setVoucher(ViewHolder holder, MyGroup_New_Orders_Bean neworder) {
		// A discount of 0 hides the voucher row; otherwise the discount, source suffix and
		// pre-discount total are shown.
		if(neworder.getCashCouponDiscount() == 0){
			holder.mLinearL_voucher.setVisibility(View.GONE);
		} else {
			holder.mLinearL_voucher.setVisibility(View.VISIBLE);
			holder.mTextV_voucher.setVisibility(View.VISIBLE);
			holder.mTextV_voucher.setText(Utils.getMoneyText(neworder.getCashCouponDiscount()));
			context.getResources().getString(R.string.groupon);
			String orderFromQtuan = context.getResources().getString(R.string.qqTuan);
			// The source name in full-width parentheses is appended only when fromGP is 0;
			// otherwise the text is cleared so recycled rows carry no stale suffix.
			holder.voucherFromName.setText((neworder.getFromGP() == 0) ? "（" + orderFromQtuan + "）" : "" );
			holder.total_price_layout.setVisibility(View.VISIBLE);
			// The total before the coupon is rebuilt by adding the discount back: a totalPrice of
			// 1800 and discount of 200 give 2000, formatted by Utils.getMoneyText.
			int payNum = neworder.getTotalPrice() + neworder.getCashCouponDiscount();
			holder.total_price_text.setText(Utils.getMoneyText(payNum));
		}
	}
	/**
	 * 服务显示
	 * @param ll
	 * @param groupon
	 */
	private void setService(LinearLayout ll, MyGroup_New_Groupons_Bean groupon) {
		// Assumes the service layout's first child is an ImageView and the second a TextView; a
		// different layout order would throw a ClassCastException.
		ImageView iv = (ImageView) ll.getChildAt(0);
		TextView tv = (TextView) ll.getChildAt(1);
		// Refund types 2, 4 and 8 each pick their own icon and label; any other value falls to the
		// no-refund pair.
		int refundType = groupon.getRefundType();
		if(refundType == 2) {
			iv.setBackgroundResource(R.drawable.due_date_refund);
			tv.setText(R.string.due_date_refund);
		} else if(refundType == 4) {
			iv.setBackgroundResource(R.drawable.seven_refund);
			tv.setText(R.string.seven_refund);
		} else if(refundType == 8) {
			iv.setBackgroundResource(R.drawable.no_room_refund);
			tv.setText(R.string.no_room_refund);
		} else {
			iv.setBackgroundResource(R.drawable.no_refund);
			tv.setText(R.string.no_refund);
		}
	
	}
	
	/**
	 * 设置mulProp参数
	 * @param ll
	 * @param order
	 */
	private void setMulProp(LinearLayout ll, MyGroup_New_Orders_Bean order) {
		// Shown first so a row that was hidden for an earlier order becomes visible again when
		// this order has a stock text.
		ll.setVisibility(View.VISIBLE);
		String prop = order.getStock();
		if(prop != null && !"".equals(prop)){
			// Clearing first keeps recycled rows from stacking one TextView per bind.
			ll.removeAllViews();
			TextView tv = new TextView(context);
			tv.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setTextColor(context.getResources().getColor(R.color.mygroup_item_gray));
			tv.setText(prop);
			ll.addView(tv);
		}else{
			ll.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Holds the row's widget references so findViewById runs only when a row is inflated.
	 */
	class ViewHolder {
		Button cancle_order_btn;
		LinearLayout mLinearL_voucher,total_price_layout,postage_layout,
				mLinearL_bought_time, mLinearL_address, mLinearL_phone, mLinearL_payType, mLinearL_bottom, mLinearL_exp_state,mLinearL_mulProp,mLinearL_service, order_item_deal,cancle_order_layout;
		TextView mTextV_title, mTextV_amount, mTextV_unUsed, mTextV_price,
				pay_total_price,TV_total_price,total_price_text, mTextV_postage, mTextV_due_date, mTextV_bought_time, mTextV_address,
				mTextV_voucher,voucherFromName, mTextV_phone, mTextV_payType, mTextV_exp_state,express_state_text,
				TV_unUsed, TV_postage; 
		Button mBtn_action;
		ImageView mImageV_deal, mImageV_from, line_under_address;
		View deal_open_btn, deal_close_btn;
	}
}
