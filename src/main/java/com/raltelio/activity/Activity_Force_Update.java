/*
 * Forced-update screen, with its LatestBean supplied by the launching Intent. It shows the new
 * version, its change log and an optional message. The only choices are starting UpdateAPK's check
 * or leaving the app, since both "later" and the back key call MyApplication.exit().
 */
package com.raltelio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.application.MyApplication;
import com.raltelio.basic.UpdateAPK;
import com.raltelio.bean.LatestBean;

/**
 * 强制更新
 */
public class Activity_Force_Update extends ActivityBased implements View.OnClickListener {
	private LatestBean latest;
	private TextView mTextV_versionCode;
	private TextView mTextV_changeLog;
	private TextView mTextV_msg;
	private TextView mTextV_update_later;
	private TextView mTextV_update_now;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// canGoBack is set before super.onCreate, so the value is already in place when
		// ActivityBased's onCreate runs.
		canGoBack = false;
		setContentView(R.layout.activity_force_updata);
		latest = (LatestBean) getIntent().getSerializableExtra("latest");
		init();
		// Requires a non-null "latest" extra, because hadData reads its fields directly.
		hadData(latest);
		super.onCreate(savedInstanceState);
	}

	private void init() {
		mTextV_versionCode = (TextView) findViewById(R.id.TextV_versionCode);
		mTextV_changeLog = (TextView) findViewById(R.id.TextV_changeLog);
		mTextV_msg = (TextView) findViewById(R.id.TextV_msg);
		mTextV_update_later = (TextView) findViewById(R.id.TextV_update_later);
		mTextV_update_now = (TextView) findViewById(R.id.TextV_update_now);
		mTextV_update_later.setOnClickListener(this);
		mTextV_update_now.setOnClickListener(this);
	}

	private void hadData(LatestBean latest) {
		mTextV_versionCode.setText(latest.latestVer + getString(R.string.release));
		// The change log and message are set only when non-empty; the message view is made visible
		// only in that case.
		if (!TextUtils.isEmpty(latest.changeLog)) {
			mTextV_changeLog.setText(latest.changeLog);
		}
		if(!TextUtils.isEmpty(latest.msg)){
			mTextV_msg.setVisibility(View.VISIBLE);
			mTextV_msg.setText(latest.msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Exits the whole app on back, then still passes the key on to super.onKeyDown.
			MyApplication.getInstance().exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TextV_update_later:
			MyApplication.getInstance().exit();
			break;
		case R.id.TextV_update_now:
			new UpdateAPK(this, latest).check();
			break;
		}

	}

}
