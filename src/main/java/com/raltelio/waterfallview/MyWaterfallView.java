package com.raltelio.waterfallview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltelio.R;

/**
 * 下拉刷新、上拉加载更多的两列瀑布流(头部、尾部与 MyListView 相同：my_listview_header / my_listview_footer)。
 * 在顶部下拉超过头部高度后松开则刷新；滚动到尾部或点击尾部则加载更多。
 */
public class MyWaterfallView extends PLA_AbsListView {

	public interface MyWaterfallViewListener {
		public void onRefresh();

		public void onLoadMore();

		public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		public void onScrollChanged(float l, float t, float oldl, float oldt);
	}

	// 拉动距离的阻尼
	private static final float OFFSET_RADIO = 1.8f;

	private MyWaterfallViewListener mListener;
	private View mHeaderContent, mHeaderArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	private ViewGroup mHeaderMore;
	private int mHeaderHeight, mTouchSlop;
	private boolean mRefreshing;

	private View mFooterContent, mFooterProgress, mFooterHint;
	private boolean mEnablePullLoad, mLoading;

	private float mLastY = -1;

	public MyWaterfallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		View header = View.inflate(context, R.layout.my_listview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderMore = (ViewGroup) header.findViewById(R.id.LinearL_header_more);
		addHeaderView(header);

		View footer = View.inflate(context, R.layout.my_listview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		setPullLoadEnable(false);
	}

	public void setMyWaterfallViewListener(MyWaterfallViewListener listener) {
		mListener = listener;
	}

	/** 在下拉头部的下方添加一个随列表滚动的视图 */
	public void addHeaderMoreView(View view, ViewGroup.LayoutParams params) {
		mHeaderMore.addView(view, params);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mLoading = false;
		setFooterLoading(false);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			setFooterLoading(false);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	/** 改变头部露出的高度，并随之显示下拉、松开或正在刷新的提示 */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
		mHeaderArrow.setVisibility(mRefreshing ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(mRefreshing ? R.string.my_listview_header_hint_loading
				: lp.height > mHeaderHeight ? R.string.my_listview_header_hint_ready
				: R.string.my_listview_header_hint_normal);
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mLoading) {
			mLoading = true;
			setFooterLoading(true);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && getScrollY() == 0 && !mRefreshing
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
			if (!mRefreshing && getScrollY() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				return true;
			}
			break;
		default:
			mLastY = -1;
			if (!mRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mHeaderHeight) {
					mRefreshing = true;
					setHeaderHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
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
			startLoadMore();
		}
		if (mListener != null) {
			mListener.onScroll(this, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
