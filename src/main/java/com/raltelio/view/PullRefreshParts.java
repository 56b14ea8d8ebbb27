package com.raltelio.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltelio.R;

/**
 * MyListView 与 MyWaterfallView 共用的下拉头部(my_listview_header)、加载更多的尾部(my_listview_footer)及其状态。
 * 头部下拉超过其高度后松开则刷新；尾部在允许加载时显示，点击、上拉超过阈值松开或滚动到底时加载更多。
 * 列表自己把 header、footer 加为头部、尾部视图，并把触摸的拉动交给 pullHeader/pullFooter 与 release*。
 */
public class PullRefreshParts {

	public interface Listener {
		public void onRefresh();

		public void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	// 拉动距离的阻尼
	private static final float OFFSET_RADIO = 1.8f;

	public final View header, footer;
	private Listener mListener;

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

	public PullRefreshParts(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (60 * density);
		mFooterPullHeight = (int) (50 * density);

		header = View.inflate(context, R.layout.my_listview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderMore = (ViewGroup) header.findViewById(R.id.LinearL_header_more);

		footer = View.inflate(context, R.layout.my_listview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterPaddingBottom = mFooterContent.getPaddingBottom();
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
	}

	public void setListener(Listener listener) {
		mListener = listener;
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

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** 列表在顶部(atTop)时手指下移 deltaY：拉出(或收回)头部，返回头部是否被拉动 */
	public boolean pullHeader(boolean atTop, float deltaY) {
		int shown = mHeaderContent.getLayoutParams().height;
		if (mEnablePullRefresh && !mRefreshing && atTop && (shown > 0 || deltaY > 0)) {
			setHeaderHeight(shown + (int) (deltaY / OFFSET_RADIO));
			return true;
		}
		return false;
	}

	/** 松手：头部露出超过其高度则开始刷新，否则收起 */
	public void releaseHeader() {
		int shown = mHeaderContent.getLayoutParams().height;
		if (shown > 0 && !mRefreshing) {
			if (mEnablePullRefresh && shown > mHeaderHeight) {
				mRefreshing = true;
				setHeaderHeight(mHeaderHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				setHeaderHeight(0);
			}
		}
	}

	/** 列表在底部(atBottom)时手指下移 deltaY(上拉为负)：拉高尾部 */
	public void pullFooter(boolean atBottom, float deltaY) {
		if (mEnablePullLoad && !mLoading && atBottom && (mFooterPull > 0 || deltaY < 0)) {
			mFooterPull = Math.max(mFooterPull - (int) (deltaY / OFFSET_RADIO), 0);
			setFooterPull(mFooterPull);
			setFooterState(mFooterPull > mFooterPullHeight ? STATE_READY : STATE_NORMAL);
		}
	}

	/** 松手：尾部上拉超过阈值则加载更多，并收回尾部 */
	public void releaseFooter() {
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
	}

	public void startLoadMore() {
		if (mEnablePullLoad && !mLoading) {
			mLoading = true;
			setFooterState(STATE_LOADING);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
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
}
