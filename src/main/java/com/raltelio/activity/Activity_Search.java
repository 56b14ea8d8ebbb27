/*
 * Search screen that offers a default keyword as the edit box hint, shows three tab pages
 * (history, recent views, hot picks) in a ViewPager, and on enter or center saves the keyword to a
 * recent-history list before opening the result screen. The static flags haveDefal and haveInput
 * are set in onCreate and then updated by the text watcher; they decide whether the hint keyword
 * or the typed text is searched, and whether a submit does anything. The history is kept as one
 * preference string in the ArrayList.toString form and is parsed back by getFsp.
 */
package com.raltelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.adapter.SearchFragmentAdapter;
import com.raltelio.banner.BannersManage;
import com.raltelio.bean.BannersParseBean;
import com.raltelio.data.Config;
import com.raltelio.util.AnalyticUtil;

import java.util.ArrayList;

public class Activity_Search extends ActivityBased_Fragment implements View.OnClickListener {
	private Context ctx;
	// find views
	private Button mBtn_back;
	public  EditText mEditT_search;
	private ImageView mImageV_del;
	private LinearLayout mLinearL_kinds;
	private ViewPager pager;
	/**
	 * Index of the highlighted tab, which setChildViewIndex un-highlights before moving; it starts
	 * at 0 to match the first page.
	 */
	private int lastIndex;
	/**
	 * Static, so these values outlive this instance. haveDefal means saveKey uses defalutKey, and
	 * haveInput means a key press submits.
	 */
	public static boolean haveInput, haveDefal;
	public String key, defalutKey;
	public ArrayList<String> histories;
	private ArrayList<BannersParseBean.SearchBean> list;
	private SearchFragmentAdapter fragmentAdapter;
	
	private String[] analytic_Keys = new String[]{"ChannelId", "PlatformId", "CityId", "AdvertId"};
	/**
	 * Filled in onCreate to match analytic_Keys by position: channel, platform, city id, and the
	 * first search bean's id or an empty string.
	 */
	private String[] analytic_Values = new String[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ctx = this;
		// Must run before setHint below, because it is what looks up mEditT_search.
		init();
		
		analytic_Values[0] = ctx.getString(R.string.app_channel);
		analytic_Values[1] = ctx.getString(R.string.app_platform_id);
		analytic_Values[2] = Config.getCurrentCityId(ctx)+"";
		list = BannersManage.getaSearchKeys(this);
		if (list != null && list.size() > 0) {
			defalutKey = list.get(0).defaultKey;
		}
		// With no default keyword, submitting stays off until text is typed; with one, it becomes
		// the hint, so an empty box can still submit it.
		if (defalutKey == null || "".equals(defalutKey)) {
			haveDefal = false;
			haveInput = false;
			analytic_Values[3] = "";
		} else {
			mEditT_search.setHint(defalutKey);
			haveDefal = true;
			haveInput = true;
			analytic_Values[3] = list.get(0).id;
		}
		handData();
		AnalyticUtil.onEvents(ctx, "S", analytic_Keys, analytic_Values);
	}

	// 初始化控件
	private void init() {
		mBtn_back = (Button) findViewById(R.id.Btn_back);
		mImageV_del = (ImageView) findViewById(R.id.ImageV_del);
		mEditT_search = (EditText) findViewById(R.id.EditT_search);
		mLinearL_kinds = (LinearLayout) findViewById(R.id.search_kinds);
		pager = (ViewPager) findViewById(R.id.pager);
		fragmentAdapter = new SearchFragmentAdapter(ctx,getSupportFragmentManager());
		pager.setAdapter(fragmentAdapter);	
		pager.setOffscreenPageLimit(2);
		setChildViewIndex(0);
		mBtn_back.setOnClickListener(this);
		mImageV_del.setOnClickListener(this);
		mLinearL_kinds.setOnClickListener(this);
		for (int i = 0; i < mLinearL_kinds.getChildCount(); i++) {
			mLinearL_kinds.getChildAt(i).setOnClickListener(this);
		}
	}

