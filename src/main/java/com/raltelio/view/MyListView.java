package com.raltelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的列表。
 * 头部(my_listview_header)固定为列表的第0项，下拉超过头部高度后松开则刷新；
 * 尾部(my_listview_footer)在允许加载时显示，上拉超过阈值松开、滚动到底或点击尾部则加载更多。
 * 头部、尾部及其状态由 PullRefreshParts 持有(与 MyWaterfallView 共用)。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	public interface IMyListViewListener extends PullRefreshParts.Listener {
		/** 手指移动：当前位置(x, y)与上一位置(oldx, oldy)，单位像素 */
		public void onScrollChanged(float x, float y, float oldx, float oldy);
	}

	private IMyListViewListener mListener;
	private OnScrollListener mScrollListener;
	private int mScrollState = SCROLL_STATE_IDLE;
	private PullRefreshParts mParts;

	private float mLastX = -1, mLastY = -1;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		super.setOnScrollListener(this);
		mParts = new PullRefreshParts(context);
		addHeaderView(mParts.header);
		addFooterView(mParts.footer, null, false);
	}

	public void setMyListViewListener(IMyListViewListener listener) {
		mListener = listener;
		mParts.setListener(listener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/** 在下拉头部的下方添加一个随列表滚动的视图 */
	public void addHeaderMoreView(View view, ViewGroup.LayoutParams params) {
		mParts.addHeaderMoreView(view, params);
	}

	public void setPullRefreshEnable(boolean enable) {
		mParts.setPullRefreshEnable(enable);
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

	private boolean atBottom() {
		return getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getRawX();
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastX = ev.getRawX();
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			if (mListener != null) {
				mListener.onScrollChanged(ev.getRawX(), ev.getRawY(), mLastX, mLastY);
			}
			mLastX = ev.getRawX();
			mLastY = ev.getRawY();
			if (mParts.pullHeader(getFirstVisiblePosition() == 0, deltaY)) {
				// 下拉头部
				setSelection(0);
			} else {
				// 上拉尾部
				mParts.pullFooter(atBottom(), deltaY);
			}
			break;
		default:
			mLastX = -1;
			mLastY = -1;
			mParts.releaseHeader();
			mParts.releaseFooter();
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 用户滚动到底部（尾部可见）时加载更多
		if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
			mParts.startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
