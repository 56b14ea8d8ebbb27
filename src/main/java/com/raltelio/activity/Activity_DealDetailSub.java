/*
 * Shows a single deal in detail, with the launching Intent supplying the deal data and its
 * remaining time. onCreate reads the serialized DetailBean and the remaining time, sets up the
 * shared image loader, then calls init() to fill the price labels and buy-button state. It then
 * loads the deal's web page into a WebView behind a progress dialog. One click listener handles
 * the share, buy and back taps. Sharing looks up the deal image in the image loader's disc cache
 * and shows a popup that is built on first use and reused after that.
 */
package com.raltelio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.bean.DetailBean;
import com.raltelio.data.Config;
import com.raltelio.imgloader.DiscCacheAware;
import com.raltelio.imgloader.DisplayImageOptions;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.imgloader.ImageLoaderConfiguration;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.DialogUtil;
import com.raltelio.util.Utils;
import com.raltelio.util.WeiXinUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class Activity_DealDetailSub extends ActivityBased {
	private DetailBean detailBean;
	private WebView detail_info;
	private TextView deal_price;
	private TextView deal_old_price;
	private Button buy_button;
	private ImageLoader imageLoader;  
	private ImageLoaderConfiguration configuration;
	private DisplayImageOptions options;
	private long remainingTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_detail_sub);
		// The loader is set up with memory and disc caching here because the share path later
		// reads imageLoader.getDiscCache(); sharing depends on this init having run.
		imageLoader = ImageLoader.getInstance();  
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
		configuration = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build();
		imageLoader.init(configuration); 
		// Callers must supply a "detailBean" extra, since getResult() is called on it at once and
		// again in init() with no null check.
		detailBean = (DetailBean) getIntent().getSerializableExtra("detailBean");
		String url = "http://api.shop.example/app/deal?grouponId="
				+ detailBean.getResult().getGrouponId();
		// A missing extra gives -1, which init() treats as expired: -1 passes the 0 >=
		// remainingTime test and the button shows is_over.
		remainingTime = getIntent().getLongExtra("remainingTime", -1);
		// Must run before the WebView settings below because init() is what assigns detail_info;
		// it also needs detailBean already read.
		init();
		
		detail_info.getSettings().setJavaScriptEnabled(true); //启用javascript
		detail_info.getSettings().setBuiltInZoomControls(true); //显示放大缩小的按钮
		detail_info.getSettings().setUseWideViewPort(true); //将图片调整到适合webview

		detail_info.getSettings().setLoadWithOverviewMode(false);

		detail_info.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Closes the dialog at 99 or 100 rather than waiting for exactly 100, so it may be
				// dismissed more than once as progress reports repeat.
				if (99 <= newProgress) {
					DialogUtil.progressDialogDismiss();
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			}
		});
		detail_info.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps every followed link inside this WebView; returning true tells the WebView
				// the load was handled here.
				view.loadUrl(url);
				return true;
			}

			// Load errors get no handling, so the dialog is only ever closed from
			// onProgressChanged.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
		});
		// Shown before loadUrl so the progress callback has an open dialog to dismiss.
		DialogUtil.progressDialogShow(this, getString(R.string.is_loading));
		detail_info.loadUrl(url);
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
		super.onDestroy();
	}

	private void init() {
		deal_price = (TextView) findViewById(R.id.deal_price);
		deal_old_price = (TextView) findViewById(R.id.deal_old_price);
		buy_button = (Button) findViewById(R.id.buy_btn);
		detail_info = (WebView) findViewById(R.id.detail_info);
		findViewById(R.id.title_click).setOnClickListener(clickListener);
		findViewById(R.id.btn_share).setOnClickListener(clickListener);
		buy_button.setOnClickListener(clickListener);
		
		String presentPrice = Utils.getMoneyText(detailBean.getResult()
				.getPresentPrice());
		String originalPrice = Utils.getMoneyText(detailBean.getResult()
				.getOriginalPrice());
		deal_price.setText("￥"+presentPrice);
		deal_old_price.setText("￥"+originalPrice);
		// setFlags replaces the paint's existing flags, so anti-aliasing is set again together
		// with the strike-through.
		deal_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 

		// Applies the enabled style first; the two checks below may override it.
		buy_button.setBackgroundResource(R.drawable.buy_btn_bg2);              
		buy_button.setTextColor(Color.WHITE);
		// Both checks can apply, and the time check runs second. For example, a sold-out deal with
		// remainingTime 0 ends up showing is_over rather than is_none.
		if (1 == detailBean.getResult().getIsSoldOut()) {
			buy_button.setText(R.string.is_none);
			buy_button.setEnabled(false);
			buy_button.setFocusable(false);
			buy_button.setBackgroundResource(R.drawable.btn_gray);
			buy_button.setTextColor(Color.parseColor("#a8a8a8"));
		}
		if(0>= remainingTime){
			buy_button.setText(R.string.is_over);
			buy_button.setEnabled(false);
			buy_button.setFocusable(false);
			buy_button.setBackgroundResource(R.drawable.btn_gray);
			buy_button.setTextColor(Color.parseColor("#a8a8a8"));
		}
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() { 
		@Override
		public void onClick(View v) { 
			switch (v.getId()) { 
			//分享
			case R.id.btn_share:
				if(null != detailBean){
					AnalyticUtil.onEvent(Activity_DealDetailSub.this, "PDetails_share", "PDetails_share");
					// The disc-cache key is the image URL string with the digits 290 appended by
					// string concatenation. The returned File is passed on without checking that
					// it exists.
					String url = detailBean.getResult().getImg()+290+"";
					DiscCacheAware discCache =  imageLoader.getDiscCache();
					File imageFile = discCache.get(url);
					showShareDialog(imageFile);
				}
				break;
			//立即购买
			case R.id.buy_btn:
				AnalyticUtil.onEvent(Activity_DealDetailSub.this, "PDetails_view", "PDetails_view");
				// Only a logged-in user goes to the order screen; otherwise the login screen opens
				// and no result is awaited, so the user must tap buy again.
				if(Config.getIsLogin(Activity_DealDetailSub.this)){
					Intent intent0 = new Intent(Activity_DealDetailSub.this, Activity_Order_Fill_In.class);
					intent0.putExtra("classId", detailBean.getResult().getSupplierSubClass());
					// Appending "" turns the groupon id into a String extra.
					intent0.putExtra("grouponId", detailBean.getResult().getGrouponId()+"");
					startActivity(intent0);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				}else{
					Intent intent = new Intent(Activity_DealDetailSub.this,	Activity_Login.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				}
				break;
			//返回
			case R.id.title_click:
				AnalyticUtil.onEvent(Activity_DealDetailSub.this, "PDetalis_return", "PDetalis_return");
				// finish() comes before overridePendingTransition so the reverse slide animation
				// applies to this exit.
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
				break;
			default: 
				break; 
			} 
		} 
	};
	
	/**
	 * Built once and reused. The share URL, API instance and imageFile captured by its listeners
	 * all come from the first share tap, so later taps reuse that first image file.
	 */
	private PopupWindow shareDialog;
	private void showShareDialog(final File imageFile) {
		if(null == shareDialog){
			final String url = "http://w.shop.example/deal/share/"
					+ detailBean.getResult().getGrouponId() + "?clientId="
					+ getString(R.string.app_platform_id) + "&version="
					+ getString(R.string.mapi_version) + "&clientVer="
					+ getString(R.string.app_version_name);
			// The app id is registered with the share API before either button can call
			// WeiXinUtils.shareWeixin.
			final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
			api.registerApp("YOUR_WEIXIN_APP_ID");
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout textEntryView = (LinearLayout) inflater.inflate(R.layout.share_dialog, null);
			RelativeLayout btnWeixin = (RelativeLayout)textEntryView.findViewById(R.id.btnToWeixin);
			shareDialog = new PopupWindow(textEntryView,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A non-null background lets the focusable PopupWindow close on outside touches and
			// the back key.
			shareDialog.setBackgroundDrawable(new BitmapDrawable());
			shareDialog.setFocusable(true);
			shareDialog.setAnimationStyle(R.style.InfoPopAnimation);
			btnWeixin.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					AnalyticUtil.onEvent(Activity_DealDetailSub.this, "share_friends", "share_friends");
					// This button passes false as the fifth argument and the other passes true;
					// that flag is the only difference between the two shares.
					WeiXinUtils.shareWeixin(Activity_DealDetailSub.this, detailBean, imageFile, api, false, url);
					shareDialog.dismiss();
				}
			});
			RelativeLayout btnTenc = (RelativeLayout)textEntryView.findViewById(R.id.btnToWeixinFriends);
			btnTenc.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					AnalyticUtil.onEvent(Activity_DealDetailSub.this, "share_FCircle", "share_FCircle");
					WeiXinUtils.shareWeixin(Activity_DealDetailSub.this, detailBean, imageFile, api, true, url);
					shareDialog.dismiss();
				}
			});
		}
		// Guards against showing the same popup twice when share is tapped while it is already
		// open.
		if(!shareDialog.isShowing()){
			shareDialog.showAtLocation(detail_info, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// All touches go through ActivityBased.noFlingdispatchTouchEvent instead of the default
		// dispatch.
		return super.noFlingdispatchTouchEvent(ev);
	}
}