	private void handData() {

		mEditT_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs before afterTextChanged, so after any edit the branch below is always
				// taken.
				haveDefal = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!haveDefal) {
					if (s.length() > 0) {
						haveInput = true;
						mImageV_del.setVisibility(View.VISIBLE);
						findViewById(R.id.search_icon).setVisibility(View.GONE);
					} else {
						haveInput = false;
						// If the box is cleared and the hint is the default keyword, haveDefal is
						// restored so saveKey searches the hint again; haveInput stays false and
						// the delete icon keeps its visibility.
						if (mEditT_search.getHint().equals(defalutKey)) {
							haveDefal = true;
							findViewById(R.id.search_icon).setVisibility(View.GONE);
						} else {
							mImageV_del.setVisibility(View.GONE);
							findViewById(R.id.search_icon).setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				setChildViewIndex(arg0);
				// Only the history page (0) sets canGoBack true.
				if (arg0 == 0) {
					// 显示搜索历史时允许返回
					canGoBack = true;
				} else {
					// 最近浏览、热门推荐，不允许返回
					canGoBack = false;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Center and enter are consumed here and never reach super; enter submits only on
		// ACTION_DOWN, while center is not filtered by action.
		boolean flag = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (haveInput) {				
				saveKey(mEditT_search);
				getDeal();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			}
			break;
		case KeyEvent.KEYCODE_ENTER:
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				break;
			}
			if (haveInput) {				
				saveKey(mEditT_search);
				getDeal();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			}
			break;
		default:
			flag = super.dispatchKeyEvent(event);
			break;
		}
		return flag;
	}

	/**
	 * Rebuilds histories from the stored string, or sets it to null when that string is empty. For
	 * example, "[a, b]" splits into "[a" and "b]", and stripping the brackets gives a and b. A
	 * lone value stored bare, such as "a", gives [a].
	 */
	private void getFsp(Context ctx) {
		if (!"".equals(Config.getStringPreferences(ctx,
				"search_histories"))) {
			histories = new ArrayList<String>();
			String[] st = Config.getStringPreferences(ctx,
					"search_histories").split(", ");
			for (int i = 0; i < st.length; i++) {
					histories.add(st[i].replace("[", "").replace("]", "")
							.trim());
			}
		} else {
			histories = null;
		}
	}
	
	/**
	 * An empty key saves nothing. A key already in the list moves to the front; a new key is
	 * inserted at the front.
	 */
	private void saveKey(EditText mEditT) {
		
		if(haveDefal){
			key = defalutKey;
		}else{
			key = mEditT.getText().toString().trim();
		}	
		getFsp(ctx);
		if (!TextUtils.isEmpty(key)) {
			// The first key is stored bare rather than in list form, then re-read so that
			// histories is not null when getDeal passes it on.
			if (histories == null) {
				Config.setPreferences(ctx,
						"search_histories", key);
				getFsp(ctx);
			} else {
				if (histories.contains(key)) {
					histories.remove(histories.indexOf(key));
					histories.add(0, key);
					Config.setPreferences(ctx,
							"search_histories", histories.toString());
				// 如果存在，提取此旧数据并置于表头
				} else {
					// With exactly 10 entries the oldest (index 9) is dropped, so adding an
					// eleventh keyword keeps the list at 10.
					if (histories.size() == 10) {
						// 如果已满10条，删除表尾数据，插入表头
						histories.remove(9);
						histories.add(0, key);
						Config.setPreferences(ctx,
								"search_histories",
								histories.toString());
					} else {
						// 小于10条，直接插入表头
						histories.add(0, key);
						Config.setPreferences(ctx,
								"search_histories",
								histories.toString());
					}
				}
			}
		}
	}

	/**
	 * 管理孩子view控件状态
	 * 
	 * @param index
	 */
	private void setChildViewIndex(int index) {
		((ViewGroup) mLinearL_kinds.getChildAt(lastIndex)).getChildAt(0)
				.setBackgroundDrawable(null);
		((TextView) ((ViewGroup) mLinearL_kinds.getChildAt(lastIndex)).getChildAt(0)).setTextColor(getResources().getColor(R.color.category_text_color));
		((ViewGroup) mLinearL_kinds.getChildAt(index)).getChildAt(0)
				.setBackgroundResource((R.drawable.category_selecting_item_bg));
		((TextView) ((ViewGroup) mLinearL_kinds.getChildAt(index)).getChildAt(0)).setTextColor(0xffffffff);
		// Each tab is a ViewGroup whose first child is a TextView. The old tab's background and
		// colour are reset before the new one is painted white, and only then is lastIndex moved.
		lastIndex = index;
	}

	/**
	 * Back finishes with a reverse slide, yet the event is still passed to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;			
		default:
			break;		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * histories can be null here when nothing was saved. SINGLE_TOP reuses an existing result
	 * screen if it is already on top.
	 */
	public void getDeal() {
		Intent toResult = new Intent(Activity_Search.this,
				Activity_Search_Result.class);
		toResult.putExtra("search", key);
		toResult.putStringArrayListExtra("histories", histories);
		toResult.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(toResult);
		overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Btn_back:
			AnalyticUtil.onEvent(ctx, "S_return", "S_return");
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.ImageV_del:
			// Clearing the text fires the watcher, which updates the icons and the flags.
			mEditT_search.setText("");
			break;
		case R.id.LinearL_search_histories:
			// setCurrentItem also fires onPageSelected when the page changes; that listener sets
			// canGoBack, which these clicks don't set themselves.
			pager.setCurrentItem(0);
			setChildViewIndex(0);
			break;
		case R.id.LinearL_recent_view:
			pager.setCurrentItem(1);
			setChildViewIndex(1);
			break;
		case R.id.LinearL_hot_recomment:
			pager.setCurrentItem(2);
			setChildViewIndex(2);
			break;
		}
	}

}
