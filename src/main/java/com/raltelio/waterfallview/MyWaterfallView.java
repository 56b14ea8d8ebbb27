package com.raltelio.waterfallview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.raltelio.view.PullRefreshParts;

/**
 * 下拉刷新、上拉加载更多的两列瀑布流(头部、尾部与 MyListView 相同，由 PullRefreshParts 持有)。
 * 在顶部下拉超过头部高度后松开则刷新；滚动到尾部或点击尾部则加载更多。
 */
public class MyWaterfallView extends PLA_AbsListView {

	public interface MyWaterfallViewListener extends PullRefreshParts.Listener {
		public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		public void onScrollChanged(float l, float t, float oldl, float oldt);
	}

	private MyWaterfallViewListener mListener;
	private PullRefreshParts mParts;
	private int mTouchSlop;

	private float mLastY = -1;

	public MyWaterfallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mParts = new PullRefreshParts(context);
		addHeaderView(mParts.header);
		addFooterView(mParts.footer);
	}

	public void setMyWaterfallViewListener(MyWaterfallViewListener listener) {
		mListener = listener;
		mParts.setListener(listener);
	}

	/** 在下拉头部的下方添加一个随列表滚动的视图 */
	public void addHeaderMoreView(View view, ViewGroup.LayoutParams params) {
		mParts.addHeaderMoreView(view, params);
	}

	public void setPullLoadEnable(boolean enable) {
		mParts.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		mParts.stopRefresh();
	}

	public void stopLoadMore() {
		mParts.stopLoadMore();
	}

	public void setRefreshTime(String time) {
		mParts.setRefreshTime(time);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && getScrollY() == 0 && !mParts.isRefreshing()
				&& ev.getRawY() - mLastY > mTouchSlop) {
			// 在顶部下拉：由本视图处理(拉出头部)
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - (mLastY == -1 ? ev.getRawY() : mLastY);
			mLastY = ev.getRawY();
			if (mParts.pullHeader(getScrollY() == 0, deltaY)) {
				return true;
			}
			break;
		default:
			mLastY = -1;
			mParts.releaseHeader();
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	protected void onItemScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 尾部可见时加载更多
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			mParts.startLoadMore();
		}
		if (mListener != null) {
			mListener.onScroll(this, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
