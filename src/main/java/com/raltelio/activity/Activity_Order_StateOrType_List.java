/*
 * Shows a list of orders for one order state or one order type, taken from the Intent extras
 * "OrderState" or "OrderType". initData reads those extras and sets up the shared ImageLoader
 * singleton. initComponent runs after it and hands the fragment manager, this activity and the
 * loader to the state or type object, which fills the fragment container. When both extras are
 * present, the state is used.
 */
package com.raltelio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.banner.BannersManage;
import com.raltelio.data.OrderState;
import com.raltelio.data.OrderType;
import com.raltelio.imgloader.DisplayImageOptions;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.imgloader.ImageLoaderConfiguration;

public class Activity_Order_StateOrType_List extends ActivityBased_Fragment
		implements View.OnClickListener {

	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ImageLoaderConfiguration configuration;
	// 订单状态
	private OrderState orderState;

	// 订单分类
	private OrderType orderType;

	private Context mContext;

	// 标题
	private TextView titleBar_title;
	// 返回按钮
	private ImageButton titleBar_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.different_state_order_layout);
		initData();
		initComponent();
	}

	private void initData() {
		mContext = this;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			orderState = (OrderState) bundle.getSerializable("OrderState");
			orderType = (OrderType) bundle.getSerializable("OrderType");
		}
		// initComponent passes imageLoader on, so the loader must be initialised here, before
		// initComponent runs.
		initImageLoader();
	}

	private void initComponent() {
		getWindow().getDecorView().setBackgroundDrawable(
				new BitmapDrawable(BannersManage
						.getBackgroundImg(Activity_Order_StateOrType_List.this)));

		titleBar_title = (TextView) findViewById(R.id.titleBar_title);
		titleBar_back = (ImageButton) findViewById(R.id.titleBar_back);
		titleBar_back.setOnClickListener(this);
		// Titles and content are set only when the layout has a fragment container, and only when
		// one of the extras was found; otherwise the title is left unset.
		if (findViewById(R.id.fragment_container) != null) {
			if (orderState != null) {
				titleBar_title.setText(orderState.stateName);
				orderState.handleFromMyGroup(getSupportFragmentManager(), this,
						imageLoader);
			} else if (orderType != null) {
				titleBar_title.setText(orderType.typeName);
				orderType.handleFromMyGroup(getSupportFragmentManager(), this,
						imageLoader);
			}
		}
	}

	/**
	 * 跳转到其他界面
	 * @param intent
	 */
	public void toOtherActivity(Intent intent) {
		// Starts the given Intent with the forward slide animation, the same animation the order
		// screens use.
		mContext.startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
		configuration = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build();
		imageLoader.init(configuration);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBar_back:
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is handled on release: the activity finishes with the reverse slide, and
		// true is returned so the superclass does not handle the key again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
