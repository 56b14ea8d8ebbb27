/*
 * Gives its subclasses a shared screen setup and a swipe-right gesture. On creation it sets the
 * window background from BannersManage and registers the activity with MyApplication, which is
 * told again on destroy; resume and pause are reported to AnalyticUtil. Every touch passes through
 * dispatchTouchEvent, which feeds the GestureDetector unless canGoBack is false. A qualifying
 * rightward fling either finishes the page or, inside a parent activity, opens the parent's
 * sliding menu.
 */
package com.raltelio.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.raltelio.R;
import com.raltelio.application.MyApplication;
import com.raltelio.banner.BannersManage;
import com.raltelio.util.AnalyticUtil;

public class ActivityBased_Fragment extends FragmentActivity {

	private static final int FLING_MIN_DISTANCE = 200;
	private static final int FLING_MIN_VELOCITY = 200;

	/**
	 * Set by onFling and cleared on each ACTION_DOWN, so it only covers the current gesture.
	 */
	private boolean isFling = false;
	
	/**
	 * Subclasses set this to false to skip gesture detection and use plain touch dispatch.
	 */
	protected boolean canGoBack=true;//是否可以返回（向右滑动）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// 设置背景图片
		getWindow().getDecorView().setBackgroundDrawable(new BitmapDrawable(BannersManage.getBackgroundImg(this)));
		
		//保存当前栈
		MyApplication.getInstance().addActivity(this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计
		AnalyticUtil.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 统计
		AnalyticUtil.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//移出当前栈
		MyApplication.getInstance().finishActivity(this);
	}

	// 向右滑动手势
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

			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();

			// Swiping from x=50 to x=300 with 40 px of vertical drift and 500 px/s horizontal
			// speed qualifies, since 250 > 200, 40 < 200 and 500 > 200; leftward swipes never do
			// because x must be positive.
			if (x > FLING_MIN_DISTANCE && Math.abs(y) < FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				isFling = true;

				// 如无下级，直接finish本页面
				if (getParent() == null) {
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				} else {
					// The menu branch assumes the parent is ActivityMain and runs only when this
					// layout contains screen_layout.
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

			return true;
		}
		
	});

	// 手势监听
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		boolean result = true;
		
		if (!canGoBack){
			result = super.dispatchTouchEvent(ev);
		}else{
			// 每次点击记录一次，如果触发手势，则取消最后一次afterTouch,
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				isFling = false;
			}
	
			// The detector must see every event, including ACTION_DOWN, to measure the fling.
			mygesture.onTouchEvent(ev);
			// Dropping the ACTION_UP that ends a fling stops the views underneath from treating
			// the swipe as a click.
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
		return super.dispatchTouchEvent(ev);
	}
	
}
