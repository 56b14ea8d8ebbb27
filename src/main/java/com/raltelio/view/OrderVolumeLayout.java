package com.raltelio.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.raltelio.R;

/**
 * 券列表：把适配器的每一张券竖向排开（外层可滚动），适配器数据变化时重新排列
 */
public class OrderVolumeLayout extends LinearLayout {

	private BaseAdapter mAdapter;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}
	};

	public OrderVolumeLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public OrderVolumeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillViews();
	}

	// 每张券之间留出间距
	private void fillViews() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		int offset = getResources().getDimensionPixelSize(R.dimen.order_volume_offset_top);
		for (int i = 0; i < mAdapter.getCount(); i++) {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = i == 0 ? 0 : offset;
			addView(mAdapter.getView(i, null, this), lp);
		}
	}
}
