package com.raltelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 主页的左侧滑动菜单：子View横向排成两屏，第0屏是菜单（宽度由布局给出），第1屏是内容（sliding_body）。
 * snapToScreen滚动到某一屏的左边，开始时显示内容
 */
public class SlidingMenuView extends ViewGroup {

	private final Scroller scroller;
	private int currentScreen = 1;

	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		if (scroller.isFinished()) {
			scrollTo(screenLeft(currentScreen), 0);
		}
	}

	/** 滚动到第whichScreen屏：0 菜单，1 内容 */
	public void snapToScreen(int whichScreen) {
		currentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int dx = screenLeft(currentScreen) - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	private int screenLeft(int screen) {
		return screen < getChildCount() ? getChildAt(screen).getLeft() : 0;
	}
}
