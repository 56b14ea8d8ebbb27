package com.raltelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.adapter.HotelAdapter;
import com.raltelio.basic.BasicDataUtils;
import com.raltelio.bean.CityBean;
import com.raltelio.bean.CityListBean;
import com.raltelio.data.Config;
import com.raltelio.db.CityManager;
import com.raltelio.db.IDBCity;
import com.raltelio.util.PinyinUtil;
import com.raltelio.view.MySideIndexView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 切换城市：热门城市(名字前加#)在前，其后全部城市按拼音A-Z排列，右侧字母索引；
 * 输入城市名或拼音(全拼、简拼)过滤；选中后设为当前城市，回到ActivityMain
 */
public class Activity_SwitchCity extends ActivityBased implements View.OnClickListener {

	private EditText changecityEditText;
	private ListView cityListView;
	private MySideIndexView letterListView;

	/** 热门城市 + 全部城市 */
	private ArrayList<CityBean> allCities = new ArrayList<CityBean>();
	/** 当前显示的城市 */
	private ArrayList<HashMap<String, Object>> cityMaps = new ArrayList<HashMap<String, Object>>();
	private HotelAdapter cityAdapter;
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_city);

		((TextView) findViewById(R.id.titleBar_title)).setText(R.string.switch_city);
		findViewById(R.id.titleBar_back).setOnClickListener(this);

		changecityEditText = (EditText) findViewById(R.id.changecityEditText);
		changecityEditText.addTextChangedListener(textWatcher);

		cityListView = (ListView) findViewById(R.id.list_view);
		cityAdapter = new HotelAdapter(this, cityMaps);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(cityItemClickListener);

		letterListView = (MySideIndexView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(letterChangedListener);

		BasicDataUtils.getBasicDataUtils(this).getBasicData(R.string.base_cities, handler, null);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.string.base_cities) {
				CityListBean listBean = (CityListBean) msg.obj;
				for (CityBean city : listBean.cities) {
					if (TextUtils.isEmpty(city.getCityName())) {
						city.setCityName(PinyinUtil.toPinyinAll(Activity_SwitchCity.this, city.getCityCnName()));
					}
				}
				Collections.sort(listBean.cities, new Comparator<CityBean>() {
					@Override
					public int compare(CityBean lhs, CityBean rhs) {
						return lhs.getCityName().compareToIgnoreCase(rhs.getCityName());
					}
				});
				// 城市表供拼音过滤
				new CityManager(Activity_SwitchCity.this).initCityTable(listBean.cities);

				allCities.clear();
				for (CityBean city : listBean.hotCities) {
					city.setCityCnName("#" + city.getCityCnName());
					allCities.add(city);
				}
				allCities.addAll(listBean.cities);
				filterCities(changecityEditText.getText().toString());
			}
		}
	};

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			filterCities(s.toString());
		}
	};

	/** 按城市名、全拼或简拼过滤，输入为空时显示全部城市 */
	private void filterCities(String key) {
		ArrayList<CityBean> cities = null;
		if (allCities.size() > 0) {
			IDBCity cityDb = new CityManager(this);
			cities = cityDb.getSuggestCitys(key.trim());
			cityDb.release();
		}
		if (cities == null) {
			cities = allCities;
		}

		String currentCity = Config.getCurrentCity(this);
		cityMaps.clear();
		alphaIndexer.clear();
		for (int i = 0; i < cities.size(); i++) {
			CityBean city = cities.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("cn_name", city.getCityCnName());
			map.put("city_id", null != city.getActualCityId() ? (city.getActualCityId() + "") : "");
			map.put("isSelect", city.getCityCnName().replaceFirst("#", "").equals(currentCity));
			cityMaps.add(map);

			String alpha = city.getCityCnName().startsWith("#") ? "#" : PinyinUtil.getFirstPinyin(this,
					city.getCityCnName());
			if (!alphaIndexer.containsKey(alpha)) {
				alphaIndexer.put(alpha, i);
			}
		}
		cityAdapter.notifyDataSetChanged();
		cityListView.setSelection(0);
	}

	MySideIndexView.OnTouchingLetterChangedListener letterChangedListener = new MySideIndexView.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(final String s) {
			if (alphaIndexer.get(s.toLowerCase()) != null) {
				cityListView.setSelection(alphaIndexer.get(s.toLowerCase()));
			}
		}
	};

	AdapterView.OnItemClickListener cityItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			String cityId = String.valueOf(cityMaps.get(position).get("city_id"));
			if (TextUtils.isEmpty(cityId)) {// 没有搜索结果
				return;
			}
			Config.setCurrentCity(Activity_SwitchCity.this,
					String.valueOf(cityMaps.get(position).get("cn_name")).replaceFirst("#", ""));
			Config.setCurrentCityId(Activity_SwitchCity.this, Long.valueOf(cityId));

			Intent intent = new Intent(Activity_SwitchCity.this, ActivityMain.class);
			intent.putExtra("isFromSwitchCity", true);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBar_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}
	}
}
