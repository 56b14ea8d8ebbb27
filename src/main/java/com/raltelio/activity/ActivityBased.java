/*
 * Base screen for activities. On creation it records the screen size and sets a window background
 * when the screen is neither the launch screen nor hosted in a parent. It also listens for four
 * location-service broadcasts and adds itself to the application's activity list; onDestroy undoes
 * both. Touches go through dispatchTouchEvent to a gesture detector. A long rightward fling closes
 * the screen or toggles the parent's sliding menu, and vertical flings call hooks that subclasses
 * can override. onResume and onPause bracket analytics, including a timed event chosen from the
 * class name and held in a field between the two calls.
 */
package com.raltelio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.raltelio.R;
import com.raltelio.application.MyApplication;
import com.raltelio.banner.BannersManage;
import com.raltelio.basic.ShareFileUtils;
import com.raltelio.bean.BannersParseBean;
import com.raltelio.service.LocationService;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.Utils;

public class ActivityBased extends Activity {

	/** 当前屏幕的宽度 */
	protected int screenWidth;
	/** 当前屏幕的高度 */
	protected int screenHeight;
	/** 复用的Toast */
	protected Toast toast = null;

	// 屏幕滑动时两个手势有差别，用该参数取消最后一个手势
	private boolean isFling = false;

	private static final int FLING_MIN_DISTANCE = 200;
	private static final int FLING_MIN_VELOCITY = 200;
	
	/**
	 * When false, dispatchTouchEvent skips the gesture detector, so swipes neither close the
	 * screen nor open the menu.
	 */
	protected boolean canGoBack=true;//是否可以返回（向右滑动）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Index 0 is the width and index 1 the height; the fling handler uses a quarter of each as
		// its swipe threshold.
		int[] wh = Utils.getDisplayMetrics(this);

		screenWidth = wh[0];
		screenHeight = wh[1];

		ShareFileUtils.setContext(ActivityBased.this);

		// 当不是Activity_Launch并且没有下层页面时，设置背景图片
		if (this.getClass() != Activity_Launch.class && this.getParent() == null) {
				getWindow().getDecorView().setBackgroundDrawable(new BitmapDrawable(BannersManage.getBackgroundImg(this)));
		}
		
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("LocationServiceStart");
		filter.addAction("LocationServiceStop");
		filter.addAction("LocationServiceSuccess");
		filter.addAction("LocationServiceFailed");
		// Paired with the unregisterReceiver call in onDestroy; the receiver is an instance field,
		// so it already exists when this line runs.
		registerReceiver(broadcastReceiver, filter);
		
		//保存当前栈
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计
		AnalyticUtil.onResume(this);
		// 统计页面停留时间
		analytic_time_begin(this.getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计
		AnalyticUtil.onPause(this);
		// 统计页面停留时间
		analytic_time_end();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 注销广播
		unregisterReceiver(broadcastReceiver);
		
		//移出当前栈
		MyApplication.getInstance().finishActivity(this);
	}

	// 广播接受者
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getAction();
			// A success or failure stops the service, while the start and stop actions only reach
			// the callback; subclasses receive every action through locSerCallBack.
			if ("LocationServiceSuccess".equalsIgnoreCase(type) || "LocationServiceFailed".equalsIgnoreCase(type)) {
				stopLocationService();
			}

