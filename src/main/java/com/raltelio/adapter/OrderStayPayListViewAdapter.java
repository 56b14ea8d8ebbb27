/*
 * Shows a user's unpaid orders as list rows and handles each row's actions: paying, cancelling or
 * deleting, opening the deal page, and expanding or collapsing the order details. getView binds
 * each order and the groupon looked up by its grouponId in allGroups, and initView chooses which
 * sections to show. All clicks go to one listener, which reads the order from the clicked view's
 * tag and stores it in newBean. Payment starts an AlixPay, TenPay or PayWeb object with the shared
 * Handler. Cancel and delete show a confirm dialog, post to the server, and report the result back
 * through the same Handler, which removes the row on success.
 */
package com.raltelio.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.R;
import com.raltelio.activity.Activity_DealDetail;
import com.raltelio.activity.Activity_Order_StateOrType_List;
import com.raltelio.activity.Activity_Pay_Result;
import com.raltelio.activity.Activity_Webview;
import com.raltelio.alipay.BaseHelper;
import com.raltelio.bean.MyGroup_New_Groupons_Bean;
import com.raltelio.bean.MyGroup_New_Orders_Bean;
import com.raltelio.data.Config;
import com.raltelio.imgloader.ImageLoader;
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

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStayPayListViewAdapter extends BaseAdapter {

    private Context context;
    private static final int ORDER_DELETE_SUCCESS = 1;
    private static final int ORDER_DELETE_FAIL = 2;
    /**
     * Order confirmed in the cancel/delete dialog; the success message removes exactly this bean
     * from listData, and it is cleared on failure or when the dialog is dismissed.
     */
    private MyGroup_New_Orders_Bean delTmpBean;
    /**
     * Set by the cancel button just before the dialog opens; the dialog, progress text and result
     * toasts all read it afterwards.
     */
    private int cancleOrdelt;   //0: cancle  1:delete
    private String TAG = "OrderStayPayListViewAdapter";
    /**
     * Set to true by initView when it binds a row whose groupon is neither expired nor offline;
     * the action button's click only starts a payment while it is true.
     */
    private boolean canPay;
    private PayWeb payWeb;
    private AlixPay aliPay;
    private TenPay tenPay;
    /**
     * Passed into initView for each row.
     */
    private int mType = 100;
    private ArrayList<MyGroup_New_Orders_Bean> listData;
    /**
     * Order from the last clicked row; later payment messages build their result bundles from it,
     * so it must hold the paid order until those messages arrive.
     */
    private MyGroup_New_Orders_Bean newBean;
    private ProgressDialog mProgress = null;
    /**
     * Orders whose detail section is expanded; getView checks membership with contains, which
     * relies on the bean's equals.
     */
    private ArrayList<MyGroup_New_Orders_Bean> tmpListData; // 存放已展开详情的订单

    /**
     * Groupons keyed by grouponId; every lookup here expects an entry for the order's grouponId.
     */
    private HashMap<String, MyGroup_New_Groupons_Bean> allGroups;
    private ImageLoader imageLoader;

    /**
     * Caches the row's child views so a recycled convertView is bound without calling findViewById
     * again.
     */
    class ViewHolder {
        ImageView mImageV_deal, mImageV_from, line_under_address;
        TextView mTextV_title, mTextV_amount, mTextV_unUsed, TV_unUsed, mTextV_postage, TV_postage;
        TextView mTextV_price, pay_total_price, TV_total_price;
        TextView mTextV_bought_time, mTextV_due_date, mTextV_address, mTextV_voucher,voucherFromName,
                mTextV_phone,  mTextV_payType, mTextV_exp_state, total_price_text;
        LinearLayout mLinearL_mulProp, mLinearL_bought_time, mLinearL_address, mLinearL_voucher, mLinearL_phone,
                 mLinearL_payType, mLinearL_bottom, mLinearL_exp_state, mLinearL_service;
        Button mBtn_action, cancle_order_btn;
        LinearLayout order_item_deal, total_price_layout, postage_layout, cancle_order_layout;
        TextView express_state_text;
        View deal_open_btn;
        View deal_close_btn;
    }

    public OrderStayPayListViewAdapter(Context ctx,
            ImageLoader imageLoader,
            ArrayList<MyGroup_New_Orders_Bean> list,
            HashMap<String, MyGroup_New_Groupons_Bean> allGroups,
            boolean isNew, int type) {
        context = ctx;
        listData = list;
        this.mType = type;
        this.allGroups = allGroups;
        this.imageLoader = imageLoader;
        tmpListData = new ArrayList<MyGroup_New_Orders_Bean>();
    }

    /**
     * Receives the delete results from MyHttpConnectionListener and is passed to the AlixPay,
     * TenPay and PayWeb constructors. All message codes share this one switch: the two
     * ORDER_DELETE constants, the literal codes and the R.string ids. A new code must not reuse
     * any of them.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // The server returned retCode "0": hide the progress dialog, drop the confirmed
                // row and refresh the list.
                case ORDER_DELETE_SUCCESS:

                    if (mProgress != null) {
                        mProgress.dismiss();
                    }

                    // The null check keeps a repeat success message from removing or refreshing
                    // anything twice.
                    if (delTmpBean != null) {
                        listData.remove(delTmpBean);
                        notifyDataSetChanged();
                        delTmpBean = null;
                    }

                    // cancleOrdelt still holds the choice made when the dialog opened, so the
                    // toast matches the action the user confirmed.
                    if (cancleOrdelt == 0) {
                        Toast.makeText(context, context.getText(R.string.cancle_success_hint), 1000).show();
                    } else {
                        Toast.makeText(context, context.getText(R.string.del_success_hint), 1000)
                                .show();
                    }

                    break;

                // msg.obj carries the server's retCode string. Three known codes get their own
                // message, and any other code falls back to the generic cancel or delete failure
                // text.
                case ORDER_DELETE_FAIL: {
                    if (mProgress != null) {
                        mProgress.dismiss();
                        delTmpBean = null;
                    }

                    // A missing or empty retCode falls back to the generic failure text for the
                    // current action.
                    String retCode = (String) msg.obj;
                    if (retCode == null || "".equals(retCode)) {
                        if (cancleOrdelt == 0) {
                            Toast.makeText(context, context.getText(R.string.cancle_fail_hint), 1000).show();
                        } else {
                            Toast.makeText(context, context.getText(R.string.del_fail_hint), 1000)
                                    .show();
                        }
                    } else {
                        // Example: retCode "-100041" shows the order_had_pay text whether the user
                        // chose cancel or delete.
                        if (retCode.equals("-110008")) {
                            Toast.makeText(context, context.getText(R.string.user_not_qq_login), 1000)
                                    .show();
                        } else if (retCode.equals("-100041")) {
                            Toast.makeText(context, context.getText(R.string.order_had_pay), 1000)
                                    .show();
                        } else if (retCode.equals("-100014")) {
                            Toast.makeText(context, context.getText(R.string.order_no_exist), 1000)
                                    .show();
                        } else if (cancleOrdelt == 0) {
                            Toast.makeText(context, context.getText(R.string.cancle_fail_hint), 1000).show();
                        } else {
                            Toast.makeText(context, context.getText(R.string.del_fail_hint), 1000)
                                    .show();
                        }

                    }

                }

                    break;
                // Code 8 ends PayWeb's URL request. payWeb.pay fills the Webview intent, and the
                // order fields from newBean are then added before the activity starts.
                case 8:
                    // 返回一个url地址，开始调转
                    payWeb.getUrlOver();

                    Intent intent1 = new Intent(context, Activity_Webview.class);
                    payWeb.pay(intent1);

                    // getPayBundleData is applied after payWeb.pay, so these extras are written
                    // last on the intent.
                    Bundle orderDataBundle = getPayBundleData(newBean);
                    intent1.putExtras(orderDataBundle);
                    context.startActivity(intent1);
                    break;

                // Code 10 runs AlixPay's pay step; the null check covers a message that arrives
                // before any AlixPay has been created.
                case 10:

                    if (aliPay != null) {
                        aliPay.pay();
                    }

                    break;
                // Codes 12 and 13 open the pay result page for the "alipay_client" type, with
                // success true and false respectively.
                case 12:
                    toPayResult(true, "alipay_client");

                    break;
                case 13:
                    toPayResult(false, "alipay_client");
                    break;

                // The WeChat pay outcome ids go to the same result page with the "tenpay_WX" type.
                case R.string.tenpay_wxpay_success:
                    toPayResult(true, "tenpay_WX");
                    break;

                case R.string.tenpay_wxpay_fail:
                    toPayResult(false, "tenpay_WX");
                    break;

                // Failing to get the seller's pay info first tells TenPay that fetch is over, then
                // reports a failed payment.
                case R.string.get_seller_pay_info_fail:
                    tenPay.getSellerInfoOver();

                    toPayResult(false, "tenpay_WX");

                    break;

                // Seller info loaded: TenPay continues to its WXpay step.
                case R.string.get_seller_pay_info_success:
                    tenPay.WXpay();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Opens Activity_Pay_Result with newBean's order fields, plus the payType label and the
     * success flag.
     */
    private void toPayResult(boolean successOrNot, String payType) {

        Bundle orderDataBundle = getPayBundleData(newBean);
        orderDataBundle.putString("payType", payType);
        orderDataBundle.putBoolean("successOrNot", successOrNot);

        Intent payResult = new Intent(context, Activity_Pay_Result.class);
        payResult.putExtras(orderDataBundle);
        context.startActivity(payResult);
    }

    /**
     * Packs the fields the payment screens read from the order and its groupon. fromGP is stored
     * as a string, so a fromGP of 0 becomes "0".
     */
    private Bundle getPayBundleData(MyGroup_New_Orders_Bean newBean) {
        Bundle data = new Bundle();
        data.putString("orderid", newBean.getOrderId());
        data.putString("grouponId", newBean.getGrouponId());

        // The name tip and original price come from the groupon; count, unit and total price come
        // from the order.
        data.putString("grouponNameTip", allGroups.get(newBean.getGrouponId()).getGrouponNameTip());
        data.putInt("amount", newBean.getCount());
        data.putInt("orginalPrice", allGroups.get(newBean.getGrouponId()).getOriginalPrice());
        data.putInt("presentPrice", newBean.getUnitPrice());
        data.putInt("totalPrice", newBean.getTotalPrice());
        data.putString("fromGP", "" + newBean.getFromGP());

        return data;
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
        // The position is used as the id, so ids follow list order and change when a row is
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyGroup_New_Orders_Bean newTemp = listData.get(position);
        MyGroup_New_Groupons_Bean grouponTemp = allGroups.get(newTemp.getGrouponId());

        ViewHolder holder = null;
        // A new row inflates the layout and wires its listeners once in initViewHodler; a recycled
        // row reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.mygroup_order_staypay_listview_item, null);
            initViewHodler(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /*** 加载商品图片 **/

        holder.mImageV_deal.setImageResource(R.drawable.deal_bg_small);
        // The placeholder is set first so a recycled row never shows the last order's image while
        // this one loads. The literal suffix "290" is appended straight to getImg().
        imageLoader.displayImage(context, grouponTemp.getImg() + "290",
                holder.mImageV_deal);
        // Each clickable view carries its order as a tag; clickListener reads it back to learn
        // which row was clicked.
        holder.mImageV_deal.setTag(newTemp);
        holder.mTextV_title.setTag(newTemp);
        /* 商品名称 */
        holder.mTextV_title.setText(grouponTemp.getGrouponNameTip());
        /* 商品数量 */
        holder.mTextV_amount.setText(newTemp.getCount() + "");
        /* 商品单价 */
        holder.mTextV_price.setText(Utils.getMoneyText(newTemp.getUnitPrice()));
        holder.TV_total_price.setText(R.string.payment_amount0);
        holder.pay_total_price.setText(Utils.getMoneyText(newTemp.getTotalPrice()));
        holder.total_price_layout.setVisibility(View.GONE);

        holder.cancle_order_layout.setVisibility(View.GONE);
        // The cancel section starts hidden here and initView shows it again with the right label.
        holder.cancle_order_btn.setTag(newTemp);

        /* 是否通过qq渠道下单 */
        if (newTemp.getFromGP() == 0) {
            holder.mImageV_from.setVisibility(View.VISIBLE);
            holder.mImageV_from.setBackgroundResource(R.drawable.fromqq);
        } else {
            holder.mImageV_from.setVisibility(View.GONE);
        }

        holder.mBtn_action.setTag(newTemp);
        holder.deal_open_btn.setTag(newTemp);
        holder.deal_close_btn.setTag(newTemp);

        // Rows in tmpListData show the detail section and the close button; all other rows show
        // only the open button.
        if (tmpListData.contains(newTemp)) {
            holder.order_item_deal.setVisibility(View.VISIBLE);
            holder.deal_close_btn.setVisibility(View.VISIBLE);
            holder.deal_open_btn.setVisibility(View.GONE);
        } else {
            holder.order_item_deal.setVisibility(View.GONE);
            holder.deal_close_btn.setVisibility(View.GONE);
            holder.deal_open_btn.setVisibility(View.VISIBLE);
        }

        initView(holder, mType, newTemp, grouponTemp);

        return convertView;
    }

    /**
     * One listener serves every row. Because it sets newBean from the tag first, later handler
     * messages and dialogs act on the order that was clicked last.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MyGroup_New_Orders_Bean orderInfo = (MyGroup_New_Orders_Bean) v.getTag();
            newBean = orderInfo;
            switch (v.getId()) {

                case R.id.TextV_title:
                case R.id.ImageV_deal:
                    toDealDetail(context, newBean.getGrouponId());
                   break;

                // Picks the payment route from the order. payAgentType 3 with bankType 10000 uses
                // AlixPay, and payAgentType 4 with bankType 0 uses TenPay. Every other case,
                // including payAgentType 3 with another bankType, falls through to PayWeb.
                case R.id.Btn_action:
                    if (canPay) {
                        AnalyticUtil.onEvent(context, "Mygroup_arrearage_pay", "Mygroup_arrearage_pay");
                        /** 去支付 */
                        if (newBean.getPayAgentType() == 3) {
                            // The break sits inside this if, so payAgentType 3 with any other
                            // bankType goes on to PayWeb below.
                            if (newBean.getBankType() == 10000) {

                                MyGroup_New_Groupons_Bean grouponTemp = allGroups.get(newBean.getGrouponId());
                                aliPay = new AlixPay(context, newBean.getGrouponId(),
                                        newBean.getOrderId(), grouponTemp.getGrouponNameTip(),
                                        Utils.getMoneyText(newBean.getTotalPrice()),
                                        "" + newBean.getFromGP(), v, handler);
                                aliPay.getInfoFromNet();
                                break;
                            }
                        } else if (newBean.getPayAgentType() == 4
                                && newBean.getBankType() == 0) {
                            tenPay = new TenPay(context, newBean.getOrderId(), newBean.getGrouponId(),
                                    "" + newBean.getFromGP(), v, true, handler);
                            tenPay.getPayInfo();
                            break;
                        }
                        // PayWeb gets the stored uin and skey preferences; its URL result comes
                        // back as handler code 8.
                        payWeb = new PayWeb(context, newBean.getOrderId(),
                                newBean.getGrouponId(),
                                Config.getStringPreferences(context, "uin"),
                                Config.getStringPreferences(context, "skey"), "" + newBean.getFromGP(), v, handler);

                        payWeb.getPayUrlFromNet();
                    }

                    break;


                // A live groupon (not expired and not offline) offers cancel; otherwise the same
                // button deletes. Both set cancleOrdelt before the dialog opens, so the dialog
                // reads the right mode.
                case R.id.cancle_order_btn: {
                    // 未过期未下线可以取消：
                    MyGroup_New_Groupons_Bean groupon = allGroups.get(newBean.getGrouponId());
                    if (groupon.getIsExpired() == 0 && groupon.getIsOffline() == 0) {
                        cancleOrdelt = 0;
                        String msg = "您确定要取消订单吗？";
                        showVerifyDialog(newBean, msg);
                    } else {
                        cancleOrdelt = 1;
                        String msg = "您确定要删除订单吗？";
                        showVerifyDialog(newBean, msg);
                    }

                }
                    break;
                // Expanding and collapsing only change tmpListData; notifyDataSetChanged makes
                // getView rebind the rows with the new visibility.
                case R.id.order_item_deal_open_btn:
                    tmpListData.add(newBean);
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
     * Starts the deal page only when the context is an Activity_Order_StateOrType_List, through
     * its toOtherActivity; with any other context the click does nothing.
     */
    private void toDealDetail(Context ctx, String grouponId) {
        Intent intent = new Intent(ctx, Activity_DealDetail.class);
        intent.putExtra("grouponId", grouponId);
        if (ctx instanceof Activity_Order_StateOrType_List)
            ((Activity_Order_StateOrType_List) ctx).toOtherActivity(intent);
    }

    /**
     * Runs once per inflated row. Listeners are attached here rather than in getView, so recycled
     * rows keep them.
     */
    private void initViewHodler(ViewHolder holder, View view) {
        holder.mImageV_deal = (ImageView) view.findViewById(R.id.ImageV_deal);
        holder.mImageV_from = (ImageView) view.findViewById(R.id.ImageV_from);
        holder.line_under_address = (ImageView) view.findViewById(R.id.line_under_address);
        holder.mTextV_title = (TextView) view.findViewById(R.id.TextV_title);
        holder.mTextV_amount = (TextView) view.findViewById(R.id.TextV_amount);
        holder.mTextV_price = (TextView) view.findViewById(R.id.TextV_price);
        holder.pay_total_price =  (TextView) view.findViewById(R.id.pay_total_price);
        holder.TV_total_price =  (TextView) view.findViewById(R.id.TV_total_price);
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

        // The image and title are made clickable so either one opens the deal page.
        holder.mImageV_deal.setClickable(true);
        holder.mImageV_deal.setOnClickListener(clickListener);
        holder.mTextV_title.setClickable(true);
        holder.mTextV_title.setOnClickListener(clickListener);

        holder.mBtn_action.setOnClickListener(clickListener);
    }

    /* 产品信息部分 */
    private void initView(ViewHolder holder, int type, MyGroup_New_Orders_Bean order, MyGroup_New_Groupons_Bean groupon) {

        // Shared sections are bound first. The resource-type branches then override visibility,
        // including the voucher row for type 3.
        setMulProp(holder.mLinearL_mulProp, order);
        setVoucher(holder, order);
        setService(holder.mLinearL_service, groupon);

        /* 独立设置该条目的状态 */
        int resourceType = groupon.getResourceType();
        // Type 3 shows postage and a delivery address and hides the phone row. Every other type
        // shows the order's mobile number and hides the postage and address rows.
        switch (resourceType) {
            // 商品
            case 3:
                // Repeats setVoucher's visibility rule: a zero coupon discount hides the voucher
                // row.
                if (order.getCashCouponDiscount() == 0) {
                    holder.mLinearL_voucher.setVisibility(View.GONE);
                } else {
                    holder.mLinearL_voucher.setVisibility(View.VISIBLE);
                    holder.mTextV_voucher.setVisibility(View.VISIBLE);
                    holder.mTextV_voucher.setText(Utils.getMoneyText(order.getCashCouponDiscount()));
                }

                holder.mTextV_due_date.setVisibility(View.GONE);
                holder.mLinearL_phone.setVisibility(View.GONE);
                holder.line_under_address.setVisibility(View.GONE);
                holder.mTextV_unUsed.setVisibility(View.GONE);
                holder.TV_unUsed.setVisibility(View.GONE);
                holder.mLinearL_bought_time.setVisibility(View.GONE);
                holder.postage_layout.setVisibility(View.VISIBLE);
                holder.TV_postage.setVisibility(View.VISIBLE);
                holder.TV_postage.setText(R.string.postage);
                holder.mTextV_postage.setVisibility(View.VISIBLE);
                // A zero postage shows as "￥ 0" without calling getMoneyText.
                if (order.getPostage() == 0) {
                    holder.mTextV_postage.setText("￥ " + 0);
                } else {
                    holder.mTextV_postage.setText("￥ " + Utils.getMoneyText(order.getPostage()));
                }

                /* 设置地址 */
                holder.mLinearL_address.setVisibility(View.VISIBLE);
                // The address text is the address on one line, then the phone and name separated
                // by two spaces.
                holder.mTextV_address.setText(order.getExtInfo().getAddress() + "\n" +
                        order.getExtInfo().getPhone() + "  " +
                        order.getExtInfo().getName());
                holder.mLinearL_exp_state.setVisibility(View.GONE);
                holder.mLinearL_bottom.setVisibility(View.VISIBLE);

                // 去支付/以过期
                holder.mBtn_action.setVisibility(View.VISIBLE);
                holder.mBtn_action.setBackgroundResource(R.drawable.order_buy_btn_bg);

                // 未过期未下线
                if (groupon.getIsExpired() == 0 && groupon.getIsOffline() == 0) {
                    holder.mBtn_action.setText(R.string.pay);
                    holder.mBtn_action.setClickable(true);
                    canPay = true;
                    holder.cancle_order_layout.setVisibility(View.VISIBLE);
                    holder.cancle_order_btn.setText(context.getResources().getString(R.string.cancel_order));
                }
                // 已过期或者已下线
                else {
                    holder.mBtn_action.setVisibility(View.GONE);
                    holder.cancle_order_layout.setVisibility(View.VISIBLE);
                    holder.cancle_order_btn.setText(context.getResources().getString(R.string.delete_order));
                    /* 设置过期状态 */
                    holder.mLinearL_exp_state.setVisibility(View.VISIBLE);
                    holder.mTextV_exp_state.setVisibility(View.VISIBLE);
                    holder.express_state_text.setText(
                            context.getString(R.string.had_dued_date));
                }

                // The label is chosen as follows: payAgentType 3 shows the alipay text, 2 shows
                // tenpay, and 4 with bankType 0 shows WeChat tenpay. Any other pair leaves the
                // text unchanged.
                holder.mLinearL_payType.setVisibility(View.VISIBLE);
                if (order.getPayAgentType() == 3) {
                    holder.mTextV_payType.setText(R.string.payType_alipay);
                } else if (order.getPayAgentType() == 2) {
                    holder.mTextV_payType.setText(R.string.payType_tenpay);
                } else if (order.getPayAgentType() == 4 && order.getBankType() == 0) {
                    holder.mTextV_payType.setText(R.string.payType_tenpay_WX);
                }

                break;
            // Non-type-3 rows follow the same pay, cancel and expiry rules as type 3, but show the
            // phone row instead of the address.
            default:
                holder.postage_layout.setVisibility(View.GONE);
                holder.mTextV_postage.setVisibility(View.GONE);
                holder.TV_postage.setVisibility(View.GONE);
                holder.mLinearL_address.setVisibility(View.GONE);
                holder.mLinearL_exp_state.setVisibility(View.GONE);
                holder.mTextV_unUsed.setVisibility(View.GONE);
                holder.TV_unUsed.setVisibility(View.GONE);
                holder.mTextV_due_date.setVisibility(View.GONE);
                holder.mLinearL_bought_time.setVisibility(View.GONE);
                holder.mLinearL_phone.setVisibility(View.VISIBLE);
                holder.line_under_address.setVisibility(View.VISIBLE);
                holder.mTextV_phone.setText(order.getMobile());
                holder.mLinearL_bottom.setVisibility(View.VISIBLE);
                // 去支付/以过期
                holder.mBtn_action.setVisibility(View.VISIBLE);
                holder.mBtn_action.setBackgroundResource(R.drawable.order_buy_btn_bg);

                // 未过期未下线
                if (groupon.getIsExpired() == 0 && groupon.getIsOffline() == 0) {
                    holder.mBtn_action.setText(R.string.pay);
                    holder.mBtn_action.setClickable(true);
                    canPay = true;
                    holder.cancle_order_layout.setVisibility(View.VISIBLE);
                    holder.cancle_order_btn.setText(context.getResources().getString(R.string.cancel_order));
                } // 已过期或者已下线
                else {
                    holder.mBtn_action.setVisibility(View.GONE);
                    holder.cancle_order_layout.setVisibility(View.VISIBLE);
                    holder.cancle_order_btn.setText(context.getResources().getString(R.string.delete_order));

                    holder.mLinearL_exp_state.setVisibility(View.VISIBLE);
                    holder.mTextV_exp_state.setVisibility(View.VISIBLE);
                    holder.express_state_text.setText(
                            context.getString(R.string.had_dued_date));
                }

                holder.mLinearL_payType.setVisibility(View.VISIBLE);
                if (order.getPayAgentType() == 3) {
                    holder.mTextV_payType.setText(R.string.payType_alipay);
                } else if (order.getPayAgentType() == 2) {
                    holder.mTextV_payType.setText(R.string.payType_tenpay);
                } else if (order.getPayAgentType() == 4 && order.getBankType() == 0) {
                    holder.mTextV_payType.setText(R.string.payType_tenpay_WX);
                }
                break;
        }
        // The divider shows when the phone row or the pay type row is visible. Both branches make
        // the pay type row visible, so this check is where the divider's final state is decided.
        if (holder.mLinearL_phone.getVisibility() == View.VISIBLE || holder.mLinearL_payType.getVisibility() == View.VISIBLE) {
            holder.line_under_address.setVisibility(View.VISIBLE);
        } else {
            holder.line_under_address.setVisibility(View.GONE);
        }
    }

    /* 设置抵用券 */
    private void setVoucher(ViewHolder holder, MyGroup_New_Orders_Bean order) {

        // 设置抵用券
        holder.mLinearL_voucher.setVisibility(View.VISIBLE);
        // A zero discount hides the whole voucher row. Otherwise the row shows the discount amount
        // and an original-price line.
        if (order.getCashCouponDiscount() == 0) {
            holder.mLinearL_voucher.setVisibility(View.GONE);
        } else {
            holder.mLinearL_voucher.setVisibility(View.VISIBLE);
            holder.mTextV_voucher.setVisibility(View.VISIBLE);
            holder.mTextV_voucher.setText(Utils.getMoneyText(order.getCashCouponDiscount()));
            String orderFrom = context.getResources().getString(R.string.groupon);
            String orderFromQtuan = context.getResources().getString(R.string.qqTuan);
            // The qqTuan label is added only for fromGP 0; the orderFrom string is read but not
            // displayed.
            holder.voucherFromName.setText(order.getFromGP() == 0 ? "（" + orderFromQtuan + "）" : "");
            holder.total_price_layout.setVisibility(View.VISIBLE);
            // The price before the coupon is the total plus the discount. For example, a total of
            // 8800 with a discount of 1000 shows getMoneyText(9800).
            int payNum = order.getTotalPrice() + order.getCashCouponDiscount();
            holder.total_price_text.setText(Utils.getMoneyText(payNum));
        }

    }

    /**
     * Expects the service layout's first child to be an ImageView and its second a TextView.
     */
    private void setService(LinearLayout ll, MyGroup_New_Groupons_Bean groupon) {
        ImageView iv = (ImageView) ll.getChildAt(0);
        TextView tv = (TextView) ll.getChildAt(1);
        // refundType 2, 4 and 8 each get their own icon and text; any other value shows the
        // no-refund pair.
        int i = groupon.getRefundType();
        if (i == 2) {
            iv.setBackgroundResource(R.drawable.due_date_refund);
            tv.setText(R.string.due_date_refund);
        } else if (i == 4) {
            iv.setBackgroundResource(R.drawable.seven_refund);
            tv.setText(R.string.seven_refund);
        } else if (i == 8) {
            iv.setBackgroundResource(R.drawable.no_room_refund);
            tv.setText(R.string.no_room_refund);
        } else {
            iv.setBackgroundResource(R.drawable.no_refund);
            tv.setText(R.string.no_refund);
        }
    }

    /**
     * A null or empty stock string hides the section. Otherwise one gray 14sp TextView with the
     * stock text is added.
     */
    private void setMulProp(LinearLayout ll, MyGroup_New_Orders_Bean order) {
        /* 设置多种规格， 及面额等信息 */
        ll.setVisibility(View.VISIBLE);
        String str = order.getStock();
        if (str == null || "".equals(str)) {
            ll.setVisibility(View.GONE);
        } else {
            // Clearing first stops a recycled row from stacking a new TextView on top of earlier
            // ones.
            ll.removeAllViews();
            TextView tv = new TextView(context);
            tv.setLayoutParams(new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(context.getResources().getColor(R.color.mygroup_item_gray));
            tv.setText(str);
            ll.addView(tv);
        }
    }

    /**
     * Confirmation for cancel or delete. On confirm it shows a progress dialog, sends the request
     * and records bean in delTmpBean. The negative button clears delTmpBean.
     */
    private void showVerifyDialog(final MyGroup_New_Orders_Bean bean, String msg) {
        AlertDialog appExitDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.toast)
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress text follows cancleOrdelt, which the cancel button set
                        // before this dialog opened.
                        if (cancleOrdelt == 0) {
                            mProgress = BaseHelper.showProgress(context, null, context.getResources()
                                                                                          .getString(R.string.del_cancel_hint), false, true);
                        } else {
                            mProgress = BaseHelper.showProgress(context, null, context.getResources()
                                                                                          .getString(R.string.order_deling), false, true);
                        }

                        // The request type is chosen again from the groupon's current expired and
                        // offline flags, looked up through newBean.
                        MyGroup_New_Groupons_Bean groupon = allGroups.get(newBean.getGrouponId());
                        if (groupon.getIsExpired() == 0 && groupon.getIsOffline() == 0) {
                            AnalyticUtil.onEvent(context, context.getString(R.string.Mygroup_arrearage_cancel), context.getString(R.string.Mygroup_arrearage_cancel));
                            cancelOrder(true, bean, new MyHttpConnectionListener());
                        } else {
                            AnalyticUtil.onEvent(context, context.getString(R.string.Mygroup_arrearage_delete), context.getString(R.string.Mygroup_arrearage_delete));
                            deleteOrder(true, bean, new MyHttpConnectionListener());
                        }
                        // delTmpBean is set here, after the request has started; the success
                        // message reads it to decide which row to remove.
                        delTmpBean = bean;
                    }

                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the negative button clears delTmpBean; closing by back or an
                        // outside touch leaves it unchanged.
                        dialog.cancel();
                        delTmpBean = null;
                    }

                }).create();
        appExitDialog.setCancelable(true);
        appExitDialog.setCanceledOnTouchOutside(true);
        appExitDialog.show();
    }

    /**
     * Cancelling sends the same request as deleting; only the confirm text, analytics event and
     * toasts differ.
     */
    private void cancelOrder(boolean useCache, MyGroup_New_Orders_Bean bean, HttpConnectionListener httpConnectionListener) {
        deleteOrder(useCache, bean, httpConnectionListener);
    }

    /**
     * Posts the order to the server's order/delete endpoint. The listener's downloadEnd receives
     * the response.
     */
    private void deleteOrder(boolean useCache, MyGroup_New_Orders_Bean bean, HttpConnectionListener httpConnectionListener) {
        // The request goes ahead when checkNetwork reports a connection or when useCache is true;
        // both callers in this class pass true.
        if (Utils.checkNetwork(context) || useCache) {
            StringBuffer url = new StringBuffer();
            url.append("https://mapi.example/");
            url.append("order/delete");

            HttpHandler http = new DataHttpHandler(context,
                    3, 0,
                    true, useCache);
            http.addPostParamete("clientId", context
                    .getString(R.string.app_platform_id));
            http.addPostParamete("clientVer", context
                    .getString(R.string.app_version_name));
            http.addPostParamete("version", context
                    .getString(R.string.mapi_version));

            // The order id, fromGP and stored uin are joined as "orderId=…&fromGP=…&uin=…". The
            // string is then passed to SecurityUtil.encrypt with the uin and sent as the cdata
            // parameter.
            StringBuffer cdata = new StringBuffer();
            cdata.append("orderId=" + bean.getOrderId());
            cdata.append("&fromGP=" + bean.getFromGP());
            cdata.append("&uin=" + Config.getStringPreferences(context, "uin"));
            http.addPostParamete("skey", Config.getStringPreferences(context,
                    "skey"));
            http.addPostParamete("cdata", SecurityUtil.encrypt(
                    Config.getStringPreferences(context, "uin"), cdata
                            .toString(), false));
            http.setRequestUrl(url.toString());
            // The state listener does nothing; results arrive only through httpConnectionListener.
            http.setHttpHandlerListener(new HttpHandlerStateListener() {

                @Override
                public void setHttpResponseState(HttpHandler http, int state) {
                }
            });
            http.setHttpListener(httpConnectionListener);
            http.execute();
        } else {
            Toast.makeText(context, "网络错误", 1000).show();
        }
    }

    /**
     * Turns the delete response into a handler message, so the list and toasts change inside
     * handleMessage rather than in this callback.
     */
    class MyHttpConnectionListener implements HttpConnectionListener {

        @Override
        public void downloadEnd(HttpHandler http, Object data) {
            try {

                // The body is parsed as a JSON object and its retCode string is compared with "0".
                JSONObject jObj0 = new JSONObject(data.toString());
                // Any other retCode is sent as msg.obj with ORDER_DELETE_FAIL, where handleMessage
                // picks the toast for it.
                if ("0".equals(jObj0.getString("retCode"))) {
                    handler.sendEmptyMessage(ORDER_DELETE_SUCCESS);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = ORDER_DELETE_FAIL;
                    msg.obj = jObj0.getString("retCode");
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
