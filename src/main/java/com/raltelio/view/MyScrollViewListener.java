package com.raltelio.view;

/**
 * MyScrollView 滚动位置变化的回调
 */
public interface MyScrollViewListener {
	public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
}
