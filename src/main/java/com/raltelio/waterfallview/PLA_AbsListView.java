package com.raltelio.waterfallview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 两列的瀑布流：头部视图在上，适配器中的项依次放入两列(第 i 项放在第 i % 2 列)，尾部视图在下，整体可上下滚动。
 * 适配器数据变化时按原顺序重新排放各项(旧的项视图作为 convertView 交给适配器复用)。
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	private static final int COLUMN_NUMBER = 2;

	private LinearLayout mContent, mHeaders, mColumnsRow, mFooters;
	private LinearLayout[] mColumns = new LinearLayout[COLUMN_NUMBER];
	private ArrayList<View> mItemViews = new ArrayList<View>();
	private ListAdapter mAdapter;
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutItems();
		}

		@Override
		public void onInvalidated() {
			layoutItems();
		}
	};

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContent = newLinearLayout(LinearLayout.VERTICAL);
		mHeaders = newLinearLayout(LinearLayout.VERTICAL);
		mColumnsRow = newLinearLayout(LinearLayout.HORIZONTAL);
		mFooters = newLinearLayout(LinearLayout.VERTICAL);
		for (int i = 0; i < COLUMN_NUMBER; i++) {
			mColumns[i] = newLinearLayout(LinearLayout.VERTICAL);
			mColumnsRow.addView(mColumns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		mContent.addView(mHeaders);
		mContent.addView(mColumnsRow);
		mContent.addView(mFooters);
		addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private LinearLayout newLinearLayout(int orientation) {
		LinearLayout l = new LinearLayout(getContext());
		l.setOrientation(orientation);
		return l;
	}

	public void addHeaderView(View v) {
		mHeaders.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void addFooterView(View v) {
		mFooters.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		layoutItems();
	}

	private void layoutItems() {
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View convertView = i < mItemViews.size() ? mItemViews.get(i) : null;
			View v = mAdapter.getView(i, convertView, mColumns[i % COLUMN_NUMBER]);
			final int position = mHeaders.getChildCount() + i;
			final long id = mAdapter.getItemId(i);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					performItemClick(view, position, id);
				}
			});
			mColumns[i % COLUMN_NUMBER].addView(v);
			if (i < mItemViews.size()) {
				mItemViews.set(i, v);
			} else {
				mItemViews.add(v);
			}
		}
		while (mItemViews.size() > count) {
			mItemViews.remove(mItemViews.size() - 1);
		}
	}

	/** 头部、各项、尾部合计的位置数 */
	private int getPositionCount() {
		return mHeaders.getChildCount() + mItemViews.size() + mFooters.getChildCount();
	}

	private View getViewAt(int position) {
		int headers = mHeaders.getChildCount();
		if (position < headers) {
			return mHeaders.getChildAt(position);
		} else if (position < headers + mItemViews.size()) {
			return mItemViews.get(position - headers);
		}
		return mFooters.getChildAt(position - headers - mItemViews.size());
	}

	/** 视图在滚动内容中的上边位置 */
	private int getTopInContent(View v) {
		int top = 0;
		for (View p = v; p != mContent; p = (View) p.getParent()) {
			top += p.getTop();
		}
		return top;
	}

	public void setSelection(int position) {
		setSelectionFromTop(position, 0);
	}

	public void setSelectionFromTop(int position, int y) {
		View v = getViewAt(position);
		if (v != null) {
			scrollTo(0, getTopInContent(v) - y);
		}
	}

	public void smoothScrollToPosition(int position) {
		View v = getViewAt(position);
		if (v != null) {
			smoothScrollTo(0, getTopInContent(v));
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int count = getPositionCount();
		int first = -1, visible = 0;
		for (int p = 0; p < count; p++) {
			View v = getViewAt(p);
			int top = getTopInContent(v);
			if (top + v.getHeight() > t && top < t + getHeight()) {
				if (first < 0) {
					first = p;
				}
				visible++;
			}
		}
		onItemScroll(Math.max(first, 0), visible, count);
	}

	/** 滚动后：第一个可见的位置、可见的位置数、总位置数 */
	protected abstract void onItemScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
