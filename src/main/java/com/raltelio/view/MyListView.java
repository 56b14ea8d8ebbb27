package com.raltelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.R;

/**
 * 下拉刷新、上拉加载更多的列表。
 * 头部(my_listview_header)固定为列表的第0项，下拉超过头部高度后松开则刷新；
 * 尾部(my_listview_footer)在允许加载时显示，上拉超过阈值松开、滚动到底或点击尾部则加载更多。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	public interface IMyListViewListener {
		public void onRefresh();

		public void onLoadMore();

		/** 手指移动：当前位置(x, y)与上一位置(oldx, oldy)，单位像素 */
		public void onScrollChanged(float x, float y, float oldx, float oldy);
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	// 拉动距离的阻尼
	private static final float OFFSET_RADIO = 1.8f;

	private IMyListViewListener mListener;
	private OnScrollListener mScrollListener;
	private int mScrollState = SCROLL_STATE_IDLE;

	private View mHeaderContent;
	private View mHeaderArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	private ViewGroup mHeaderMore;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mRefreshing = false;

	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private int mFooterPullHeight, mFooterPaddingBottom;
	// 尾部当前被上拉的距离
	private int mFooterPull = 0;
	private boolean mEnablePullLoad = false;
	private boolean mLoading = false;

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
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (60 * density);
		mFooterPullHeight = (int) (50 * density);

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
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterPaddingBottom = mFooterContent.getPaddingBottom();
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
	}

	public void setMyListViewListener(IMyListViewListener listener) {
		mListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/** 在下拉头部的下方添加一个随列表滚动的视图 */
	public void addHeaderMoreView(View view, ViewGroup.LayoutParams params) {
		mHeaderMore.addView(view, params);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mLoading = false;
		setFooterState(STATE_NORMAL);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == STATE_LOADING ? R.string.my_listview_header_hint_loading
				: state == STATE_READY ? R.string.my_listview_header_hint_ready
				: R.string.my_listview_header_hint_normal);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.my_listview_footer_hint_ready
				: R.string.my_listview_footer_hint_normal);
	}

	private void setFooterPull(int pull) {
		mFooterContent.setPadding(mFooterContent.getPaddingLeft(), mFooterContent.getPaddingTop(),
				mFooterContent.getPaddingRight(), mFooterPaddingBottom + Math.max(pull, 0));
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mLoading) {
			mLoading = true;
			setFooterState(STATE_LOADING);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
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
			int headerShown = mHeaderContent.getLayoutParams().height;
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (headerShown > 0 || deltaY > 0)) {
				// 下拉头部
				setHeaderHeight(headerShown + (int) (deltaY / OFFSET_RADIO));
				setHeaderState(mHeaderContent.getLayoutParams().height > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				setSelection(0);
			} else if (mEnablePullLoad && !mLoading && atBottom() && (mFooterPull > 0 || deltaY < 0)) {
				// 上拉尾部
				mFooterPull = Math.max(mFooterPull - (int) (deltaY / OFFSET_RADIO), 0);
				setFooterPull(mFooterPull);
				setFooterState(mFooterPull > mFooterPullHeight ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			mLastX = -1;
			mLastY = -1;
			if (mHeaderContent.getLayoutParams().height > 0 && !mRefreshing) {
				if (mEnablePullRefresh && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
					mRefreshing = true;
					setHeaderState(STATE_LOADING);
					setHeaderHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (mFooterPull > 0) {
				boolean ready = mFooterPull > mFooterPullHeight;
				mFooterPull = 0;
				setFooterPull(0);
				if (ready) {
					startLoadMore();
				} else if (!mLoading) {
					setFooterState(STATE_NORMAL);
				}
			}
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
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
