/*
 * Adapter that renders each paid order in a list as a row, pairing the order with the groupon
 * found under its groupon id in the shared map. getView inflates or recycles a row through
 * ViewHolder, fills the common fields, then calls initView, which uses setMulProp, setVoucher and
 * setService and shows or hides sections by the groupon's resource type. One click listener is
 * shared by all rows; it reads the order from the clicked view's tag, and it starts a screen only
 * when the context is Activity_Order_StateOrType_List, through that activity's toOtherActivity.
 * The expand and collapse buttons add or remove the order in tmpListData and redraw the list, so
 * the expanded state lives in the adapter and not in the recycled views.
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
import com.raltelio.activity.Activity_ExpressInformation;
import com.raltelio.activity.Activity_Order_StateOrType_List;
import com.raltelio.activity.Activity_UseImmediate;
import com.raltelio.bean.MyGroup_New_Groupons_Bean;
import com.raltelio.bean.MyGroup_New_Orders_Bean;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @功能描述：可以使用(已付款)
 */
public class OrderPaidListViewAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read strings and resources, and build intents; navigation only happens
     * when this is an Activity_Order_StateOrType_List.
     */
    private Context context;
    /**
     * Held by reference and not copied; getCount, getItem and getView all index into it, so
     * positions follow this list directly.
     */
    private ArrayList<MyGroup_New_Orders_Bean> listData;
    /**
     * Keyed by groupon id. Every order's grouponId must have an entry here, because getView and
     * the action click use the lookup result without checking it.
     */
    private HashMap<String, MyGroup_New_Groupons_Bean> allGroups;
    private ImageLoader imageLoader;
    /**
     * Orders whose detail section is expanded; contains and remove go through the bean's equals,
     * and the list starts empty, so every row starts collapsed.
     */
    private ArrayList<MyGroup_New_Orders_Bean> tmpListData;
    private String TAG = "OrderStayPayListViewAdapter";
    private boolean haveUnUsed;
    /**
     * Replaced by the constructor's type argument; it is passed to initView and forwarded to the
     * use screen as the orderType extra.
     */
    private int mType = 100;

    public OrderPaidListViewAdapter(Context mContext, ImageLoader imageLoader,
            ArrayList<MyGroup_New_Orders_Bean> listData, HashMap<String, MyGroup_New_Groupons_Bean> deals,
            boolean haveUnUsed, int type) {
        this.context = mContext;
        this.listData = listData;
        this.mType = type;
        this.allGroups = deals;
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
        // The row's position doubles as its id, so ids are not stable if listData is reordered.
        return position;
    }

    /**
     * Builds the row for position: looks up the order and its groupon, resets the shared fields to
     * defaults, applies the expanded state, then lets initView set the type-specific sections last
     * so its choices override the defaults.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        MyGroup_New_Orders_Bean newTemp = listData.get(position);
        MyGroup_New_Groupons_Bean grouponTemp = allGroups.get(newTemp.getGrouponId());
        ViewHolder holder = null;
        // A fresh row is inflated and its children are looked up once and stored as the tag; a
        // recycled row reuses that holder, which is why every field below is set again for each
        // position.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.mygroup_order_staypay_listview_item, null);
            holder = new ViewHolder();
            initViewHodler(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The placeholder goes in before the image request so a recycled row does not keep showing
        // the previous order's picture.
        holder.mImageV_deal.setImageResource(R.drawable.deal_bg_small);
        imageLoader.displayImage(context, grouponTemp.getImg() + "290", holder.mImageV_deal);
        // Each clickable view carries the order as its tag; the shared listener casts the tag back
        // to MyGroup_New_Orders_Bean to know which row was tapped.
        holder.mImageV_deal.setTag(newTemp);
        holder.mTextV_title.setTag(newTemp);
        holder.mTextV_title.setText(grouponTemp.getGrouponNameTip());
        holder.mTextV_amount.setText(newTemp.getCount() + "");
        holder.mTextV_price.setText(Utils.getMoneyText(newTemp.getUnitPrice()));
        holder.TV_total_price.setText(R.string.payment_amount0);
        holder.pay_total_price.setText(Utils.getMoneyText(newTemp.getTotalPrice()));
        // Both sections start hidden on every bind; setVoucher, called later from initView, shows
        // total_price_layout again when the order has a coupon discount.
        holder.total_price_layout.setVisibility(View.GONE);
        holder.cancle_order_layout.setVisibility(View.GONE);
        holder.cancle_order_btn.setTag(newTemp);

        // A fromGP of 0 shows the source badge; setVoucher uses the same test to add the source
        // name next to the discount.
        if (newTemp.getFromGP() == 0) {
            holder.mImageV_from.setVisibility(View.VISIBLE);
            holder.mImageV_from.setBackgroundResource(R.drawable.fromqq);
        } else {
            holder.mImageV_from.setVisibility(View.GONE);
        }
        holder.mBtn_action.setTag(newTemp);
        holder.deal_open_btn.setTag(newTemp);
        holder.deal_close_btn.setTag(newTemp);

        // 打开订单中的商品
        if (tmpListData.contains(newTemp)) {
            holder.order_item_deal.setVisibility(View.VISIBLE);
            holder.deal_close_btn.setVisibility(View.VISIBLE);
            holder.deal_open_btn.setVisibility(View.GONE);
        } else {
            holder.order_item_deal.setVisibility(View.GONE);
            holder.deal_close_btn.setVisibility(View.GONE);
            holder.deal_open_btn.setVisibility(View.VISIBLE);
        }
        Utils.log(TAG + " , tmpListData.contains(newTemp) = " + tmpListData.contains(newTemp));
        initView(holder, mType, newTemp, grouponTemp);
        return convertView;
    }

    /**
     * Looks up every child view once for a newly inflated row and attaches the shared click
     * listener to the open, close, cancel, image, title and action views.
     */
    private void initViewHodler(ViewHolder holder, View view) {
        /**
         * 订单中商品信息
         */
        holder.mImageV_deal = (ImageView) view.findViewById(R.id.ImageV_deal);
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
        holder.voucherFromName = (TextView) view.findViewById(R.id.voucher_from_name);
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
        holder.express_state_text = (TextView) view.findViewById(R.id.express_state_text);
        holder.mLinearL_service = (LinearLayout) view.findViewById(R.id.LineaerL_service);
        holder.order_item_deal = (LinearLayout) view.findViewById(R.id.LL_order_info);
        holder.deal_open_btn = view.findViewById(R.id.order_item_deal_open_btn);
        holder.deal_close_btn = view.findViewById(R.id.order_item_deal_close_btn);

        holder.deal_open_btn.setOnClickListener(clickListener);
        holder.deal_close_btn.setOnClickListener(clickListener);

        holder.cancle_order_layout = (LinearLayout) view.findViewById(R.id.cancle_order_layout);
        holder.cancle_order_btn = (Button) view.findViewById(R.id.cancle_order_btn);
        holder.cancle_order_btn.setOnClickListener(clickListener);
        
        holder.mImageV_deal.setClickable(true);
        holder.mImageV_deal.setOnClickListener(clickListener);
        holder.mTextV_title.setClickable(true);
        holder.mTextV_title.setOnClickListener(clickListener);

        holder.mBtn_action.setOnClickListener(clickListener);
    }

    /**
     * Dispatches on the clicked view's id. Each view this is attached to must have an order set as
     * its tag in getView, or the cast and the dereferences below fail.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyGroup_New_Orders_Bean newBean = (MyGroup_New_Orders_Bean) v.getTag();
            switch (v.getId()) {

            case R.id.TextV_title:
            case R.id.ImageV_deal:
                toDealDetail(context, newBean.getGrouponId());
                break;
            // A non-empty express id sends the tap to the logistics screen; a null extInfo, a null
            // id or an empty id sends it to the use screen. initView shows the look-logistics text
            // under the same express-id test for type 3.
            case R.id.Btn_action:
                if (newBean.getExtInfo() != null && newBean.getExtInfo().getExpressId() != null
                        && !"".equals(newBean.getExtInfo().getExpressId())) {
                    // 查看物流
                    AnalyticUtil.onEvent(context, context.getString(R.string.Mygroup_account_paid_Logistics),
                            context.getString(R.string.Mygroup_account_paid_Logistics));
                    Intent express = new Intent(context, Activity_ExpressInformation.class);
                    express.putExtra("order_id", newBean.getOrderId());
                    express.putExtra("from_gp", "" + newBean.getFromGP());
                    // If the context is not the list activity, the intent is built but never
                    // started.
                    if (context instanceof Activity_Order_StateOrType_List) {
                        ((Activity_Order_StateOrType_List) context).toOtherActivity(express);
                    }

                } else {
                    // 使用订单
                    AnalyticUtil.onEvent(context, "MDeal_NewOrder_paid_use", "MDeal_NewOrder_paid_use");
                    Intent mIntent = new Intent(context, Activity_UseImmediate.class);
                    mIntent.putExtra("newOrderId", newBean.getOrderId());
                    // The order name comes from the groupon map, so this needs the same map entry
                    // that getView used.
                    mIntent.putExtra("orderName", allGroups.get(newBean.getGrouponId()).getGrouponNameTip());

                    mIntent.putExtra("fromGP", String.valueOf(newBean.getFromGP()));
                    mIntent.putExtra("isNew", true);
                    mIntent.putExtra("orderType", mType);
                    if (context instanceof Activity_Order_StateOrType_List) {
                        ((Activity_Order_StateOrType_List) context).toOtherActivity(mIntent);
                    }
                }
                break;
            // Adding and then calling notifyDataSetChanged re-runs getView, which now finds the
            // order in tmpListData and expands the row. The open button is hidden while the order
            // is in the list, so repeated adds are normally avoided.
            case R.id.order_item_deal_open_btn:
                tmpListData.add(newBean);
                notifyDataSetChanged();
                break;
            // remove drops one matching entry and the redraw collapses the row again.
            case R.id.order_item_deal_close_btn:
                tmpListData.remove(newBean);
                notifyDataSetChanged();

            }
        }
    };

    /**
     * Builds the deal detail intent for the groupon id; like the other actions, it is only started
     * when ctx is the list activity.
     */
    private void toDealDetail(Context ctx, String grouponId) {
        Intent dealDetail = new Intent(ctx, Activity_DealDetail.class);
        dealDetail.putExtra("grouponId", grouponId);
        if (ctx instanceof Activity_Order_StateOrType_List) {
            ((Activity_Order_StateOrType_List) ctx).toOtherActivity(dealDetail);
        }
    }

    /**
     * Caches one row's child views so recycling skips repeated findViewById calls; every field is
     * filled by initViewHodler.
     */
    class ViewHolder {
        /**
         * 订单中的商品信息
         */
        ImageView mImageV_deal;
        ImageView line_under_address;
        TextView mTextV_title;
        TextView mTextV_amount;
        TextView mTextV_price;
        TextView pay_total_price;
        TextView TV_total_price;
        LinearLayout total_price_layout;
        TextView total_price_text;
        LinearLayout postage_layout;
        TextView mTextV_unUsed;
        TextView TV_unUsed;
        TextView mTextV_postage;
        TextView TV_postage;
        TextView mTextV_bought_time;

        TextView mTextV_due_date;
        TextView mTextV_address;
        TextView mTextV_voucher;
        TextView voucherFromName;
        TextView mTextV_phone;
        TextView mTextV_payType;
        TextView mTextV_exp_state;
        TextView express_state_text;
        Button mBtn_action;
        LinearLayout mLinearL_mulProp;
        LinearLayout mLinearL_bought_time;
        LinearLayout mLinearL_address;
        LinearLayout mLinearL_voucher;
        LinearLayout mLinearL_phone;
        LinearLayout mLinearL_payType;
        LinearLayout mLinearL_bottom;
        LinearLayout mLinearL_exp_state;
        LinearLayout mLinearL_service;

        ImageView mImageV_from;

        LinearLayout order_item_deal;
        View deal_open_btn;
        View deal_close_btn;
        LinearLayout cancle_order_layout;
        Button cancle_order_btn;
    }

    /**
     * Sets multi-property text, voucher and refund service first, then shows or hides sections by
     * the groupon's resource type. The divider rule at the end depends on the visibility the
     * switch has just set.
     */
    private void initView(ViewHolder holder, int type, MyGroup_New_Orders_Bean order, MyGroup_New_Groupons_Bean groupon) {
        setMulProp(holder.mLinearL_mulProp, order);
        setVoucher(holder, order);
        setService(holder.mLinearL_service, groupon);
        switch (groupon.getResourceType()) {
        // Type 3 repeats setVoucher's coupon visibility test and then shows postage, address and
        // express state in place of the due date, phone and unused count.
        case 3: // 送货上门
            if (order.getCashCouponDiscount() == 0) {
                holder.mLinearL_voucher.setVisibility(View.GONE);
            } else {
                holder.mLinearL_voucher.setVisibility(View.VISIBLE);
                holder.mTextV_voucher.setVisibility(View.VISIBLE);
                holder.mTextV_voucher.setText(Utils.getMoneyText(order.getCashCouponDiscount()));
            }

            holder.mTextV_due_date.setVisibility(View.GONE);
            holder.mLinearL_phone.setVisibility(View.GONE); // 联系电话
            holder.line_under_address.setVisibility(View.GONE);
            holder.mTextV_unUsed.setVisibility(View.GONE);
            holder.TV_unUsed.setVisibility(View.GONE);
            holder.mLinearL_bought_time.setVisibility(View.GONE); // 商品数量，购买时间
            holder.postage_layout.setVisibility(View.VISIBLE);
            holder.TV_postage.setVisibility(View.VISIBLE);
            holder.TV_postage.setText(R.string.postage);
            holder.mTextV_postage.setVisibility(View.VISIBLE);
            // A postage of 0 is written as a fixed zero string; any other amount goes through
            // Utils.getMoneyText with the same prefix.
            if (order.getPostage() == 0) {
                holder.mTextV_postage.setText("￥ 0");
            } else {
                holder.mTextV_postage.setText("￥ " + Utils.getMoneyText(order.getPostage()));
            }

            holder.mLinearL_address.setVisibility(View.VISIBLE);
            // getExtInfo() is used without a null check, so type 3 orders must carry extInfo. The
            // text is address, a newline, then phone and name separated by two spaces;
            // String.valueOf turns a null address into the text null.
            holder.mTextV_address.setText(new StringBuilder(String.valueOf(order.getExtInfo().getAddress()))
                    .append("\n").append(order.getExtInfo().getPhone()).append("  ")
                    .append(order.getExtInfo().getName()).toString());
            holder.mLinearL_payType.setVisibility(View.GONE);// 支付方式

            // The action button stays invisible unless an express id exists, and then it reads
            // look logistics, which matches the branch the click handler takes for the same id.
            holder.mBtn_action.setVisibility(View.INVISIBLE);
            holder.mLinearL_exp_state.setVisibility(View.VISIBLE);
            // getChildAt(0) and getChildAt(1) depend on the layout's child order: label first,
            // value second.
            holder.mLinearL_exp_state.getChildAt(1).setVisibility(View.VISIBLE);
            TextView expTxt = (TextView) holder.mLinearL_exp_state.getChildAt(0);
            expTxt.setText(context.getString(R.string.express_state));

            if (order.getExtInfo().getExpressId() != null && !"".equals(order.getExtInfo().getExpressId())) {
                holder.mTextV_exp_state.setText(R.string.had_send);
                holder.mBtn_action.setVisibility(View.VISIBLE);
                holder.mBtn_action.setText(R.string.look_logis);
            } else {
                holder.mTextV_exp_state.setText(R.string.no_send);
            }
            break;
        // All other resource types show the unused count, due date and phone, and hide postage,
        // address, express state and payment type.
        default:
            holder.postage_layout.setVisibility(View.GONE);
            holder.mTextV_postage.setVisibility(View.GONE);
            holder.TV_postage.setVisibility(View.GONE);
            holder.mLinearL_address.setVisibility(View.GONE);
            holder.mLinearL_exp_state.setVisibility(View.GONE);
            holder.mLinearL_payType.setVisibility(View.GONE);
            holder.TV_unUsed.setVisibility(View.VISIBLE);
            holder.TV_unUsed.setText(R.string.unused);
            holder.mTextV_unUsed.setVisibility(View.VISIBLE);
            holder.mTextV_unUsed.setText("" + order.getAvailableCount());
            holder.mLinearL_bought_time.setVisibility(View.GONE);

            holder.mTextV_due_date.setVisibility(View.VISIBLE);
            // validTime must be a numeric string; Long.parseLong throws NumberFormatException
            // otherwise, which would end this bind.
            Utils.setDueDate(context, holder.mTextV_due_date, null, Long.parseLong(groupon.getValidTime()));
            holder.mLinearL_phone.setVisibility(View.VISIBLE);
            holder.line_under_address.setVisibility(View.VISIBLE);
            holder.mTextV_phone.setText(order.getMobile());

            holder.mBtn_action.setVisibility(View.VISIBLE);
            holder.mLinearL_bottom.setVisibility(View.VISIBLE);
            holder.mBtn_action.setBackgroundResource(R.drawable.order_buy_btn_bg);

            // Type 0: when no uses are left, for example getAvailableCount() returns 0, the due
            // date is hidden as well.
            if (groupon.getResourceType() == 0) {
                holder.mBtn_action.setText(R.string.review_quan);
                holder.mLinearL_exp_state.setVisibility(View.INVISIBLE);
                if (order.getAvailableCount() == 0) {
                    holder.mTextV_due_date.setVisibility(View.GONE);
                }
            } else if (groupon.getResourceType() == 6) {
                holder.TV_unUsed.setVisibility(View.INVISIBLE);
                holder.mTextV_unUsed.setVisibility(View.GONE);
                holder.mBtn_action.setVisibility(View.VISIBLE);
                holder.mBtn_action.setText(R.string.review_quan);
                haveUnUsed = true;
            }
            break;
        }

        // payType is hidden in both branches above, so in practice the divider follows the phone
        // row: hidden for type 3, shown for the others.
        if (holder.mLinearL_phone.getVisibility() == View.VISIBLE
                || holder.mLinearL_payType.getVisibility() == View.VISIBLE) {
            holder.line_under_address.setVisibility(View.VISIBLE);
        } else {
            holder.line_under_address.setVisibility(View.GONE);
        }
    }

    /**
     * With no discount the voucher row is hidden. Otherwise it shows the discount, the source name
     * and a pre-discount total made of totalPrice plus the discount; for example 1800 and 200 give
     * 2000, which is passed to getMoneyText.
     */
    private void setVoucher(ViewHolder holder, MyGroup_New_Orders_Bean order) {
        holder.mLinearL_voucher.setVisibility(View.VISIBLE);
        if (order.getCashCouponDiscount() == 0) {
            holder.mLinearL_voucher.setVisibility(View.GONE);
        } else {
            holder.mLinearL_voucher.setVisibility(View.VISIBLE);
            holder.mTextV_voucher.setVisibility(View.VISIBLE);
            holder.mTextV_voucher.setText(Utils.getMoneyText(order.getCashCouponDiscount()));
            context.getResources().getString(R.string.groupon);
            String orderFromQtuan = context.getResources().getString(R.string.qqTuan);
            // The source name is wrapped in full-width parentheses only when fromGP is 0;
            // otherwise the field is cleared, which also wipes text left over from a recycled row.
            holder.voucherFromName.setText(order.getFromGP() == 0 ? "（" + orderFromQtuan + "）" : "");

            holder.total_price_layout.setVisibility(View.VISIBLE);
            int payNum = order.getTotalPrice() + order.getCashCouponDiscount();
            holder.total_price_text.setText(Utils.getMoneyText(payNum));
        }
    }

    /**
     * Picks the refund icon and text from refundType: 2, 4 and 8 each have their own pair, and any
     * other value, including 0, falls back to no refund. The layout must hold an ImageView at
     * index 0 and a TextView at index 1.
     */
    private void setService(LinearLayout ll, MyGroup_New_Groupons_Bean groupon) {
        ImageView iv = (ImageView) ll.getChildAt(0);
        TextView tv = (TextView) ll.getChildAt(1);

        int i = groupon.getRefundType();
        if (i == 2) {// 过期退款
            iv.setBackgroundResource(R.drawable.due_date_refund);
            tv.setText(R.string.due_date_refund);
        } else if (i == 4) {// 7天退款
            iv.setBackgroundResource(R.drawable.seven_refund);
            tv.setText(R.string.seven_refund);
        } else if (i == 8) {// 满员退款
            iv.setBackgroundResource(R.drawable.no_room_refund);
            tv.setText(R.string.no_room_refund);
        } else {// 不退款
            iv.setBackgroundResource(R.drawable.no_refund);
            tv.setText(R.string.no_refund);
        }
    }

    /**
     * Shows the order's stock text as one 14sp gray TextView. A null or empty string hides the
     * container.
     */
    private void setMulProp(LinearLayout ll, MyGroup_New_Orders_Bean order) {
        ll.setVisibility(View.VISIBLE);
        String str = order.getStock();
        if (str != null && !"".equals(str)) {
            // Clearing the container first keeps recycled rows from piling up one label per bind.
            ll.removeAllViews();
            TextView mul = new TextView(context);
            mul.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));
            mul.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mul.setTextColor(context.getResources().getColor(R.color.mygroup_item_gray));
            mul.setText(str);
            ll.addView(mul);
        } else {
            ll.setVisibility(View.GONE);
        }
    }

}
