/*
 * Shows one group-buying deal. onCreate reads the deal id and optional map coordinates from the
 * launching intent, binds the views and posts a request message to the Handler. getDetail sends
 * the request, and its callback turns the JSON reply into a DetailBean, an error code or an
 * ended-deal code, then sends that back through the same Handler. The RETURN_DETAIL case fills the
 * page through updateUI and starts a countdown that ticks once a second. The fields detailBean,
 * remainingTime and currentTime carry the reply's state to the click listener, which opens
 * sub-pages, sharing, ordering or login, or retries after an error.
 */
package com.raltelio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.adapter.OtherGroupAdapter;
import com.raltelio.bean.BusinessMapBean;
import com.raltelio.bean.DealBean;
import com.raltelio.bean.DetailBean;
import com.raltelio.bean.MapInfo;
import com.raltelio.bean.MercInfo;
import com.raltelio.bean.RecentViewBean;
import com.raltelio.bean.ShopBean;
import com.raltelio.data.Config;
import com.raltelio.db.RecentViewOpt;
import com.raltelio.imgloader.DiscCacheAware;
import com.raltelio.imgloader.DisplayImageOptions;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.imgloader.ImageLoaderConfiguration;
import com.raltelio.mapgroup.Activity_Business_Map;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.JsonUtils;
import com.raltelio.util.Utils;
import com.raltelio.util.WeiXinUtils;
import com.raltelio.view.MyScrollView;
import com.raltelio.view.MyScrollViewListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购详情页
 *
 */
public class Activity_DealDetail extends ActivityBased {
    /**
     * Log prefix used by the scroll listener's debug output.
     */
    private final String TAG = "Activity_DealDetail";


    /**
     * Image loader setup built in init; the loader is initialised once per onCreate and then
     * reused for both the big image and the share-image disk-cache lookup.
     */
    private ImageLoaderConfiguration configuration;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    /**
     * Analytics parameter names; values is filled position by position to match them (channel,
     * platform, deal id, city, sub-class) each time an event with parameters is sent.
     */
    private String[] keys;
    private String[] values;

    /**
     * Three mutually exclusive states share the screen: loading_view while a request runs,
     * myScrollView for loaded content, and ex_layout for an error with tap-to-retry.
     */
    private MyScrollView myScrollView;
    private LinearLayout ex_layout;
    private LinearLayout other_more_btn;
    private LinearLayout loading_view;


    /* 标题栏中的相关控件 */
    private RelativeLayout title_bar;
    private ImageView refund_tag;
    private TextView deal_refund_hint;

    /* scroll中上部分相关控件 */
    private RelativeLayout scroll_top_view;
    private TextView detail_title;
    private TextView deal_price;
    private TextView deal_price2;
    /**
     * Second price bar that the scroll listener shows only after the top image has scrolled past.
     */
    private RelativeLayout price_layout2_parent;
    private TextView deal_old_price;
    private TextView deal_old_price2;
    private TextView deal_discount_num;
    private TextView deal_sales_num;
    private TextView sales_time;
    private TextView business_info_num;
    private TextView comment_num;
    private ImageView detail_img;
    private WebView tips_content;
    private WebView detail_sub_content;
    private RatingBar comment_ratingbar;
    private TextView scroll_price;
    private TextView scroll_old_price;
    private ListView other_group_list;
    private Button buy_btn;
    private Button buy_btn2;
    private TextView ex_text;
    /**
     * Last parsed reply; it stays null until the first RETURN_DETAIL message, so the share and buy
     * handlers check it before use.
     */
    private DetailBean detailBean;
    /**
     * Countdown value, computed in updateUI as end time minus server time and lowered by one on
     * each REMAININGTIME tick.
     */
    private long remainingTime;

    private OtherGroupAdapter otherGroupAdapter;
    /**
     * Deal id taken from the launch intent; it is sent with every detail request and reused for
     * the comments page, ordering and the recent-view record.
     */
    private String grouponId;

    /**
     * Top of the line2 view, refreshed on every global layout pass.
     */
    private int scr_H = 0;
    /**
     * Server time from the last reply's "time" field; it stays 0 until a reply carrying that field
     * arrives.
     */
    private long currentTime;
    /**
     * Coordinates passed in by the map screen; getDetail sends them only when isMapGroup is set
     * and both are non-null.
     */
    private String map_lo;
    private String map_la;
    private boolean isMapGroup = false;

    /**
     * 界面分享弹出框体
     **/
    private PopupWindow shareDialog;