			locSerCallBack(type);
		}
		
	};
	
	// 有结果后触发，需要子类复写
	public void locSerCallBack(String type){

	}
	
	/**
	 * Stopping first means a service that is already running is stopped before the new start.
	 */
	public void startLocationService() {
		// 先关闭
		stopLocationService();

		// 启动
		Intent intent = new Intent(this, LocationService.class);
		startService(intent);
	}

	public void stopLocationService() {
		Intent intent = new Intent(this, LocationService.class);
		stopService(intent);
	}

	public boolean isCanGoBack() {
		return canGoBack;
	}
	public void setCanGoBack(boolean canGoBack) {
		this.canGoBack = canGoBack;
	}	
	
	// 滑动手势
	GestureDetector mygesture = new GestureDetector(new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// These are measured from the first touch point to the last. For example, on a screen
			// 1080 wide x_limit is 270, so a rightward move of 300 px counts if it is at least as
			// long as the vertical move, while a move of 200 px does not.
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();

			float x_limit = screenWidth/4;
			float y_limit = screenHeight/4;
			float x_abs = Math.abs(x);
			float y_abs = Math.abs(y);
			
			// Horizontal wins ties, and only a rightward swipe acts; a leftward swipe past the
			// limit is ignored.
			if (x_abs >= y_abs){
				if (x > x_limit || x< -x_limit){
					if (x>0){
						isFling = true;
						// 如无下级，直接finish本页面
						if (getParent() == null) {
							finish();
							overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
						} else {
							View screen_layout = findViewById(R.id.screen_layout);
							if (screen_layout != null) {
								// 打开MainSliding的菜单
								((ActivityMain) getParent()).clickSlidingMenu();
								
								//侧边栏透明处理
								if(View.GONE == screen_layout.getVisibility()){
									screen_layout.setVisibility(View.VISIBLE);
								}else{
									screen_layout.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}else{
				if (y > y_limit || y< -y_limit){
					if (y>0){						
						// Vertical hooks are suppressed for any class whose full name contains
						// Activity_TodayGroup, because the match is by substring.
						if(!ActivityBased.this.getClass().getName().contains("Activity_TodayGroup")){
							touchOnFlingDown();
						}
					}else if(y<0){
						if(!ActivityBased.this.getClass().getName().contains("Activity_TodayGroup")){
							touchOnFlingUp();
						}
					}
				}
			}

			// Returns true for any fling, whether or not it crossed a limit.
			return true;
		}
		
	});

	// 如果有 banner 显示 banner 否则 隐藏 banner
	public void showBanner(BannersParseBean.BannerBean bannerBean) {
	}

	public void hideBanner() {
	}

	// 向上滑动
	public void touchOnFlingUp() {
	}

	// 向下滑动
	public void touchOnFlingDown() {
	}
	
	// 手势监听
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		boolean result = true;
		
		// With gestures enabled, every event still goes to the detector. isFling is reset on each
		// ACTION_DOWN. If a rightward fling set it, the closing ACTION_UP is consumed here and
		// never reaches the views, so the swipe does not also act as a tap.
		if (!canGoBack){
			result = super.dispatchTouchEvent(ev);
		}else{
			// 每次点击记录一次，如果触发手势，则取消最后一次afterTouch,
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				isFling = false;
			}
	
			mygesture.onTouchEvent(ev);
			if (ev.getAction() == MotionEvent.ACTION_UP && isFling) {
				result = true;
			} else {
				result = super.dispatchTouchEvent(ev);
			}
		}
		
		return result;
	}
	
	// 和手势滑动无关的页面无须复写dispatchTouchEvent，用该方法取代
	protected boolean noFlingdispatchTouchEvent(MotionEvent ev){
		// Bypasses this class's gesture handling, so subclasses can get plain Activity dispatch.
		return super.dispatchTouchEvent(ev);
	}

	//返回键交给ActivityMain处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In a screen hosted by ActivityMain, back presses are forwarded to the parent's onKeyDown
		// and its result is returned.
		if((keyCode==KeyEvent.KEYCODE_BACK)&&(getParent() instanceof ActivityMain)){
			return this.getParent().onKeyDown(keyCode, event);
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	// 统计 事件开始结束
	private String event="";
	public void analytic_time_begin(String activity){
		// replaceAll takes a regex, so each dot matches any character. The call strips the package
		// prefix to leave the simple class name; for example,
		// com.raltelio.activity.Activity_Search becomes Activity_Search and maps to S.
		activity=activity.replaceAll("com.raltelio.activity.", "");
		
		if(activity.equalsIgnoreCase("Activity_TodayGroup")){
			event="TDeal";
		}else if(activity.equalsIgnoreCase("Activity_NearlyGroup")){
			event="NDeal";
		}else if(activity.equalsIgnoreCase("Activity_Search")){
			event="S";
		}else if(activity.equalsIgnoreCase("Activity_DealDetail")){
			event="DDetails";
		}else if(activity.equalsIgnoreCase("Activity_DealDetailSub")){
			event="PDetalis";
		}else if(activity.equalsIgnoreCase("Activity_MyGroup")){
			event="Mygroup";
		}else if(activity.equalsIgnoreCase("Activity_Order_Fill_In")){
			event="order_form";
		}else if(activity.equalsIgnoreCase("Activity_Order_Submit")){
			event="Confirm_payment";
		}else if(activity.equalsIgnoreCase("Activity_Pay_Result") && Activity_Pay_Result.successOrNot){
			event="Payment_successful";
		}else if(activity.equalsIgnoreCase("Activity_Setting")){
			event="MSettings";
		}else if (activity.equalsIgnoreCase("Activity_Login")) {
			event="login";
		}else if (activity.equalsIgnoreCase("Activity_Register")) {
			event="register";
		}else if (activity.equalsIgnoreCase("Activity_UseImmediate")) {
			event = "use";
		}else if (activity.equalsIgnoreCase("Activity_Order_Pay")) {
			event = "pay";
		}else{
			event="";
		}
		
		// An empty event marks an unmapped screen, so no timing starts. analytic_time_end checks
		// the same field, which relies on onPause following the onResume that set it.
		if (!"".equalsIgnoreCase(event))
			AnalyticUtil.onEventBegin(this, event, "Time");
	}
	
	public void analytic_time_end(){
		if (!"".equalsIgnoreCase(event))
			AnalyticUtil.onEventEnd(this, event, "Time");
	}
	
	
	/** 弹出Toast */
	public void showWarning(String errorContent) {
		// One Toast is created lazily and reused, so a new message replaces the text of the Toast
		// already shown instead of queuing another.
		if (toast == null) { 
			toast = Toast.makeText(this, "", Toast.LENGTH_LONG); 
		}
		toast.setText(errorContent);
		toast.show();
	}

}
