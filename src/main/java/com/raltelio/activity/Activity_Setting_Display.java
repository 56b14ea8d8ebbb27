package com.raltelio.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.basic.AdvBaseActivity;
import com.raltelio.basic.Constants;
import com.raltelio.basic.ShareFileUtils;

/**
 * 设置-显示模式（小图/大图）
 */
public class Activity_Setting_Display extends AdvBaseActivity {

	private static final int DISPLAY_SMALL = 0;
	private static final int DISPLAY_BIG = 1;

	private ImageView imgDisplaySmall, imgDisplayBig;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_setting_display);
	}

	@Override
	protected void findViewById() {
		titleBar_back = (ImageButton) findViewById(R.id.titleBar_back);
		titleBar_title = (TextView) findViewById(R.id.titleBar_title);
		imgDisplaySmall = (ImageView) findViewById(R.id.imgDisplaySmall);
		imgDisplayBig = (ImageView) findViewById(R.id.imgDisplayBig);
	}

	@Override
	protected void setListener() {
		titleBar_back.setOnClickListener(this);
		imgDisplaySmall.setOnClickListener(this);
		imgDisplayBig.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		titleBar_title.setText("显示模式");
		showState(ShareFileUtils.getInt(Constants.DISPLAYSTATE, DISPLAY_SMALL));
	}

	private void showState(int state) {
		imgDisplaySmall.setImageResource(state == DISPLAY_SMALL ? R.drawable.display_small_on : R.drawable.display_small_off);
		imgDisplayBig.setImageResource(state == DISPLAY_BIG ? R.drawable.display_big_on : R.drawable.display_big_off);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBar_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			return;
		case R.id.imgDisplaySmall:
			ShareFileUtils.setInt(Constants.DISPLAYSTATE, DISPLAY_SMALL);
			break;
		case R.id.imgDisplayBig:
			ShareFileUtils.setInt(Constants.DISPLAYSTATE, DISPLAY_BIG);
			break;
		}
		showState(ShareFileUtils.getInt(Constants.DISPLAYSTATE, DISPLAY_SMALL));
	}
}