    /**
     * Message codes for the Handler: REQUEST_DETAIL starts a fetch, RETURN_DETAIL carries the
     * parsed bean, NETWORK_EX and SERVICE_EX pick the error text, REMAININGTIME is the countdown
     * tick, and GROUP_OVER swaps in the no-deal view.
     */
    private final static int REQUEST_DETAIL = 1;
    private final static int RETURN_DETAIL = 2;
    private final static int NETWORK_EX = 3;
    private final static int SERVICE_EX = 4;
    private final static int REMAININGTIME = 5;
    private final static int GROUP_OVER = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail2);
        keys = new String[]{"ChannelId", "PlatformId", "DealId", "CityId", "CateId"};
        // getExtras() is read directly, so this screen needs an extras bundle in its launch
        // intent; the other three extras fall back to false or null when absent.
        grouponId = getIntent().getExtras().getString("grouponId");
        isMapGroup = getIntent().getBooleanExtra("isMapGroup", false);
        map_lo = getIntent().getStringExtra("map_longitude");
        map_la = getIntent().getStringExtra("map_latitude");
        init();
        // The fetch goes through the Handler rather than being called directly, so it runs after
        // onCreate returns and after init has bound every view the reply will touch.
        handler.sendEmptyMessage(REQUEST_DETAIL);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Drops queued messages, including the self-reposting REMAININGTIME tick, so no UI update
        // runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void init() {

        // Turns on memory and disk caching for displayed images; the share action later looks up
        // the cached file on disk, so it finds nothing unless the image was loaded through this
        // loader.
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory()
                .cacheOnDisc().build();
        configuration = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build();
        imageLoader.init(configuration);

        myScrollView = (MyScrollView) findViewById(R.id.content_scr_view);

        myScrollView.setMyScrollViewListener(myScrollViewListener);
        // Each layout pass re-measures line2 into scr_H, so the value follows later content
        // changes such as WebView loads.
        myScrollView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        price_layout2_parent = (RelativeLayout) findViewById(R.id.price_layout2_parent);
        loading_view = (LinearLayout) findViewById(R.id.loading_view);
        ex_layout = (LinearLayout) findViewById(R.id.ex_layout);
        other_more_btn = (LinearLayout) findViewById(R.id.other_more_btn);

        title_bar = (RelativeLayout) findViewById(R.id.title_bar);
        scroll_top_view = (RelativeLayout) findViewById(R.id.scroll_top_view);

        detail_title = (TextView) findViewById(R.id.detail_title);
        deal_price = (TextView) findViewById(R.id.deal_price);
        deal_price2 = (TextView) findViewById(R.id.deal_price2);
        deal_old_price = (TextView) findViewById(R.id.deal_old_price);
        deal_old_price2 = (TextView) findViewById(R.id.deal_old_price2);
        deal_discount_num = (TextView) findViewById(R.id.deal_discount_num);
        deal_sales_num = (TextView) findViewById(R.id.deal_sales_num);
        sales_time = (TextView) findViewById(R.id.sales_time);
        business_info_num = (TextView) findViewById(R.id.business_info_num);
        comment_num = (TextView) findViewById(R.id.comment_num);
        scroll_price = (TextView) findViewById(R.id.scroll_price);
        scroll_old_price = (TextView) findViewById(R.id.scroll_old_price);
        ex_text = (TextView) findViewById(R.id.ex_text);
        refund_tag = (ImageView) findViewById(R.id.refund_tag);
        deal_refund_hint = (TextView) findViewById(R.id.deal_refund_hint);

        detail_img = (ImageView) findViewById(R.id.detail_img);
        android.view.ViewGroup.LayoutParams lp = detail_img.getLayoutParams();
        // Sets the big image height to three fifths of the first display metric; for example, a
        // value of 1080 gives 3 * 1080 / 5 = 648.
        lp.height = 3 * Utils.getDisplayMetrics(this)[0] / 5;
        tips_content = (WebView) findViewById(R.id.tips_content);
        detail_sub_content = (WebView) findViewById(R.id.detail_sub_content);

        comment_ratingbar = (RatingBar) findViewById(R.id.comment_ratingbar);
        other_group_list = (ListView) findViewById(R.id.other_group_list);
        buy_btn = (Button) findViewById(R.id.buy_btn);
        buy_btn2 = (Button) findViewById(R.id.buy_btn2);

        // One shared listener serves every clickable view and dispatches on the view id.
        ex_layout.setOnClickListener(clickListener);
        other_more_btn.setOnClickListener(clickListener);
        detail_img.setOnClickListener(clickListener);
        buy_btn.setOnClickListener(clickListener);
        buy_btn2.setOnClickListener(clickListener);
        findViewById(R.id.title).setOnClickListener(clickListener);
        findViewById(R.id.title_back).setOnClickListener(clickListener);
        findViewById(R.id.scr_title_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_share).setOnClickListener(clickListener);
        findViewById(R.id.scr_btn_share).setOnClickListener(clickListener);

        findViewById(R.id.detail_sub_click).setOnClickListener(clickListener);
        findViewById(R.id.business_info).setOnClickListener(clickListener);
        findViewById(R.id.detail_comment).setOnClickListener(clickListener);
        findViewById(R.id.merc_address_layout).setOnClickListener(clickListener);
        findViewById(R.id.call_phone_btn).setOnClickListener(clickListener);

    }

    /**
     * Created while the activity is constructed on the main thread, so every case runs there;
     * network callbacks post here so they never touch views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_DETAIL:
                    getDetail(grouponId);
                    break;

                // Sends the analytics event only after updateUI, reading the grouponId and
                // sub-class from the bean that was just shown.
                case RETURN_DETAIL:
                    Bundle bundle = (Bundle) msg.obj;
                    detailBean = (DetailBean) bundle.get("bean");
                    updateUI(detailBean);
                    values = new String[]{getString(R.string.app_channel), getString(R.string.app_platform_id),
                            detailBean.getResult().getGrouponId() + "", Config.getCurrentCityId(Activity_DealDetail.this) + "",
                            detailBean.getResult().getSupplierSubClass()};
                    AnalyticUtil.onEvents(Activity_DealDetail.this, "DDetails", keys, values);
                    break;

                // NETWORK_EX and SERVICE_EX differ only in their message text; both hide loading
                // and content and show the tappable error layout, whose click sends REQUEST_DETAIL
                // again.
                case NETWORK_EX:
                    loading_view.setVisibility(View.GONE);
                    myScrollView.setVisibility(View.GONE);
                    ex_text.setText(R.string.connect_network_ex);
                    ex_layout.setVisibility(View.VISIBLE);
                    break;

                case SERVICE_EX:
                    loading_view.setVisibility(View.GONE);
                    myScrollView.setVisibility(View.GONE);
                    ex_text.setText(R.string.connect_service_ex);
                    ex_layout.setVisibility(View.VISIBLE);
                    break;

                // Each tick lowers remainingTime by one and redraws it. The tick reposts itself
                // after 1000 ms until the value reaches zero or below, then greys out and disables
                // both buy buttons the same way updateUI does for an expired deal.
                case REMAININGTIME:
                    remainingTime--;
                    sales_time.setText(getString(R.string.remaining_time) + Utils.getRemainingTime(Activity_DealDetail.this, remainingTime));
                    if (remainingTime <= 0) {
                        buy_btn.setText(R.string.is_over);
                        buy_btn.setEnabled(false);
                        buy_btn.setFocusable(false);
                        buy_btn.setBackgroundResource(R.drawable.btn_gray);
                        buy_btn.setTextColor(Color.parseColor("#a8a8a8"));

                        buy_btn2.setText(R.string.is_over);
                        buy_btn2.setEnabled(false);
                        buy_btn2.setFocusable(false);
                        buy_btn2.setBackgroundResource(R.drawable.btn_gray);
                        buy_btn2.setTextColor(Color.parseColor("#a8a8a8"));
                    } else {
                        handler.sendEmptyMessageDelayed(REMAININGTIME, 1000);
                    }
                    break;
                // Reached when the server reports the ended-deal code; it hides all three normal
                // states and shows the no_groups_layout.
                case GROUP_OVER:
                    loading_view.setVisibility(View.GONE);
                    myScrollView.setVisibility(View.GONE);
                    ex_layout.setVisibility(View.GONE);

                    findViewById(R.id.no_groups_layout).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Fills every section of the page from one parsed reply. It then sets the buy buttons, which
     * start in the active style and are overridden by the sold-out and expired checks, and finally
     * shows the scroll content in place of the loading and error views.
     */
    private void updateUI(DetailBean detailBeans) {
        /**
         * 更新大图片
         */
        String img_url = detailBeans.getResult().getImg() + 660;
        detail_img.setFocusable(true);
        detail_img.setFocusableInTouchMode(true);
        detail_img.requestFocus();
        // The URL is the image field with the digits 660 appended as text, unlike the 290 suffix
        // that the share action looks up in the disk cache.
        imageLoader.displayImage(this, img_url, detail_img);


        /**** 更新团购标题 ****/
        this.detail_title.setText(detailBeans.getResult().getGrouponNameTip());

        /**** 更新团购价格 ****/
        String presentPrice = Utils.getMoneyText(detailBeans.getResult().getPresentPrice());
        // All three price areas (header, sticky bar, scroll bar) get the same present price and a
        // struck-through original price with a currency-sign prefix; setFlags replaces the paint
        // flags, so anti-aliasing is listed again beside the strike-through.
        String originalPrice = Utils.getMoneyText(detailBeans.getResult().getOriginalPrice());
        deal_price.setText(presentPrice);
        deal_price2.setText(presentPrice);
        deal_old_price.setText("\uffe5" + originalPrice);
        deal_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        deal_old_price2.setText("\uffe5" + originalPrice);
        deal_old_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        scroll_price.setText(presentPrice);
        scroll_old_price.setText("\uffe5" + originalPrice);
        scroll_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        /**** 更新团购折扣 ****/
        String discount = String.valueOf(detailBeans.getResult().getDiscount());
        // The discount passes through a String and back to an Integer before formatting, and the
        // localized discount word is then stripped so that only the number remains.
        discount = Utils.getDiscountText(this, Integer.valueOf(discount));
        deal_discount_num.setText(discount.replaceAll(getString(R.string.discount), ""));

        /**** 更新销量及标签 ****/
        long salse = detailBeans.getResult().getTotalSellCount();
        // When sales are below the minimum needed to form the group, the sales tag is hidden and
        // the gap is shown instead; for example, a lower limit of 10 with 4 sold formats no_sales
        // with 6, then appends the build_group text.
        int lowerLimit = detailBeans.getResult().getLowerLimit();
        if (lowerLimit > salse) {
            Utils.setViewVisibility(this, R.id.deal_sales_tag, View.GONE);
            deal_sales_num.setText(getString(R.string.no_sales, (lowerLimit - salse)));
            deal_sales_num.append(getString(R.string.build_group));
        } else {
            Utils.setViewVisibility(this, R.id.deal_sales_tag, View.VISIBLE);
            deal_sales_num.setText(detailBeans.getResult().getTotalSellCount() + "");
        }

        /**** 更新剩余时间 ****/
        remainingTime = detailBeans.getResult().getEndTime() - currentTime;
        // Shows the first countdown value at once and schedules the first tick; this relies on
        // currentTime already holding the server time, which downloadEnd sets before posting
        // RETURN_DETAIL.
        this.sales_time.setText(getString(R.string.remaining_time) + Utils.getRemainingTime(this, remainingTime));
        handler.sendEmptyMessageDelayed(REMAININGTIME, 1000); // 开始计时

        //更新退款规则
        if (2 == detailBeans.getResult().getRefundType()) {
            // Refund types 2, 4 and 8 each choose their own icon and hint; any other value,
            // including 0, falls through to the no-refund pair.
            refund_tag.setImageResource(R.drawable.due_date_refund_detail);
            deal_refund_hint.setText(getResources().getString(R.string.support_due_date_refund));
        } else if (4 == detailBeans.getResult().getRefundType()) {
            refund_tag.setImageResource(R.drawable.seven_refund_detail);
            deal_refund_hint.setText(getResources().getString(R.string.support_seven_refund));
        } else if (8 == detailBeans.getResult().getRefundType()) {
            refund_tag.setImageResource(R.drawable.no_room_refund_detail);
            deal_refund_hint.setText(getResources().getString(R.string.no_room_refund));
        } else {
            refund_tag.setImageResource(R.drawable.no_refund_detail);
            deal_refund_hint.setText(getResources().getString(R.string.no_refund));
        }

        // Resource type 3 hides the whole merchant section and its divider; every other type shows
        // it and fills it from the merchant data below.
        if (3 == detailBeans.getResult().getResourceType()) {
            Utils.setViewVisibility(this, R.id.merc_layout, View.GONE);
            Utils.setViewVisibility(this, R.id.line4, View.GONE);
        } else {
            Utils.setViewVisibility(this, R.id.merc_layout, View.VISIBLE);
            Utils.setViewVisibility(this, R.id.line4, View.VISIBLE);

            /**** 更新商家数量及最近距离 ****/
            if (detailBeans.getMercInfoNum() > 0) {
                // With at least one merchant, the count and the first merchant's name are shown.
                // Coming from the map keeps the count INVISIBLE rather than GONE, so its space in
                // the layout stays.
                business_info_num.setText(detailBeans.getMercInfoNum() + getString(R.string.shop_number_tag));
                business_info_num.setVisibility(isMapGroup ? View.INVISIBLE : View.VISIBLE);

                Utils.setViewVisibility(this, R.id.merc_info, View.VISIBLE);
                MercInfo mercInfo = detailBeans.getMercInfo();

                ((TextView) findViewById(R.id.merc_name)).setText(mercInfo.getName());
                // The distance row appears only for a positive distance, so a value of 0 hides it.
                double yourdistance = mercInfo.getDist();
                if (0.0 < yourdistance) {
                    String distanceText = Utils.getDistanceText(yourdistance);
                    ((TextView) findViewById(R.id.merc_distance)).setText(distanceText);
                    findViewById(R.id.merc_distance).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.merc_distance).setVisibility(View.GONE);
                }

                if (mercInfo.getAddr() != null && !"".equalsIgnoreCase(mercInfo.getAddr())) {
                    ((TextView) findViewById(R.id.address_name)).setText(mercInfo.getAddr());
                    ((TextView) findViewById(R.id.address_name)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    findViewById(R.id.merc_address_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.merc_address_layout).setVisibility(View.GONE);
                }

                if (mercInfo.getTel() != null && !"".equalsIgnoreCase(mercInfo.getTel())) {
                    ((TextView) findViewById(R.id.phone_name)).setText(mercInfo.getTel());
                    findViewById(R.id.call_phone_btn).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.merc_phone_layout).setVisibility(View.GONE);
                    findViewById(R.id.call_phone_btn).setVisibility(View.GONE);
                }
            } else {
                business_info_num.setText(R.string.no_shops_info);
                Utils.setViewVisibility(this, R.id.merc_info, View.GONE);
                Utils.setViewVisibility(this, R.id.call_phone_btn, View.GONE);
            }

            // The vertical "nearest" tag appears only when there is more than one merchant and the
            // listed one is flagged nearest (flag value 1); its text is rewritten for vertical
            // display by Utils.toVertical.
            if (1 < detailBeans.getMercInfoNum() && detailBeans.getMercInfo().getIsNearest() == 1) {
                Utils.setViewVisibility(this, R.id.nearly_tag_view, View.VISIBLE);
                TextView nearlyTagText = (TextView) findViewById(R.id.nearly_tag_view);
                nearlyTagText.setText(Utils.toVertical(nearlyTagText.getText().toString()));
            } else {
                Utils.setViewVisibility(this, R.id.nearly_tag_bg, View.GONE);
                Utils.setViewVisibility(this, R.id.nearly_tag_view, View.GONE);
            }

            ((RelativeLayout) findViewById(R.id.business_info)).setEnabled((1 < detailBeans.getMercInfoNum()));
            ((RelativeLayout) findViewById(R.id.business_info)).setFocusable(1 < detailBeans.getMercInfoNum());

            //若是地图页进来，则不可以点击查看其他分店，其他分店
            if (isMapGroup) {
                // Entry from the map always removes the nearest tag and disables the branch list,
                // overriding the merchant-count choice made just above.
                Utils.setViewVisibility(this, R.id.nearly_tag_bg, View.GONE);
                Utils.setViewVisibility(this, R.id.nearly_tag_view, View.GONE);
                (((RelativeLayout) findViewById(R.id.business_info))).setEnabled(false);
                (((RelativeLayout) findViewById(R.id.business_info))).setFocusable(false);

            }
        }

        // 若子级详情为空，屏蔽此项
        String detail_sub_content_str = "";
        // Non-empty description HTML is wrapped in a fixed page template with font and link
        // styles; an empty or null description hides the five views of that section.
        if (detailBeans.getResult().getWapDesc() != null && !"".equalsIgnoreCase(detailBeans.getResult().getWapDesc())) {
            detail_sub_content_str = (detailBeans.getResult().getWapDesc());
            detail_sub_content_str = "<html> \n<head> \n<style type=\"text/css\"> \n"
                    + "body {font-style:normal; font-family: \"DroidSansFallback\"; font-size: 14; line-height: 1.5; text=\"#00000000\"}\n"
                    + "a {color:#8FB554; text-decoration:none;}\n"
                    + "</style> \n</head> \n<body>"
                    + detail_sub_content_str
                    + "</body>\n</html>";
            Utils.setViewVisibility(this, R.id.detail_sub_title, View.VISIBLE);
            Utils.setViewVisibility(this, R.id.line2, View.VISIBLE);
            Utils.setViewVisibility(this, R.id.detail_sub_line, View.VISIBLE);
            Utils.setViewVisibility(this, R.id.detail_sub_content, View.VISIBLE);
            Utils.setViewVisibility(this, R.id.below_line_detail_sub_content, View.VISIBLE);

        } else {
            Utils.setViewVisibility(this, R.id.detail_sub_title, View.GONE);
            Utils.setViewVisibility(this, R.id.line2, View.GONE);
            Utils.setViewVisibility(this, R.id.detail_sub_line, View.GONE);
            Utils.setViewVisibility(this, R.id.detail_sub_content, View.GONE);
            Utils.setViewVisibility(this, R.id.below_line_detail_sub_content, View.GONE);
        }

        // The WebView is loaded even when the string is empty, which clears any earlier content.
        // JavaScript and file access are turned off, and focus is removed so it cannot take focus
        // from the top image.
        detail_sub_content.setFocusable(false);
        detail_sub_content.setFocusableInTouchMode(false);
        detail_sub_content.getSettings().setLoadWithOverviewMode(true);
        detail_sub_content.getSettings().setJavaScriptEnabled(false);
        detail_sub_content.getSettings().setAllowFileAccess(false);
        detail_sub_content.getSettings().setDefaultTextEncodingName("UTF-8");
        detail_sub_content.loadDataWithBaseURL("", detail_sub_content_str, "text/html", "utf-8", "");

        // 若特别提示为空，屏蔽此项
        String tips_content_str = "";
        // The tips text goes through the same template and the same empty check as the
        // description, but only tips_layout is toggled.
        if (detailBeans.getResult().getSpeTips() != null && !"".equalsIgnoreCase(detailBeans.getResult().getSpeTips())) {
            tips_content_str = (detailBeans.getResult().getSpeTips());
            tips_content_str = "<html> \n<head> \n<style type=\"text/css\"> \n"
                    + "body {font-style:normal; font-family: \"DroidSansFallback\"; font-size: 14; line-height: 1.5; text=\"#00000000\"}\n"
                    + "a {color:#8FB554; text-decoration:none;}\n"
                    + "</style> \n</head> \n<body>"
                    + tips_content_str
                    + "</body>\n</html>";

            Utils.setViewVisibility(this, R.id.tips_layout, View.VISIBLE);
        } else {
            Utils.setViewVisibility(this, R.id.tips_layout, View.GONE);
        }

        // Settings and loading mirror the description WebView, except that overview mode is not
        // set here.
        tips_content.setFocusable(false);
        tips_content.setFocusableInTouchMode(false);
        tips_content.getSettings().setJavaScriptEnabled(false);
        tips_content.getSettings().setAllowFileAccess(false);
        tips_content.getSettings().setDefaultTextEncodingName("UTF-8");
        tips_content.loadDataWithBaseURL("", tips_content_str, "text/html", "utf-8", "");

        // The comment row is clickable only when a count above zero exists. The score is divided
        // by 100 for the rating bar; for example, a score of 450 shows 4.5 stars.
        if (detailBeans.getComment() != null && detailBeans.getComment().getGrouponComment() != null && detailBeans.getComment().getGrouponComment().getCommentCount() > 0) {
            comment_num.setText(detailBeans.getComment().getGrouponComment().getCommentCount() + getString(R.string.comment_num_tag));
            comment_ratingbar.setRating(detailBeans.getComment().getGrouponComment().getScore() / (float) 100);
            comment_ratingbar.setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.detail_comment)).setEnabled(true);
            ((RelativeLayout) findViewById(R.id.detail_comment)).setFocusable(true);
        } else {
            comment_num.setText(R.string.no_comments);
            comment_ratingbar.setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.detail_comment)).setEnabled(false);
            ((RelativeLayout) findViewById(R.id.detail_comment)).setFocusable(false);
        }

        // Focus is requested again after the WebViews and other sections are filled, so the top
        // image rather than a later view holds it.
        detail_img.setFocusable(true);
        detail_img.setFocusableInTouchMode(true);
        detail_img.requestFocus();

        // Related deals start collapsed to at most three rows; the "more" button later calls this
        // with isAll set to true.
        initOtherGroupView(detailBeans.getItemlink(), false);
        // Both buttons are first reset to the active look, then the two checks below may override
        // them; the expiry check runs last, so a deal that is both sold out and expired shows the
        // expired text.
        buy_btn.setBackgroundResource(R.drawable.buy_btn_bg2);
        buy_btn.setTextColor(Color.WHITE);
        buy_btn2.setBackgroundResource(R.drawable.buy_btn_bg2);
        buy_btn2.setTextColor(Color.WHITE);
        if (1 == detailBeans.getResult().getIsSoldOut()) {
            buy_btn.setText(R.string.is_none);
            buy_btn.setEnabled(false);
            buy_btn.setFocusable(false);
            buy_btn.setBackgroundResource(R.drawable.btn_gray);
            buy_btn.setTextColor(Color.parseColor("#a8a8a8"));

            buy_btn2.setText(R.string.is_none);
            buy_btn2.setEnabled(false);
            buy_btn2.setFocusable(false);
            buy_btn2.setBackgroundResource(R.drawable.btn_gray);
            buy_btn2.setTextColor(Color.parseColor("#a8a8a8"));
        }
        if (remainingTime <= 0) {
            buy_btn.setText(R.string.is_over);
            buy_btn.setEnabled(false);
            buy_btn.setFocusable(false);
            buy_btn.setBackgroundResource(R.drawable.btn_gray);
            buy_btn.setTextColor(Color.parseColor("#a8a8a8"));

            buy_btn2.setText(R.string.is_over);
            buy_btn2.setEnabled(false);
            buy_btn2.setFocusable(false);
            buy_btn2.setBackgroundResource(R.drawable.btn_gray);
            buy_btn2.setTextColor(Color.parseColor("#a8a8a8"));
        }

        // Content is made visible only after every section has been filled, which also hides any
        // error layout left over from a retry.
        loading_view.setVisibility(View.GONE);
        ex_layout.setVisibility(View.GONE);
        myScrollView.setVisibility(View.VISIBLE);
    }


    /**
     * Fills the related-deals list. Lists of three or fewer always show in full; longer lists show
     * the first three plus the "more" row unless isAll is set. For example, five deals with isAll
     * false show three rows and the button, and a later call with true shows all five and hides
     * the button. A null or empty list hides the section.
     */
    private void initOtherGroupView(ArrayList<DealBean> otherGroup, boolean isAll) {
        if (otherGroup != null && otherGroup.size() > 0) {
            if (3 >= otherGroup.size()) {
                Utils.setViewVisibility(this, R.id.other_group_more, View.GONE);
                otherGroupAdapter = new OtherGroupAdapter(this, getOtherGroupMaps(otherGroup));
            } else {
                if (isAll) {
                    Utils.setViewVisibility(this, R.id.other_group_more, View.GONE);
                    otherGroupAdapter = new OtherGroupAdapter(this, getOtherGroupMaps(otherGroup));
                } else {
                    Utils.setViewVisibility(this, R.id.other_group_more, View.VISIBLE);
                    ArrayList<DealBean> otherGroup_temp = new ArrayList<DealBean>();
                    otherGroup_temp.add(otherGroup.get(0));
                    otherGroup_temp.add(otherGroup.get(1));
                    otherGroup_temp.add(otherGroup.get(2));
                    otherGroupAdapter = new OtherGroupAdapter(this, getOtherGroupMaps(otherGroup_temp));
                }
            }
            // The ListView height is set to the summed row heights so every row gets room without
            // the list scrolling on its own.
            other_group_list.setHeaderDividersEnabled(true);
            other_group_list.setAdapter(otherGroupAdapter);
            ListAdapter listAdapter = other_group_list.getAdapter();
            // Each row is inflated and measured with measure(0, 0), which is UNSPECIFIED in both
            // dimensions. Dividers are counted as rows plus one; for example, three 100 px rows
            // with a 2 px divider give 300 + 2 * 4 = 308.
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, other_group_list);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            android.view.ViewGroup.LayoutParams params = other_group_list.getLayoutParams();
            params.height = totalHeight + other_group_list.getDividerHeight() * (listAdapter.getCount() + 1);
            Utils.setViewVisibility(this, R.id.other_group_layout, View.VISIBLE);
            Utils.setViewVisibility(this, R.id.line6, View.VISIBLE);
        } else {
            Utils.setViewVisibility(this, R.id.other_group_layout, View.GONE);
            Utils.setViewVisibility(this, R.id.line6, View.GONE);
        }

    }

    /**
     * Builds one map per deal with the keys price, title and grouponId, in the same order as the
     * input list, for OtherGroupAdapter.
     */
    private ArrayList<HashMap<String, String>> getOtherGroupMaps(ArrayList<DealBean> otherGroup) {
        ArrayList<HashMap<String, String>> dataSource = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < otherGroup.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("price", otherGroup.get(i).getPresentPrice());
            map.put("title", otherGroup.get(i).getGrouponNameTip());
            map.put("grouponId", otherGroup.get(i).getGrouponId());
            dataSource.add(map);
        }
        return dataSource;
    }

    /**
     * 显示分享对话框
     */
    private void showShareDialog(final File imageFile) {
        // The popup, the share URL, the sharing API object and the two button listeners are built
        // only on the first call, so those listeners keep the imageFile and url captured then;
        // later calls only re-show the popup.
        if (shareDialog == null) {
            final String url = "http://w.dealsite.example/deal/share/" + detailBean.getResult().getGrouponId() + "?clientId=" + getString(R.string.app_platform_id)
                    + "&version=" + getString(R.string.mapi_version) + "&clientVer=" + getString(R.string.app_version_name);
            // Creates and registers the sharing SDK's API object with the app id, and passes it to
            // WeiXinUtils for both share targets.
            final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
            api.registerApp("YOUR_WEIXIN_APP_ID");
            LinearLayout textEntryView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.share_dialog, null);
            RelativeLayout btnWeixin = (RelativeLayout) textEntryView.findViewById(R.id.btnToWeixin);
            // A background drawable is set so the focusable popup can be dismissed by touch and
            // back-press handling; outside touches are still not passed through.
            shareDialog = new PopupWindow(textEntryView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            shareDialog.setBackgroundDrawable(new BitmapDrawable());
            shareDialog.setFocusable(true);
            shareDialog.setOutsideTouchable(false);
            shareDialog.setAnimationStyle(R.style.InfoPopAnimation);
            // The two share buttons differ only in the boolean passed to WeiXinUtils.shareWeixin
            // (false here, true for the second) and in their analytics event name.
            btnWeixin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticUtil.onEvent(Activity_DealDetail.this, "share_friends", "share_friends");
                    WeiXinUtils.shareWeixin(Activity_DealDetail.this, detailBean, imageFile, api, false, url);
                    shareDialog.dismiss();
                }
            });
            RelativeLayout btnTenc = (RelativeLayout) textEntryView.findViewById(R.id.btnToWeixinFriends);
            btnTenc.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticUtil.onEvent(Activity_DealDetail.this, "share_FCircle", "share_FCircle");
                    WeiXinUtils.shareWeixin(Activity_DealDetail.this, detailBean, imageFile, api, true, url);
                    shareDialog.dismiss();
                }
            });
        }
        // The dismiss listener is set on every call; it hides the dimmed backdrop that is shown
        // together with the popup.
        shareDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                findViewById(R.id.pop_outside_bg).setVisibility(View.GONE);
            }
        });
        // Shows the popup centred over the scroll view only if it is not already showing, so
        // repeated taps do not stack it.
        if (!shareDialog.isShowing()) {
            shareDialog.showAtLocation(myScrollView, Gravity.CENTER, 0, 0);
            findViewById(R.id.pop_outside_bg).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Posts the detail request for one deal and routes the outcome back through the Handler as
     * RETURN_DETAIL, GROUP_OVER, SERVICE_EX or NETWORK_EX.
     */
    public void getDetail(String grouponId) {
        StringBuffer url_buffer = new StringBuffer();
        url_buffer.append("http://mapi.dealsite.example/groupon/");
        url_buffer.append("detail");
        HttpHandler http = new DataHttpHandler(this, 3, 0, true, true);
        http.addPostParamete("clientId", getString(R.string.app_platform_id));
        http.addPostParamete("clientVer", getString(R.string.app_version_name));
        http.addPostParamete("version", getString(R.string.mapi_version));
        http.addPostParamete("grouponId", grouponId);
        // A normal entry sends the current city and, if one is stored, the location, which Config
        // holds as "lo|la"; for example, "121.4|31.2" splits into lo 121.4 and la 31.2. A map
        // entry sends the coordinates it was given and no city.
        if (!isMapGroup) {
            http.addPostParamete("cityId", Config.getCurrentCityId(this) + "");
            if (!"".equalsIgnoreCase(Config.getRequestLotAndLat(this))) {
                String[] lot_lat = Config.getRequestLotAndLat(this).split("\\|");
                http.addPostParamete("lo", lot_lat[0]);
                http.addPostParamete("la", lot_lat[1]);
            }
        } else {
            if (null != map_lo && null != map_la) {
                http.addPostParamete("lo", map_lo);
                http.addPostParamete("la", map_la);
            }
        }

        http.setRequestUrl(url_buffer.toString());
        http.setHttpHandlerListener(new HttpHandlerStateListener() {
            @Override
            public void setHttpResponseState(HttpHandler http, int responseCode) {
            }
        });

        // The response is handled in order: the server time is saved first so updateUI can compute
        // the countdown, then the ended-deal code is checked, then retData is parsed.
        http.setHttpListener(new HttpConnectionListener() {
            @Override
            public void downloadEnd(HttpHandler http, Object object) {
                if (object != null) {
                    try {
                        JSONObject jObj = new JSONObject(object.toString());
                        // When present, the server time is also stored in Config for other
                        // screens; when absent, currentTime keeps its previous value.
                        if (jObj.has("time")) {
                            currentTime = jObj.getLong("time");
                            Config.setCurTime(Activity_DealDetail.this, currentTime);
                        }
                        // The retCode value -100040 ends handling early with GROUP_OVER, before
                        // any retData is looked at.
                        if (jObj.has("retCode")) {
                            int retCode = jObj.getInt("retCode");
                            if (-100040 == retCode) {
                                handler.sendEmptyMessage(GROUP_OVER);
                                return;
                            }
                        }
                        Bundle b = new Bundle();
                        if (jObj.has("retData")) {
                            jObj = jObj.getJSONObject("retData");
                            // The raw retData JSON is saved under the deal id as a recent-view
                            // record before parsing, then the parsed bean is passed to the Handler
                            // in a Bundle under "bean".
                            new RecentViewOpt(Activity_DealDetail.this).addBean(new RecentViewBean(grouponId, jObj.toString()));
                            DetailBean detailBean = JsonUtils.parseDealDetail(jObj.toString());
                            b.putSerializable("bean", detailBean);
                            Message msg = handler.obtainMessage(RETURN_DETAIL, b);
                            handler.sendMessage(msg);
                        } else {
                            // A reply without retData is reported as a network error, whatever the
                            // network state.
                            handler.sendEmptyMessage(NETWORK_EX);
                        }
                    } catch (JSONException e) {
                        // A parse failure, like a null reply below, is shown as a service error
                        // when the network check passes and as a network error otherwise.
                        e.printStackTrace();
                        if (Utils.checkNetwork(Activity_DealDetail.this)) {
                            handler.sendEmptyMessage(SERVICE_EX);
                        } else {
                            handler.sendEmptyMessage(NETWORK_EX);
                        }
                    }
                } else {
                    if (Utils.checkNetwork(Activity_DealDetail.this)) {
                        handler.sendEmptyMessage(SERVICE_EX);
                    } else {
                        handler.sendEmptyMessage(NETWORK_EX);
                    }
                }
            }
        });
        // Starts the request; the results arrive only through the listener set above.
        http.execute();
    }

    /**
     * Opens another screen with the same slide-in animation used by the click handlers.
     */
    public void toOtherActivity(Intent intent) {
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }


    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                // All three back controls log the return event, finish and play the reverse slide
                // animation.
                case R.id.title:
                case R.id.title_back:
                case R.id.scr_title_back:
                    AnalyticUtil.onEvent(Activity_DealDetail.this, "DDetails_return", "DDetails_return");
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                    break;

                // The image and the sub-detail link open the same sub-detail page with the current
                // bean and countdown; they differ only in the analytics event they log first.
                case R.id.detail_img:
                case R.id.detail_sub_click:
                    if (R.id.detail_img == v.getId()) {
                        AnalyticUtil.onEvent(Activity_DealDetail.this, "DDetails_pic", "DDetails_pic");
                    }
                    if (R.id.detail_sub_click == v.getId()) {
                        AnalyticUtil.onEvent(Activity_DealDetail.this, "DDetails_PDeal", "DDetails_PDeal");
                    }

                    Intent intent = new Intent(Activity_DealDetail.this, Activity_DealDetailSub.class);
                    intent.putExtra("detailBean", detailBean);
                    intent.putExtra("remainingTime", remainingTime);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    values = new String[]{getString(R.string.app_channel), getString(R.string.app_platform_id),
                            detailBean.getResult().getGrouponId() + "", Config.getCurrentCityId(Activity_DealDetail.this) + "",
                            detailBean.getResult().getSupplierSubClass()};
                    AnalyticUtil.onEvents(Activity_DealDetail.this, "PDetalis", keys, values);
                    break;

                // Reuses this activity's own launch intent, with its class switched, so its extras
                // such as grouponId carry over to the merchant list.
                case R.id.business_info:
                    Intent intent2 = getIntent().setClass(Activity_DealDetail.this, Activity_MercInfo.class);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;

                // Copies the listed merchant's shop and location fields into a BusinessMapBean for
                // the map screen.
                case R.id.merc_address_layout:
                    MercInfo mercInfo = detailBean.getMercInfo();
                    ShopBean shopBean = new ShopBean(mercInfo.getName(), mercInfo.getAddr(),
                            mercInfo.getTel(), mercInfo.getBus(),
                            mercInfo.getMetro(), mercInfo.getMapUrl());

                    MapInfo mapInfo = new MapInfo(mercInfo.getLongitude(), mercInfo.getLatitude(),
                            mercInfo.getDist(), mercInfo.getActualCityId(), mercInfo.getIsNearest());
                    BusinessMapBean businessMapBean = new BusinessMapBean(shopBean, mapInfo);

                    Intent intent5 = new Intent(Activity_DealDetail.this, Activity_Business_Map.class);
                    intent5.putExtra("BusinessMapBean", businessMapBean);
                    startActivity(intent5);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;

                // Opens the comments page in a WebView screen, with the deal id appended to the
                // query, then logs the comment event with the shared analytics keys.
                case R.id.detail_comment:
                    AnalyticUtil.onEvent(Activity_DealDetail.this, "DDetails_comment", "DDetails_comment");
                    Intent intent3 = new Intent(Activity_DealDetail.this, Activity_Webview.class);
                    intent3.putExtra("title", getString(R.string.page_comment));
                    intent3.putExtra("url", "http://mpapi.dealsite.example/app/comments?grouponId=" + grouponId);
                    startActivity(intent3);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

                    values = new String[]{getString(R.string.app_channel), getString(R.string.app_platform_id),
                            detailBean.getResult().getGrouponId() + "", Config.getCurrentCityId(Activity_DealDetail.this) + "",
                            detailBean.getResult().getSupplierSubClass()};
                    AnalyticUtil.onEvents(Activity_DealDetail.this, "comment", keys, values);
                    break;


                // Expands the related-deals list to every entry; the list height is recomputed in
                // initOtherGroupView.
                case R.id.other_more_btn:
                    AnalyticUtil.onEvent(Activity_DealDetail.this, "DDetails_MSDeal", "DDetails_MSDeal");
                    initOtherGroupView(detailBean.getItemlink(), true);
                    break;

                case R.id.btn_share:
                case R.id.scr_btn_share:
                    if (detailBean != null) {
                        AnalyticUtil.onEvent(Activity_DealDetail.this, "DDetails_share", "DDetails_share");
                        // Looks up the disk-cached file stored for the image URL with 290
                        // appended; the file passed to the share dialog depends on that cache
                        // entry.
                        String img_url = detailBean.getResult().getImg() + 290;
                        DiscCacheAware discCacheAware = imageLoader.getDiscCache();
                        File imageFile = discCacheAware.get(img_url);
                        showShareDialog(imageFile);
                    }
                    break;

                case R.id.buy_btn:
                case R.id.buy_btn2:
                    if (detailBean != null) {
                        AnalyticUtil.onEvent(Activity_DealDetail.this, "DDetails_buy", "DDetails_buy");
                        // Logged-in users go to order entry with the deal id and sub-class; others
                        // are sent to login, and nothing reopens this purchase afterwards.
                        boolean isLogin = Config.getIsLogin(Activity_DealDetail.this);
                        if (isLogin) {
                            Intent intent4 = new Intent(Activity_DealDetail.this, Activity_Order_Fill_In.class);
                            intent4.putExtra("classId", detailBean.getResult().getSupplierSubClass());
                            intent4.putExtra("grouponId", grouponId);
                            startActivity(intent4);
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        } else {
                            Intent intent1 = new Intent(Activity_DealDetail.this, Activity_Login.class);
                            startActivity(intent1);
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        }
                    }
                    break;
                // Retry: it hides the error, shows the loading view and requests the detail again.
                case R.id.ex_layout:
                    ex_layout.setVisibility(View.GONE);
                    myScrollView.setVisibility(View.GONE);
                    loading_view.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(REQUEST_DETAIL);
                    break;
                // Dials the number currently shown in phone_name, so it uses whatever text
                // updateUI last set there.
                case R.id.call_phone_btn:
                    TextView mercPhone = (TextView) findViewById(R.id.phone_name);
                    String phoneNumber = mercPhone.getText().toString();
                    String uriString = "tel:" + phoneNumber;
                    Uri uri = Uri.parse(uriString);
                    callPhone(uri);
            }
        }
    };

    /**
     * ACTION_DIAL opens the dialer with the number filled in and places no call, so no call
     * permission is requested here.
     */
    private void callPhone(Uri uri) {
        if (null != uri) {
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
        }
    }

    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new OnGlobalLayoutListener() {
        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
            // Runs on every layout pass of the scroll view, not only the first one.
            scr_H = findViewById(R.id.line2).getTop();
        }
    };

    /**
     * Shows the second price bar once the scroll offset passes the image's bottom edge; for
     * example, with the bottom at 648, y = 700 shows it and y = 600 hides it.
     */
    MyScrollViewListener myScrollViewListener = new MyScrollViewListener() {
        @Override
        public void onScrollChanged(MyScrollView mMyScrollView, int x, int y, int oldx, int oldy) {
            int bottom = detail_img.getBottom();
            // Visibility is set on every scroll event, even when it does not change, and each
            // event is logged.
            if (y > bottom) {
                Utils.log(TAG + "y>bottom = " + (y > bottom));
                price_layout2_parent.setVisibility(View.VISIBLE);
            } else {
                price_layout2_parent.setVisibility(View.GONE);
                Utils.log(TAG + "y>bottom = " + (y > bottom));
            }
            Utils.log(TAG + "bottom = " + bottom + ",y = " + y);
        }
    };

}
