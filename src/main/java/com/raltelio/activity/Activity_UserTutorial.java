/*
 * Shows a five-page image tutorial in a ViewPager, records in Config that it has been launched,
 * then opens the activity named by the "action" extra. The start button is visible only on the
 * fourth page. Swiping onto the fifth, blank page opens the same target automatically, so both
 * routes end in the same startActivity, finish and slide animation.
 */
package com.raltelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.raltelio.R;
import com.raltelio.adapter.GuidePageAdapter;
import com.raltelio.data.Config;

import java.util.ArrayList;

/**
 * 新手教程
 */
public class Activity_UserTutorial extends ActivityBased {
	public ViewPager guideGallery;
	private GuidePageAdapter guidePageAdapter;
	private ArrayList<View> guideViewList;
	private Button startApp;
	private String action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_tutorial);
		action = this.getIntent().getStringExtra("action");
		guideGallery = (ViewPager) findViewById(R.id.guideGallery);
		startApp = (Button) findViewById(R.id.startApp);
		setGuidePage();
		// The flag is stored as soon as the tutorial is created, before the user reaches the end.
		Config.setTutorialHasLaunched(Activity_UserTutorial.this, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void setGuidePage() {
		startApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Class<?> cls = null;
				try {
					// action is taken as a simple class name inside the com.raltelio.activity
					// package.
					cls = Class.forName("com.raltelio.activity." + action);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Activity_UserTutorial.this, cls);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});
		guideGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				// With five pages, size minus 2 is index 3, the fourth image, which is the only
				// page that shows the button.
				if (pos == guideViewList.size() - 2) {
					startApp.setVisibility(View.VISIBLE);
				} else {
					startApp.setVisibility(View.GONE);
				}
				// Index 4 is the empty last page; reaching it by swiping acts as the start button.
				if (guideViewList != null && pos == guideViewList.size() - 1) {
					Class<?> cls = null;
					try {
						cls = Class.forName("com.raltelio.activity." + action);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(Activity_UserTutorial.this, cls);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		guideViewList = new ArrayList<View>();
		guideViewList.add(addView(R.drawable.guide_index1));
		guideViewList.add(addView(R.drawable.guide_index2));
		guideViewList.add(addView(R.drawable.guide_index3));
		guideViewList.add(addView(R.drawable.guide_index4));
		// Resource id 0 leaves this page without an image; it exists only as a swipe target.
		guideViewList.add(addView(0));
		guidePageAdapter = new GuidePageAdapter(guideViewList,
				Activity_UserTutorial.this);
		guideGallery.setAdapter(guidePageAdapter);
	}

	private View addView(int resId) {
		ImageView imgView = new ImageView(this);
		imgView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// CENTER draws the image at its own size, centred, without scaling.
		imgView.setScaleType(ImageView.ScaleType.CENTER);
		imgView.setImageResource(resId);
		return imgView;
	}

}
