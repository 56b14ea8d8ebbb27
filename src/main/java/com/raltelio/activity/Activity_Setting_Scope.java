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
 * 设置-附近范围（500米、1千米、2千米、5千米、全城），保存距离（米，0为全城）
 */
public class Activity_Setting_Scope extends AdvBaseActivity {

	private static final int[] SCOPES = { 500, 1000, 2000, 5000, 0 };
	private static final int[] IMG_IDS = { R.id.imgScope500, R.id.imgScope1k, R.id.imgScope2k, R.id.imgScope5k,
			R.id.imgScopeAll };
	private static final int[] IMG_ON = { R.drawable.scope_500_on, R.drawable.scope_1k_on, R.drawable.scope_2k_on,
			R.drawable.scope_5k_on, R.drawable.scope_all_on };
	private static final int[] IMG_OFF = { R.drawable.scope_500_off, R.drawable.scope_1k_off,
			R.drawable.scope_2k_off, R.drawable.scope_5k_off, R.drawable.scope_all_off };

	private ImageView[] imgScopes = new ImageView[IMG_IDS.length];

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_setting_scope);
	}

	@Override
	protected void findViewById() {
		titleBar_back = (ImageButton) findViewById(R.id.titleBar_back);
		titleBar_title = (TextView) findViewById(R.id.titleBar_title);
		for (int i = 0; i < IMG_IDS.length; i++) {
			imgScopes[i] = (ImageView) findViewById(IMG_IDS[i]);
		}
	}

	@Override
	protected void setListener() {
		titleBar_back.setOnClickListener(this);
		for (ImageView img : imgScopes) {
			img.setOnClickListener(this);
		}
	}

	@Override
	protected void processBiz() {
		titleBar_title.setText("附近范围");
		showState();
	}

	private void showState() {
		int scope = ShareFileUtils.getInt(Constants.SCOPESTATE, 0);
		for (int i = 0; i < imgScopes.length; i++) {
			imgScopes[i].setImageResource(SCOPES[i] == scope ? IMG_ON[i] : IMG_OFF[i]);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titleBar_back) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			return;
		}
		for (int i = 0; i < IMG_IDS.length; i++) {
			if (v.getId() == IMG_IDS[i]) {
				ShareFileUtils.setInt(Constants.SCOPESTATE, SCOPES[i]);
			}
		}
		showState();
	}
}
