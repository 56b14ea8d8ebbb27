/*
 * Shows the merchant list for one groupon. onCreate posts REQUEST_LIST, getMercListInfo sends a
 * form request, and its download callback parses the JSON reply and posts RETURN_LIST, NETWORK_EX
 * or SERVICE_EX back to the handler. Only the handler switches between loading_view, mercListView
 * and ex_layout, and tapping the error layout returns to loading and repeats the request.
 */
package com.raltelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.adapter.MercInfoListAdapter;
import com.raltelio.bean.MercInfoListBean;
import com.raltelio.data.Config;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.JsonUtils;
import com.raltelio.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_MercInfo extends ActivityBased {

	private static final int REQUEST_LIST = 1;
	private static final int RETURN_LIST = 2;
	private static final int NETWORK_EX = 3;
	private static final int SERVICE_EX = 4;

	private String grouponId = "";
	private String cityId = "";

	/**
	 * Set from the "isMapGroup" extra; it switches the request between the current city with
	 * stored coordinates and the map coordinates passed in.
	 */
	private boolean isMapGroup = false;
	private String map_lo;
	private String map_la;

	// 商家信息列表
	private MercInfoListBean bean;

	// 商家列表
	private ListView mercListView;
	// 等待加载界面
	private LinearLayout loading_view;
	private LinearLayout ex_layout;
	private TextView ex_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merc_info);
		((TextView) findViewById(R.id.titleBar_title))
				.setText(R.string.business_info);

		// Absent extras leave these fields null.
		grouponId = getIntent().getStringExtra("grouponId");
		cityId = getIntent().getStringExtra("cityId");
		isMapGroup = getIntent().getBooleanExtra("isMapGroup", false);
		map_lo = getIntent().getStringExtra("map_longitude");
		map_la = getIntent().getStringExtra("map_latitude");

		mercListView = (ListView) findViewById(R.id.merc_list);
		loading_view = (LinearLayout) findViewById(R.id.loading_view);
		ex_layout = (LinearLayout) findViewById(R.id.ex_layout);
		ex_text = (TextView) findViewById(R.id.ex_text);

		ex_layout.setOnClickListener(clickListener);
		findViewById(R.id.titleBar_back).setOnClickListener(clickListener);

		handler.sendEmptyMessage(REQUEST_LIST);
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

	/**
	 * Builds a new adapter for each result and shows only the list.
	 */
	private void updateUI(MercInfoListBean bean) {
		MercInfoListAdapter adapter = new MercInfoListAdapter(this, bean);
		mercListView.setAdapter(adapter);

		loading_view.setVisibility(View.GONE);
		ex_layout.setVisibility(View.GONE);
		mercListView.setVisibility(View.VISIBLE);
	}

	// 获取商家信息列表
	public void getMercListInfo(String grouponId2, final String cityId2) {

		// 服务器地址
		StringBuffer url = new StringBuffer();
		url.append("http://mapi.tuanshop.example/groupon/");
		url.append("merc_info");

		// 获取网络请求工具类实例化
		HttpHandler http = new DataHttpHandler(Activity_MercInfo.this, 3, 0,
				true, true);

		// 添加请求参数
		http.addPostParamete("clientId", getString(R.string.app_platform_id)); // 客户端id
		http.addPostParamete("clientVer", getString(R.string.app_version_name)); // 客户端版本
		http.addPostParamete("version", getString(R.string.mapi_version)); // 接口版本
		http.addPostParamete("grouponId", grouponId2);
		if (!isMapGroup) {
			// The city sent is the stored current city id from Config.
			http.addPostParamete("cityId",
					Config.getCurrentCityId(Activity_MercInfo.this) + "");
			if (!"".equalsIgnoreCase(Config
					.getRequestLotAndLat(Activity_MercInfo.this))) {
				// Stored coordinates look like "lo|la", and the pipe is escaped because split
				// takes a regex, so "113.9|22.5" gives lo 113.9 and la 22.5.
				String[] location = Config.getRequestLotAndLat(
						Activity_MercInfo.this).split("\\|");
				http.addPostParamete("lo", location[0]);
				http.addPostParamete("la", location[1]);
			}
		} else {
			// Map coordinates are sent only when both extras are present.
			if (map_lo != null && map_la != null) {
				http.addPostParamete("lo", map_lo);
				http.addPostParamete("la", map_la);
			}
		}

		// 设置请求地址
		http.setRequestUrl(url.toString());

		http.setHttpHandlerListener(new HttpHandlerStateListener() {
			// 不需要监听网络请求
			public void setHttpResponseState(HttpHandler http,
					int responseState) {
			}
		});

		http.setHttpListener(new HttpConnectionListener() {
			@Override
			public void downloadEnd(HttpHandler http, Object data) {
				// 返回数据为空
				if (data == null) {
					// An empty reply is blamed on the device when checkNetwork finds no
					// connection, and on the server otherwise.
					if (!Utils.checkNetwork(Activity_MercInfo.this)) {
						handler.sendEmptyMessage(NETWORK_EX);
					} else {
						// 服务器异常
						handler.sendEmptyMessage(SERVICE_EX);
					}

				} else {
					try {
						JSONObject jObj = new JSONObject(data.toString());
						// Server time, when present, updates the stored current time.
						if (jObj.has("time")) {
							Config.setCurTime(Activity_MercInfo.this,
									jObj.getLong("time"));
						}
						Bundle bundle = new Bundle();
						// Only retData.mercInfo counts as a result; a reply without it is shown as
						// a network problem.
						if (jObj.has("retData")
								&& jObj.getJSONObject("retData")
										.has("mercInfo")) {
							MercInfoListBean localMercListBean = JsonUtils
									.parseMercInfoListBean(jObj.getJSONObject(
											"retData").getJSONObject("mercInfo")
											.toString());
							bundle.putSerializable("bean", localMercListBean);

							// The result goes through the handler so the list and views change in
							// handleMessage.
							Message msg = handler.obtainMessage(RETURN_LIST,
									bundle);
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(NETWORK_EX);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// 判断网络状态
						if (!Utils.checkNetwork(Activity_MercInfo.this)) {
							handler.sendEmptyMessage(NETWORK_EX);
						} else {
							// 服务器异常
							handler.sendEmptyMessage(SERVICE_EX);
						}

					}
				}
			}
		});
		http.execute();
	}

	// 处理函数
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_LIST:
				getMercListInfo(grouponId, cityId);
				break;
			case RETURN_LIST:
				Bundle bundle = (Bundle) msg.obj;
				// Kept in the bean field as well as shown.
				bean = (MercInfoListBean) bundle.get("bean");
				updateUI(bean);
				break;
			// Both error states hide loading and list and show ex_layout with a different message,
			// and the layout then acts as a retry button.
			case NETWORK_EX:
				loading_view.setVisibility(View.GONE);
				mercListView.setVisibility(View.GONE);
				ex_text.setText(R.string.connect_network_ex);
				ex_layout.setVisibility(View.VISIBLE);
				break;
			case SERVICE_EX:
				loading_view.setVisibility(View.GONE);
				mercListView.setVisibility(View.GONE);
				ex_text.setText(R.string.connect_service_ex);
				ex_layout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 按钮点击监听
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_back:
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
				break;
			case R.id.ex_layout:
				// Resets to the loading state before requesting again.
				ex_layout.setVisibility(View.GONE);
				mercListView.setVisibility(View.GONE);
				loading_view.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(REQUEST_LIST);
				break;
			}
		}
	};

	/**
	 * Opens another screen with the same forward slide animation used by the launch screen.
	 */
	public void toOtherActivity(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

}
