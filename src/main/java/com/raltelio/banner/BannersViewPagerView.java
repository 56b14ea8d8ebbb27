/*
 * Shows a row of remote banner images that the user can swipe through, inside a LinearLayout, for
 * one banner type, and opens a target when a banner is tapped. The constructor posts an init
 * message to the handler. Init loads the beans, keeps only one of them for the load and order
 * types, inflates the pager layout and then posts a data message. That message sizes the layout
 * and installs the adapter, and when there are two or more banners it also builds the dot
 * indicators and starts a five-second auto-scroll loop. The adapter reports an effectively endless
 * count and maps each position onto the beans by modulo, and the page-change listener copies the
 * position into bannerIndex and updates the dots.
 */
package com.raltelio.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltelio.R;
import com.raltelio.activity.ActivityBased;
import com.raltelio.activity.ActivityMain;
import com.raltelio.bean.BannersParseBean;
import com.raltelio.data.Config;
import com.raltelio.imgloader.DisplayImageOptions;
import com.raltelio.imgloader.FailReason;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.imgloader.ImageLoaderConfiguration;
import com.raltelio.imgloader.ImageLoadingListener;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BannersViewPagerView extends LinearLayout {
    /**
     * Setup and scrolling both run through this handler on the creating thread's looper, so init
     * runs after the constructor returns and initData runs after init has added the layout. The
     * scroll case moves forward one page and posts itself again, which makes a loop that only
     * onDetachedFromWindow removes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BANNERS_MSG_INIT:
                    init();
                    break;
                case BANNERS_MSG_INIT_DATA:
                    initData(ctx, bannerBeans);
                    break;
                case BANNERS_MSG_SCROLL:
                    // bannerIndex is never wrapped, because the adapter count is Integer.MAX_VALUE
                    // and positions are reduced modulo the list size. For example, index 7 with 3
                    // banners shows banner 1.
                    bannerIndex++;
                    bannersViewPager.setCurrentItem(bannerIndex);
                    sendEmptyMessageDelayed(BANNERS_MSG_SCROLL, 5000);
                    break;
            }
        }
    };

    private static final int BANNERS_MSG_INIT = 0;
    private static final int BANNERS_MSG_INIT_DATA = 1;
    private static final int BANNERS_MSG_SCROLL = 2;

    private Context ctx;
    /**
     * Pager position, which always grows. It is also read by the image listener, which reports
     * showBanner only while it is still 0.
     */
    private int bannerIndex = 0;
    private ArrayList<BannersParseBean.BannerBean> bannerBeans;
    private BannersViewPager bannersViewPager;
    /**
     * Cache of inflated page views, indexed by position in the adapter's padded list. destroyItem
     * does nothing, so these views are reused rather than recreated.
     */
    private ArrayList<View> bannerViews;

    private String bannerType;
    /**
     * Holds the screen width at index 0 and the screen height at index 1, as read in
     * getBannerParams and getCircleLinearLayout.
     */
    private int[] wh;
    private BannerViewPagerAdapter viewPagerAdapter;

    private ViewGroup layout;
    private ViewGroup circleIndexGroup;
    private ArrayList<ImageView> circleViews;

    private ImageLoader imageLoader;
    private ImageLoadingListener imageLoadingListener;
    private ImageLoaderConfiguration configuration;
    private DisplayImageOptions options;

    public BannersViewPagerView(Context context, int bannerType) {
        super(context);
        ctx = context;
        // The id names a string resource, and its text is later compared with the banner_list,
        // banner_load and banner_order strings.
        this.bannerType = ctx.getResources().getString(bannerType);
        mHandler.sendEmptyMessage(BANNERS_MSG_INIT);
    }

    public BannersViewPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.banner);
        // index of the banner type attribute in the "banner" styleable
        bannerType = ta.getString(1);
        mHandler.sendEmptyMessage(BANNERS_MSG_INIT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The loop is restarted only when data is installed and there are at least two banners.
        // The hasMessages check stops a reattach from starting a second loop, which would double
        // the scroll rate.
        if (viewPagerAdapter != null && bannerBeans.size() > 1 && !mHandler.hasMessages(BANNERS_MSG_SCROLL))
            mHandler.sendEmptyMessageDelayed(BANNERS_MSG_SCROLL, 5000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops auto-scrolling while detached, and onAttachedToWindow resumes it.
        mHandler.removeMessages(BANNERS_MSG_SCROLL);
        super.onDetachedFromWindow();
    }

    private void init() {
        bannerBeans = BannersManage.getBanners(ctx, bannerType);
        // With no beans, no layout is added and no data message is posted, so viewPagerAdapter
        // stays null and the view stays empty.
        if (bannerBeans == null || bannerBeans.size() == 0) {
            return;
        }

        // Every non-list type keeps a single bean. For load and order, the bean is picked by a
        // stored rotating index, so each new view shows the next banner. For example, stored 4
        // with 3 banners gives idx 1, bean 1 is kept, and 2 is stored. Other types keep bean 0 and
        // store nothing.
        if (!bannerType.equals(ctx.getString(R.string.banner_list))) {
            int idx = 0;
            if (bannerType.equals(ctx.getString(R.string.banner_load)))
                idx = Config.getBannerLoadIndex(ctx);
            else if (bannerType.equals(ctx.getString(R.string.banner_order)))
                idx = Config.getBannerOrderIndex(ctx);
            idx %= bannerBeans.size();
            BannersParseBean.BannerBean bean = bannerBeans.get(idx);
            // Clears the list in place, so afterwards it holds exactly the chosen bean.
            bannerBeans.removeAll(bannerBeans);
            bannerBeans.add(bean);

            if (bannerType.equals(ctx.getString(R.string.banner_load)))
                Config.setBannerLoadIndex(ctx, ++idx);
            else if (bannerType.equals(ctx.getString(R.string.banner_order)))
                Config.setBannerOrderIndex(ctx, ++idx);
        }

        // The cast requires ctx to be an Activity, and any other context throws ClassCastException
        // here.
        wh = Utils.getDisplayMetrics((Activity) ctx);

        initImageLoader();
        bannerViews = new ArrayList<>();
        circleViews = new ArrayList<>();
        layout = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.banner_view_pager_layout, null);

        bannersViewPager = (BannersViewPager) layout.findViewById(R.id.banners_view_pager);
        circleIndexGroup = (ViewGroup) layout.findViewById(R.id.circle_index_group);

        // Reflection swaps ViewPager's private mScroller for a FixedSpeedScroller with a
        // decelerate interpolator. If the field lookup or the set fails, the stack trace is
        // printed and the default scroller stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new DecelerateInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(ctx, sInterpolator);
            mScroller.set(bannersViewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bannersViewPager.setOnTouchListener(touchListener);
        // The dot row is shown only when there is more than one banner.
        circleIndexGroup.setVisibility(bannerBeans.size() > 1 ? VISIBLE : GONE);
        addView(layout);

        mHandler.sendEmptyMessage(BANNERS_MSG_INIT_DATA);
    }

    /**
     * ImageLoader.getInstance returns a shared instance, which is initialised again with memory
     * and disk caching each time a view runs init.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
        configuration = new ImageLoaderConfiguration.Builder(ctx).defaultDisplayImageOptions(options).build();
        imageLoader.init(configuration);

        imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingFailed(FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(Bitmap loadedImage) {
                // A null or recycled bitmap makes the host activity hide the banner. A good bitmap
                // shows the first bean, but only while bannerIndex is 0, that is, before any page
                // change. Hosts other than ActivityBased or ActivityMain get neither call.
                if (loadedImage == null || loadedImage.isRecycled()) {
                    if (ctx instanceof ActivityBased)
                        ((ActivityBased) ctx).hideBanner();
                    else if (ctx instanceof ActivityMain)
                        ((ActivityMain) ctx).hideBanner();
                } else {
                    if (ctx instanceof ActivityBased) {
                        if (bannerIndex == 0)
                            ((ActivityBased) ctx).showBanner(bannerBeans.get(0));
                    } else if (ctx instanceof ActivityMain) {
                        if (bannerIndex == 0)
                            ((ActivityMain) ctx).showBanner(bannerBeans.get(0));
                    }
                }
            }

            @Override
            public void onLoadingCancelled() {

            }
        };
    }

    /**
     * The order matters: layout params first, then the adapter, and for several banners the dots
     * and finally the first scroll message.
     */
    private void initData(Context ctx, ArrayList<BannersParseBean.BannerBean> beans) {
        initLayout();
        initBannerData(ctx, beans);

        if (beans.size() > 1) {
            initIndexData(ctx, beans.size());
            mHandler.sendEmptyMessageDelayed(BANNERS_MSG_SCROLL, 5000);
        }
    }

    private void initBannerData(Context ctx, ArrayList<BannersParseBean.BannerBean> beans) {
        viewPagerAdapter = new BannerViewPagerAdapter(ctx, beans);
        bannersViewPager.setAdapter(viewPagerAdapter);
        // Passes whether there is more than one banner.
        bannersViewPager.setScanScroll(beans.size() > 1);
        bannersViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps bannerIndex in step with manual swipes, so the next auto-scroll goes on
                // from the page the user left.
                bannerIndex = position;
                setCurrentCircleView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initIndexData(Context ctx, int size) {
        circleIndexGroup.removeAllViews();
        circleViews.clear();
        // Adds one dot per bean with the first one selected. Each dot is wrapped in a weighted 20
        // by 20 container from getCircleLinearLayout.
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(ctx);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            if (i == 0) {
                imageView.setImageResource(R.drawable.banner_index_selected);
            } else {
                imageView.setImageResource(R.drawable.banner_index);
            }
            circleViews.add(imageView);
            circleIndexGroup.addView(getCircleLinearLayout(ctx, imageView, 20, 20));
        }
    }

    private void initLayout() {
        layout.setLayoutParams(getBannerParams());
    }

    /**
     * Width is the screen width, and height is width divided by the type's scale. For example,
     * 1080 with scale 2.0 gives 540. The load type uses the full screen height instead, and a type
     * with no scale gets 1.0, which is square.
     */
    private LinearLayout.LayoutParams getBannerParams() {
        int width = wh[0];
        int height = (int) (width / getImageScale(ctx, bannerType));
        if (bannerType.equals(ctx.getString(R.string.banner_load)))
            height = wh[1];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        return params;
    }


    private float getImageScale(Context ctx, String bannerType) {
        float scale = 1.0f;
        // The scale is a string resource parsed with Float.valueOf, so non-numeric text throws
        // NumberFormatException.
        if (bannerType.equals(ctx.getString(R.string.banner_list)))
            scale = Float.valueOf(ctx.getString(R.string.banner_list_scale));
        else if (bannerType.equals(ctx.getString(R.string.banner_order)))
            scale = Float.valueOf(ctx.getString(R.string.banner_order_scale));
        return scale;
    }

    private View getCircleLinearLayout(Context ctx, View view, int width, int height) {
        boolean isLoad = bannerType.equals(ctx.getString(R.string.banner_load));
        LinearLayout linerLayout = new LinearLayout(ctx);
        LinearLayout.LayoutParams parames = new LinearLayout.LayoutParams(width, height, 1.0f);
        // For the load type, the bottom padding is a tenth of the screen height, for example 192
        // px on a 1920 px screen, which lifts the dots above the bottom edge.
        linerLayout.setPadding(5, 0, 5, isLoad ? (wh[1] / 10) : 0);
        linerLayout.addView(view, parames);
        return linerLayout;
    }

    private void setCurrentCircleView(int index) {
        // With fewer than two banners there are no dots to update. Otherwise the position is
        // reduced modulo the count, so position 5 with 3 banners selects dot 2.
        if (2 <= bannerBeans.size()) {
            int i = index % bannerBeans.size();
            for (int circleIndex = 0; circleIndex < circleViews.size(); circleIndex++) {
                if (circleIndex == i) {
                    circleViews.get(circleIndex).setImageResource(R.drawable.banner_index_selected);
                } else {
                    circleViews.get(circleIndex).setImageResource(R.drawable.banner_index);
                }
            }
        }
    }

    private void forwarPage(int cur, BannersParseBean.BannerBean bannerBean) {
        // A null bean or actionType 0 does nothing, not even analytics.
        if (bannerBean == null || bannerBean.actionType == 0)
            return;
        String last_idx;
        // cur is zero-based, and the suffix is the one-based index padded to two digits: cur 0
        // gives "01" and cur 11 gives "12".
        if (cur + 1 < 10)
            last_idx = "0" + (cur + 1);
        else last_idx = (cur + 1) + "";
        if (bannerType.equals(ctx.getString(R.string.banner_list))) {
            String event = ctx.getString(R.string.TDeal_Banner);
            AnalyticUtil.onEvent(ctx, event, event);
            AnalyticUtil.onEvent(ctx, event + last_idx, event + last_idx);
        } else if (bannerType.equals(ctx.getString(R.string.banner_order))) {
            AnalyticUtil.onEvent(ctx, ctx.getString(R.string.Payment_successful_banner), ctx.getString(R.string.Payment_successful_banner));
        } else if (bannerType.equals(ctx.getString(R.string.banner_load))) {
            AnalyticUtil.onEvent(ctx, ctx.getString(R.string.LoadingPage), ctx.getString(R.string.LoadingPage));
        }
        // Action 2 opens the web view activity with actionArgu as its url, and action 3 opens an
        // in-app activity or another app. Any other value logs the event but opens nothing.
        switch (bannerBean.actionType) {
            case 2:
                try {
                    // The activity class is looked up by name, and any failure, including a
                    // missing class, only prints a stack trace.
                    Intent mIntent = new Intent(ctx, Class.forName("com.raltelio.activity.Activity_Webview"));
                    mIntent.putExtra("showBtn", false);
                    mIntent.putExtra("title", "");
                    mIntent.putExtra("url", bannerBean.actionArgu);
                    ctx.startActivity(mIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // an in-app activity name, otherwise a package name of another app
                if (bannerBean.actionArgu.contains("Activity")) {
                    Class<?> pageClass = getForwardPageClass(bannerBean.actionArgu);
                    if (pageClass == null) {
                        Utils.showToast(ctx, R.string.no_find_app);
                        break;
                    }
                    Intent mIntent = new Intent(ctx, pageClass);
                    // Each key=value pair after '?' in actionArgu becomes a string extra on the
                    // intent.
                    setForwardPageIntent(bannerBean.actionArgu, mIntent);
                    ctx.startActivity(mIntent);
                } else if (checkAppInstall(ctx, bannerBean.actionArgu)) {
                    Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(bannerBean.actionArgu);
                    if (launchIntent != null)
                        ctx.startActivity(launchIntent);
                    else Utils.showToast(ctx, R.string.no_find_app);
                } else Utils.showToast(ctx, R.string.no_find_app);
                break;
        }
    }

    private Class<?> getForwardPageClass(String content) {
        Class c = null;
        try {
            // Text before the first '?' is taken as a class name in com.raltelio.activity. For
            // example, "ActivityDetail?id=3" resolves to com.raltelio.activity.ActivityDetail.
            // Returns null when the class is absent.
            String pageName = content.split("\\?")[0];
            c = Class.forName("com.raltelio.activity." + pageName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return c;
    }

    private void setForwardPageIntent(String content, Intent intent) {
        String[] parts = content.split("\\?");
        if (parts.length < 2)
            return;
        // Pairs without a value are skipped, because "a=" splits to one element. For "a=b=c" only
        // "b" is kept, and a repeated key overwrites the earlier extra.
        String[] parmContent = parts[1].split("\\&");
        for (String parm : parmContent) {
            String[] kv = parm.split("\\=");
            if (kv.length > 1)
                intent.putExtra(kv[0], kv[1]);
        }
    }

    /**
     * Scans every installed package and compares names ignoring case, returning false when none
     * matches.
     */
    private boolean checkAppInstall(Context ctx, String packageN) {
        boolean installed = false;
        List<PackageInfo> pkgList = ctx.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pi : pkgList) {
            if (pi.packageName.equalsIgnoreCase(packageN)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // With one banner or none, returning true means the pager's own touch handling never
            // runs.
            if (1 >= bannerBeans.size())
                return true;
            // For an ActivityBased host, going back is blocked while a finger is down or moving
            // and allowed again on release. Returning false lets the pager still handle the swipe.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (ctx instanceof ActivityBased)
                        ((ActivityBased) ctx).setCanGoBack(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (ctx instanceof ActivityBased)
                        ((ActivityBased) ctx).setCanGoBack(false);
                    break;
                case MotionEvent.ACTION_UP:
                    if (ctx instanceof ActivityBased)
                        ((ActivityBased) ctx).setCanGoBack(true);
                    break;
            }
            return false;
        }
    };

    private class BannerViewPagerAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<BannersParseBean.BannerBean> mBannerBeans;
        private LayoutInflater inflater;

        public BannerViewPagerAdapter(Context ctx, ArrayList<BannersParseBean.BannerBean> beans) {
            context = ctx;
            mBannerBeans = new ArrayList<>(beans);
            // Pads short lists, so [A] becomes [A,A] and [A,B] becomes [A,B,A,B]. Neighbouring
            // positions then map to different cached views, since one view cannot sit in two pager
            // slots at once.
            if (mBannerBeans.size() == 1) {
                mBannerBeans.add(mBannerBeans.get(0));
            } else if (mBannerBeans.size() == 2) {
                mBannerBeans.addAll(mBannerBeans);
            }
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Positions start at 0, so every page lies to the right of the first.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every item instead of keeping it.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup imageLinerLayout = null;
            // Positions below the padded size reuse or create the view at that index. Later
            // positions reuse the view at curIndex and create it only when curIndex equals the
            // cache size. For example, with 3 beans, position 4 reuses view 1.
            int curIndex = position % mBannerBeans.size();
            BannersParseBean.BannerBean banner = mBannerBeans.get(curIndex);
            if (position < mBannerBeans.size()) {
                if (bannerViews.size() > 0 && position < bannerViews.size()) {
                    imageLinerLayout = (ViewGroup) bannerViews.get(position);
                    // Views are never removed in destroyItem, so a cached view may still be
                    // attached. addView would throw IllegalStateException for a child that already
                    // has a parent.
                    if (imageLinerLayout.getParent() != null) {
                        container.removeView(imageLinerLayout);
                    }
                }
                if (imageLinerLayout == null) {
                    imageLinerLayout = (ViewGroup) inflater.inflate(R.layout.banner_view_pager_item, null);
                    ImageView imageView = (ImageView) imageLinerLayout.findViewById(R.id.banner_view_item);
                    imageView.setLayoutParams(getBannerParams());
                    imageLoader.displayImageForced(banner.imgURL, imageView, imageLoadingListener);
                    // The tag keeps the creation position, which the click listener reduces modulo
                    // the unpadded bannerBeans. For example, tag 3 with 2 beans gives bean 1.
                    imageView.setTag(Integer.valueOf(position));
                    imageView.setOnClickListener(clickListener);
                    bannerViews.add(imageLinerLayout);
                }
            } else {
                if (curIndex == bannerViews.size()) {
                    ViewGroup group = (ViewGroup) inflater.inflate(R.layout.banner_view_pager_item, null);
                    ImageView view = (ImageView) group.findViewById(R.id.banner_view_item);
                    view.setLayoutParams(getBannerParams());
                    imageLoader.displayImageForced(banner.imgURL, view, imageLoadingListener);
                    view.setTag(Integer.valueOf(position));
                    view.setOnClickListener(clickListener);
                    bannerViews.add(group);
                }
                imageLinerLayout = (ViewGroup) bannerViews.get(curIndex % bannerViews.size());
                if (imageLinerLayout.getParent() != null) {
                    container.removeView(imageLinerLayout);
                }
            }
            container.addView(imageLinerLayout, 0);
            return imageLinerLayout;
        }

        /**
         * Does nothing, so pages stay in the container and in bannerViews until instantiateItem
         * detaches and re-adds them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        View.OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = 0;
                BannersParseBean.BannerBean banner = null;
                switch (v.getId()) {
                    case R.id.banner_view_item:
                        // Only the banner image view carries a position tag. Any other id leaves
                        // banner null, and forwarPage then returns without doing anything.
                        index = ((int) v.getTag()) % bannerBeans.size();
                        banner = bannerBeans.get(index);
                        break;
                }
                forwarPage(index, banner);
            }
        };

        private class ViewBanner {
            private ImageView bannerView;
        }
    }

}
