package com.raltelio.banner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 幻灯片翻页用的Scroller：每次翻页用固定的时长，自动翻页时不会一闪而过
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 600;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
