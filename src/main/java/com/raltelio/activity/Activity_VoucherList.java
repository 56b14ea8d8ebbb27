/*
 * Shows a user's vouchers in one of two modes, chosen by the "dataType" intent extra. In the
 * full-list mode, pages are fetched over the network: getData posts to mHandler, which appends
 * each page and advances the page number until the total count is reached. In the selection mode,
 * the list and the current choice come from the intent, and a row tap hands the chosen voucher
 * back to the caller through setResult. showLoading, showError and showResult switch which one of
 * the loading, reload/error and list views is visible.
 */
package com.raltelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.adapter.VoucherListAdapter;
import com.raltelio.basic.RequestDataUtils;
import com.raltelio.bean.User_All_Voucher_Bean;
import com.raltelio.bean.VoucherBean;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.Utils;
import com.raltelio.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_VoucherList extends ActivityBased implements View.OnClickListener {
	private Context ctx;
	/**
	 * Holds a string resource id used as a mode flag. It is also the request type passed to
	 * getData and the message code the handler receives on success.
	 */
	private int dataType;

	private TextView mTextV_titleBar;
	private TextView mTextV_error;
	private ImageButton mImageB_back;

	private LinearLayout mLinearL_loading;
	private LinearLayout mLinearL_reload;
	private MyListView mListV_voucher;
	private Button mBtn_action;

	private ArrayList<VoucherBean> vouchers = new ArrayList<VoucherBean>();
	/**
	 * Rows for the selection mode. onCreate replaces this list with the one passed in the intent.
	 */
	private ArrayList<VoucherBean> avaliableVouchers = new ArrayList<VoucherBean>();

	private VoucherListAdapter adapter;
	private User_All_Voucher_Bean allVoucherBean;
	/**
	 * The current selection in the selection mode. It is compared to tapped rows by cashCouponId,
	 * not by identity.
	 */
	private VoucherBean selected;

	private int totalCount;

	/**
	 * One-based page index sent as the "page" parameter. It only advances after a page arrives
	 * while more remain.
	 */
	private int page = 1;
	private int size = 10;

	private boolean error;
	private HashMap<String, String> params = new HashMap<String, String>();

	/**
	 * Kept apart from the request-type codes so handleMessage can tell a load-more trigger from a
	 * server reply.
	 */
	private static final int LOAD_MORE = 100;

	private boolean isLoading;
	/**
	 * Set once the number of loaded vouchers equals the server's totalCount. Further load-more
	 * requests then only show a toast.
	 */
	private boolean isOver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voucher_list);
		ctx = this;
		init();
		// 获取数据类型 我的代金券／可用代金券
		dataType = getIntent().getIntExtra("dataType", R.string.user_available_voucher);
		handData();
		if (dataType == R.string.user_voucher_list) {
			showLoading();
			params.put("page", page + "");
			params.put("size", size + "");
			mBtn_action.setVisibility(View.INVISIBLE);
			mListV_voucher.setPullLoadEnable(true);
			getData(dataType);

		} else if (dataType == R.string.user_available_voucher) {
			selected = (VoucherBean) getIntent().getSerializableExtra("selected");
			avaliableVouchers = (ArrayList<VoucherBean>) getIntent().getSerializableExtra("list");
			mListV_voucher.setPullLoadEnable(false);
			adapter = new VoucherListAdapter(ctx, avaliableVouchers, dataType);
			mListV_voucher.setAdapter(adapter);
		}
	}

	// 初始化Listview 和 标题布局、
	private void init() {
		mLinearL_loading = (LinearLayout) findViewById(R.id.loadV);
		mLinearL_reload = (LinearLayout) findViewById(R.id.LinearL_reload);
		mListV_voucher = (MyListView) findViewById(R.id.ListV_vouchers);
		mListV_voucher.setPullRefreshEnable(false);
		mImageB_back = (ImageButton) findViewById(R.id.titleBar_back);
		mTextV_titleBar = (TextView) findViewById(R.id.titleBar_title);
		mTextV_error = (TextView) findViewById(R.id.TextV_error);
		mBtn_action = (Button) findViewById(R.id.Btn_action);
		mListV_voucher.setMyListViewListener(mListVlistener);
		mImageB_back.setOnClickListener(this);
		mBtn_action.setOnClickListener(this);
		mLinearL_reload.setOnClickListener(this);
	}

	private void handData() {
		if (dataType == R.string.user_voucher_list) {
			adapter = new VoucherListAdapter(ctx, vouchers, dataType);
			mTextV_titleBar.setText(R.string.my_vouchers);
		} else {
			mTextV_titleBar.setText(R.string.select_voucher);
		}
		mListV_voucher.setAdapter(adapter);
		mListV_voucher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (dataType != R.string.user_voucher_list) {
					if (selected == null) {
						// The tapped position is shifted down by one, so the row at position 1
						// maps to index 0 of avaliableVouchers.
						selected = avaliableVouchers.get(position - 1);
						selected.isSelected = true;
						adapter.notifyDataSetChanged();
					} else if (!selected.cashCouponId.equals(avaliableVouchers.get(position - 1).cashCouponId)) {
						selected.isSelected = false;
						selected = avaliableVouchers.get(position - 1);
						selected.isSelected = true;
						adapter.notifyDataSetChanged();
					}
					backActivity(dataType);
				}
			}
		});
	}

	private MyListView.IMyListViewListener mListVlistener = new MyListView.IMyListViewListener() {

		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			if (!isLoading) {
				// The load request goes through the handler, so it runs on the handler's thread
				// like the server replies.
				mHandler.sendEmptyMessage(LOAD_MORE);
			}
		}

		@Override
		public void onScrollChanged(float xDistance, float yDistance, float xLast, float yLast) {
		}
	};

	// 停止动画
	private void listViewReset() {
		mListV_voucher.stopLoadMore();
	}

	private void showLoading() {
		isLoading = true;
		mLinearL_loading.setVisibility(View.VISIBLE);
		mLinearL_reload.setVisibility(View.INVISIBLE);
		mListV_voucher.setVisibility(View.INVISIBLE);
	}

	/**
	 * 错误提示界面布局
	 */
	private void showError(int errorCode, String retMsg) {
		mLinearL_loading.setVisibility(View.INVISIBLE);
		mLinearL_reload.setVisibility(View.VISIBLE);
		mListV_voucher.setVisibility(View.INVISIBLE);
		// -3 and -4 show fixed network or service texts. -120000 shows the server's own message
		// and hides the reload area's second child, so the message cannot be clicked to retry. Any
		// other code, such as -2, falls through to the service text.
		if (errorCode == -3) {
			mTextV_error.setText(R.string.connect_network_ex);

		} else if (errorCode == -4) {
			mTextV_error.setText(R.string.connect_service_ex);

		} else if (errorCode == -120000) {
			mTextV_error.setText(retMsg);
			mTextV_error.setClickable(false);
			mLinearL_reload.getChildAt(1).setVisibility(View.INVISIBLE);
		} else {
			mTextV_error.setText(R.string.connect_service_ex);
		}
	}

	/**
	 * 返回结果处理
	 */
	private void showResult(int totalCount, int dataType, final VoucherListAdapter adapter) {
		mLinearL_loading.setVisibility(View.INVISIBLE);
		// With zero vouchers, the reload area is reused as an empty-state panel: its first two
		// children are hidden, the third is shown, and the hint text is picked by mode.
		if (totalCount == 0) {
			mLinearL_reload.setVisibility(View.VISIBLE);
			mListV_voucher.setVisibility(View.INVISIBLE);
			mLinearL_reload.getChildAt(0).setVisibility(View.GONE);
			mLinearL_reload.getChildAt(1).setVisibility(View.GONE);
			mLinearL_reload.getChildAt(2).setVisibility(View.VISIBLE);
			// 设置刷新被点击的图片和提示文字
			if (dataType == R.string.user_voucher_list) {
				((TextView) mLinearL_reload.findViewById(R.id.hint_text)).setText(R.string.no_vouchers_hint_text);
			} else {
				((TextView) mLinearL_reload.findViewById(R.id.hint_text)).setText(R.string.no_avaliable_vouchers_hint_text);
			}
		} else {
			mLinearL_reload.setVisibility(View.INVISIBLE);
			mListV_voucher.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	// 发送网络请求
	private void getData(int dataType) {
		// The handler receives either the request type with a User_All_Voucher_Bean payload, or a
		// negative error code.
		RequestDataUtils.getRequestDataUtils().requestData(ctx, dataType, params, mHandler, true);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Cleared for every message, so a later onLoadMore is accepted again.
			isLoading = false;
			switch (msg.what) {
			case LOAD_MORE:
				if (isOver) {
					Utils.showToast(ctx, R.string.no_more_voucher);
					listViewReset();
				} else {
					getData(dataType);
				}
				break;
			case R.string.user_voucher_list:
				allVoucherBean = (User_All_Voucher_Bean) msg.obj;
				totalCount = allVoucherBean.totalCount;// 总的数据
				// Pages are appended rather than replacing the list. For example, totalCount 23
				// with size 10 gives 10, then 20, then 23 items; only the third page sets isOver.
				vouchers.addAll(allVoucherBean.list);// items
				if (totalCount == vouchers.size()) {
					isOver = true;
					mListV_voucher.setPullLoadEnable(false);
					mListV_voucher.setFooterDividersEnabled(false);
				} else {
					isOver = false;
					page++;
					// The next page number is written into the shared params map, which the next
					// getData call sends.
					params.put("page", page + "");
				}
				listViewReset();
				showResult(totalCount, dataType, adapter);
				break;
			case -3:
				showError(msg.what, "");
				break;
			case -4:
				showError(msg.what, "");
				break;
			case -120000:
				showError(msg.what, (String) msg.obj);
				break;
			case -2:
				showError(msg.what, "");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (error) {
				return false;
			}
			backActivity(dataType);
		}
		// After backActivity has already called finish(), the key event still goes on to the
		// default handling.
		return super.onKeyDown(keyCode, event);
	}

	private void backActivity(int dataType) {
		if (dataType == R.string.user_voucher_list) {
			Intent intent = new Intent(ctx, Activity_MyGroup.class);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else {
			// In the selection mode the chosen voucher, or null after Btn_action, is returned with
			// result code 1000.
			Intent intent = new Intent(ctx, Activity_Order_Submit.class);
			intent.putExtra("selected", selected);
			setResult(1000, intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBar_back:
			backActivity(dataType);
			break;
		case R.id.LinearL_reload:
			showLoading();
			getData(dataType);
			break;
		case R.id.Btn_action:
			AnalyticUtil.onEventEnd(ctx, "Confirm_payment_Vouchers_no", "Confirm_payment_Vouchers_no");
			// Clearing the selection before returning tells the caller that no voucher is used.
			selected = null;
			backActivity(dataType);
			break;
		}
	}
}
