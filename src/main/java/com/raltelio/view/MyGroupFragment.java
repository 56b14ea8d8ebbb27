/*
 * Loads the user's group-buy orders one page at a time and shows them in a MyListView with
 * pull-to-refresh and load-more. New-order fragments filter by OrderState and use the order list
 * endpoint, while history fragments filter by OrderType and use the history endpoint. Several
 * triggers call getOrders after setting Current_Action_Type: first display, the reload and
 * no-result views, list gestures, and onResume after a payment. MyHttpConnectionListener decrypts
 * and parses each reply and posts a message to handler, which updates the order lists it shares
 * with the adapter and switches the visible panel. Paging depends on the shared fields pageCode,
 * isFirst, isOver, isLoading and totalCount.
 */
package com.raltelio.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.R;
import com.raltelio.activity.ActivityMain;
import com.raltelio.activity.Activity_Login;
import com.raltelio.adapter.OrderDueListViewAdapter;
import com.raltelio.adapter.OrderPaidListViewAdapter;
import com.raltelio.adapter.OrderRefundedListViewAdapter;
import com.raltelio.adapter.OrderStayPayListViewAdapter;
import com.raltelio.adapter.OrderTypeListViewAdapter;
import com.raltelio.bean.MyGroup_New_Groupons_Bean;
import com.raltelio.bean.MyGroup_New_Orders_Bean;
import com.raltelio.bean.MyGroup_Old_Orders_Bean;
import com.raltelio.bean.NewOrderBean;
import com.raltelio.bean.OldOrderBean;
import com.raltelio.data.Config;
import com.raltelio.data.OrderState;
import com.raltelio.data.OrderType;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.JsonUtils;
import com.raltelio.util.SecurityUtil;
import com.raltelio.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的团购
 */
public class MyGroupFragment extends Fragment {
	/**
	 * When this is null the fragment was rebuilt by the system through the empty constructor, and
	 * onCreateView reloads every field from the arguments.
	 */
	private Context context;
	// 是否是第一次请求
	private boolean isFirst = true;
	// 是否是新接口
	private boolean isNew;
	// 状态筛选
	private OrderState orderState;
	// 类型筛选
	private OrderType orderType;
	// 分页页码
	private int pageCode = 1;
	// 分页大小
	private int pageSize = 10;
 
	/**
	 * Preference key under which listViewReset stores the last refresh time; onSaveInstanceState
	 * also saves it.
	 */
	private String mTitle;
	/**
	 * Sent as type= inside the encrypted request data and passed to the state adapters.
	 */
	private int mType;
	/**
	 * Set when a load-more page returns fewer than 10 orders; LOAD_MORE_ORDERS then shows a toast
	 * instead of sending a request.
	 */
	private boolean isOver;
	private ImageLoader imageLoader;
	/**
	 * True while a request is in flight; list gestures are ignored until a result or error message
	 * clears it.
	 */
	private boolean isLoading;
	/**
	 * True only when there is no network and Config allows the cache; getOrders then still sends
	 * the request through DataHttpHandler with the cache flag.
	 */
	private boolean useCache;
	private static final String TAG = "MyGroupFragment";
	/**
	 * What codes for handler; the values 1 and 2 also match the Current_Action_Type values for
	 * load-more and update.
	 */
	private static final int LOAD_MORE_ORDERS = 1;
	private static final int UPDATE_ORDERS = 2;
	private static final int NETWORK_ERROR = 3;
	private static final int SERVER_ERROR = 4;
	private static final int RETURN_ORDERS = 5;
	private static final int LOGIN_TIMEOUT = 6;
	private static final int ERROR_CODE_HINT = 7;

	/**
	 * One parsed bean per received page.
	 */
	private ArrayList<OldOrderBean> oldOrders = new ArrayList<OldOrderBean>();
	private ArrayList<NewOrderBean> newOrders = new ArrayList<NewOrderBean>();
	private HashMap<String, MyGroup_New_Groupons_Bean> allGroupons = new HashMap<String, MyGroup_New_Groupons_Bean>();

	/**
	 * Flattened rows handed to the adapters by reference, so changes here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<MyGroup_Old_Orders_Bean> oldOrdersList = new ArrayList<MyGroup_Old_Orders_Bean>();
	private ArrayList<MyGroup_New_Orders_Bean> newOrdersList = new ArrayList<MyGroup_New_Orders_Bean>();
	/**
	 * Orders of the latest reply only; used to detect an empty result or the last page.
	 */
	private ArrayList list;
	private BaseAdapter adapter;
	private MyListView mListView;
	private ImageView mImageV_noResult;
	private LinearLayout mLoading;
	private LinearLayout mLinearL_reLoad;
	private TextView mTextV_error;
	/**
	 * Set from every parsed reply; when the row count reaches it, load-more is turned off.
	 */
	private int totalCount; 

	// Current_Action_Type 当前的状态请求的是哪个（加载更多，更新）
	private int Current_Action_Type = 0; 

	/**
	 * Needed for system re-creation; fields are then restored from the arguments in onCreateView.
	 */
	public MyGroupFragment() {

	}

	/**
	 * object must be an OrderState when isNew is true and an OrderType otherwise, and it must be
	 * Serializable because it goes into the arguments.
	 */
	public MyGroupFragment(Context ctx, ImageLoader imageLoader, boolean isNew,
			String keyLocalStorage, int type, Object object) {

		this.context = ctx;
		this.isNew = isNew;
		this.mTitle = keyLocalStorage;
		this.mType = type;
		this.imageLoader = imageLoader;
		if (isNew) {
			this.orderState = (OrderState) object;
		} else {
			this.orderType = (OrderType) object;
		}
		// 系统重建Fragment时用空的构造方法，参数从这里取回
		Bundle args = new Bundle();
		args.putBoolean("isNew", isNew);
		args.putString("title", keyLocalStorage);
		args.putInt("type", type);
		args.putSerializable("object", (Serializable) object);
		setArguments(args);
	}
 
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A null context is the only sign of re-creation, so the arguments are read only in that
		// case.
		if (context == null) {
			context = getActivity();
			imageLoader = ImageLoader.getInstance();
			isNew = getArguments().getBoolean("isNew");
			mTitle = getArguments().getString("title");
			mType = getArguments().getInt("type");
			if (isNew) {
				orderState = (OrderState) getArguments().getSerializable("object");
			} else {
				orderType = (OrderType) getArguments().getSerializable("object");
			}
		}
		View view = View.inflate(context, R.layout.mygroup_listview, null);
		mListView = (MyListView) view.findViewById(R.id.ListV_result);
		mImageV_noResult = (ImageView) view.findViewById(R.id.ImageV_no_result);
		mTextV_error = (TextView) view.findViewById(R.id.TextV_error);
		mLinearL_reLoad = (LinearLayout) view.findViewById(R.id.LinearL_reload);
		mLoading = (LinearLayout) view.findViewById(R.id.loadV);
		mListView.setMyListViewListener(mListVlistener);
		mListView.setPullLoadEnable(true);
		// Retries with the current pageCode and isFirst, so a failed load-more retries the same
		// page.
		mLinearL_reLoad.setOnClickListener(new View.OnClickListener() {

			public void onClick(View paramView) {
				showLoading();
				Current_Action_Type = 2;
				getOrders(isNew, useCache, mType, pageCode, pageSize, new MyHttpConnectionListener());
			}
		});

		// Starts over as a first load of page 1, so an empty reply shows this image again.
		mImageV_noResult.setOnClickListener(new View.OnClickListener() {

			public void onClick(View paramView) {
				isFirst = true;
				pageCode = 1;
				showLoading();
				Current_Action_Type = 2;	
				getOrders(isNew, useCache, mType, pageCode, pageSize, new MyHttpConnectionListener());
			}
		});

		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
 
		// With network, or with caching disabled, this is false; with no network and caching
		// enabled it is true. In the false, offline case getOrders posts NETWORK_ERROR.
		if (Utils.checkNetwork(context) || !Config.getUseCache(context)) {
			useCache = false;
		} else {
			useCache = true;
		}

		// 默认去请求一次更新的数据
		pageCode = 1;
		Current_Action_Type = 2;	
		// The reply comes back through a queued handler message, so the adapter chosen below is
		// already set when it is handled.
		getOrders(isNew, useCache, mType, pageCode, pageSize, new MyHttpConnectionListener());

		// New-order fragments pick an adapter by state; all three history types share
		// OrderTypeListViewAdapter.
		if (orderState != null) {
			switch (orderState) {
			case PAYED:
				adapter = new OrderPaidListViewAdapter(context, imageLoader, newOrdersList, allGroupons, isNew, mType);
				break;
			case STAY_PAY:
				adapter = new OrderStayPayListViewAdapter(context, imageLoader, newOrdersList, allGroupons, isNew, mType);
				break;
			case REFUNDED:
				adapter = new OrderRefundedListViewAdapter(context, imageLoader, newOrdersList, allGroupons, isNew, mType);
				break;
			case DUE:
				adapter = new OrderDueListViewAdapter(context, imageLoader, newOrdersList, allGroupons, isNew, mType);
				break;
			}
		}
		if (orderType != null) {
			switch (orderType) {
			case GROUPON:
			case QQTUAN:
			case FTUAN:
				adapter = new OrderTypeListViewAdapter(context, imageLoader, oldOrdersList);
				break;
			}
		}
		mListView.setAdapter(adapter);
	}

	public void onViewStateRestored(Bundle savedInstanceState) {
	}

	public void onStart() {
		super.onStart();
	}

	public void onPause() {
		super.onPause();

	}

	public void onStop() {
		super.onStop();
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	// 下拉刷新的数据
	private Handler handler = new Handler() {

		// Runs on the handler's thread and is the only place that changes the lists, the paging
		// state and the visible panel.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 加载更多
			case LOAD_MORE_ORDERS:
				// Clearing isFirst makes later errors show as toasts rather than the full-screen
				// error panel.
				isFirst = false;
				if (isOver == true) {
					Utils.showToast(context, R.string.no_more_order);
					listViewReset();
				} else {
					Current_Action_Type = 1;
					getOrders(isNew, useCache, mType, pageCode, pageSize, new MyHttpConnectionListener());
				}
				break;
			// 更新数据
			case UPDATE_ORDERS:
				// Refresh restarts from page 1 and allows load-more again.
				isFirst = true;
				isOver = false;
				pageCode = 1;
				
				Current_Action_Type = 2;
				getOrders(isNew, useCache, mType, pageCode, pageSize, new MyHttpConnectionListener());
				break;
			// 网络错误
			case NETWORK_ERROR:
				// On a first load the reload panel replaces the list; otherwise a toast appears
				// and the list stops its refresh and load-more indicators.
				isLoading = false;
				if (isFirst) {
					showError(3);
				} else {
					Utils.showToast(context, R.string.connect_network_ex);
					listViewReset();
				}
				break;
			// 解析失败
			case SERVER_ERROR:
				isLoading = false;
				if (isFirst) {
					showError(4);
				} else {
					Utils.showToast(context, R.string.connect_service_ex);
					listViewReset();
				}
				break;
			// 返回结果的处理
			case RETURN_ORDERS:
				isLoading = false;
				// Bundle built by MyHttpConnectionListener, holding "orderBean" and "getType".
				Bundle data = (Bundle) msg.obj;
				// differentiate loadMore and update
				int tp = data.getInt("getType");

				// If the bean is null, list keeps the previous reply's orders.
				if (isNew) {
					NewOrderBean n = (NewOrderBean) data.getSerializable("orderBean");
					if (n != null) {
						list = n.getOrders();
					}

				} else {
					OldOrderBean oo = (OldOrderBean) data.getSerializable("orderBean");
					if (oo != null) {
						list = oo.getOrders();
					}

				}

				// first into no data
				if (isFirst && (list == null || list.size() == 0)) {
					showNoResult();
				} else {

					showResult();

					// Load-more: a full page of 10 moves pageCode from 2 to 3; a page of 7 sets
					// isOver and leaves pageCode unchanged. The rows are appended either way.
					if (tp == 1) {
						if (list == null || list.size() < 10) {
							isOver = true;
						} else if (list == null) {
							isOver = true;
						} else {
							isOver = false;
							pageCode++;
						}

						if (isNew) {
							NewOrderBean newOrderBean = (NewOrderBean) data.getSerializable("orderBean");
							newOrders.add(newOrderBean);
							allGroupons.putAll(newOrderBean.getGroupons());
							newOrdersList.addAll(newOrderBean.getOrders());
						} else {
							OldOrderBean oldOrderBean = (OldOrderBean) data.getSerializable("orderBean");
							oldOrders.add(oldOrderBean);
							oldOrdersList.addAll(oldOrderBean.getOrders());
						}
					} else if (tp == 2) {
						// After a refresh of page 1, pageCode becomes 2, so the next load-more
						// asks for page 2.
						pageCode++;
						// if no data prompts now order
						if (!Utils.checkNetwork(context) && useCache == true) {
							Utils.showToast(context, R.string.is_not_new_order);
						}
						// An empty refresh keeps the rows already shown.
						if (list == null || list.size() == 0) {
						} else {
							if (isNew) {
								NewOrderBean newOrderBean = (NewOrderBean) data.getSerializable("orderBean");
								newOrders.removeAll(newOrders);
								allGroupons.remove(allGroupons);
								newOrdersList.removeAll(newOrdersList);

								newOrders.add(newOrderBean);
								allGroupons.putAll(newOrderBean.getGroupons());
								newOrdersList.addAll(newOrderBean.getOrders());
							} else {
								OldOrderBean oldOrderBean = (OldOrderBean) data.getSerializable("orderBean");
								oldOrders.remove(oldOrders);
								oldOrdersList.removeAll(oldOrdersList);

								oldOrders.add(oldOrderBean);
								oldOrdersList.addAll(oldOrderBean.getOrders());
							}
						}
					}
					// With totalCount 23, pages of 10, 10 and 3 rows reach 23, so load-more and
					// the footer divider are turned off.
					if (isNew) {
						if (newOrdersList.size() == totalCount) {
							mListView.setPullLoadEnable(false);
							mListView.setFooterDividersEnabled(false);
						} else {
							mListView.setPullLoadEnable(true);
							mListView.setFooterDividersEnabled(true);
						}
					} else {
						if (oldOrdersList.size() == totalCount) {
							mListView.setPullLoadEnable(false);
							mListView.setFooterDividersEnabled(false);
						} else {
							mListView.setPullLoadEnable(true);
							mListView.setFooterDividersEnabled(true);
						}
					}

					// Stops the indicators first, then redraws the adapter from the updated shared
					// lists.
					listViewReset();
					adapter.notifyDataSetChanged();
				}

				break;
			case LOGIN_TIMEOUT:
				// The static ActivityMain.timeout flag lets only the first fragment that sees the
				// timeout open the login screen and log out; the others report a server error.
				if (context != null && ActivityMain.timeout == 0) {
					synchronized (ActivityMain.class) {
						ActivityMain.timeout = 1;
						Utils.showToast(context, R.string.login_timeout);
						Intent logintent = new Intent(context, Activity_Login.class);
						logintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						logintent.putExtra("isFromActivityMain", true);
						startActivity(logintent);
						Config.userExit(context);
					}
				} else {
					handler.sendEmptyMessage(SERVER_ERROR);
				}
				break; 
			// Shows the server's retMsg text; the error panel is shown only on a first load.
			case ERROR_CODE_HINT:
				isLoading = false;
				if (isFirst) {
					showError(4);
				}
				listViewReset();
				if (msg.obj != null ) {
					Toast.makeText(context, msg.obj.toString(), 1000).show();
				}
				break;
			}
		}
	};

	/**
	 * Turns list gestures into handler messages, dropping them while a request is in flight.
	 */
	private MyListView.IMyListViewListener mListVlistener = new MyListView.IMyListViewListener() {

		public void onRefresh() {
			// 下拉刷新
			if (!isLoading) {

				handler.sendEmptyMessage(UPDATE_ORDERS);
			}
		}

		public void onLoadMore() {
			// 上拉加载
			if (!isLoading) {

				handler.sendEmptyMessage(LOAD_MORE_ORDERS);
			}
		}

		public void onScrollChanged(float paramFloat1, float paramFloat2,
				float paramFloat3, float paramFloat4) {

		}

	};

	// 以下是加载的四个状态、
	// 加载中
	private void showLoading() {
		mLoading.setVisibility(View.VISIBLE);
		mLinearL_reLoad.setVisibility(View.INVISIBLE);
		mImageV_noResult.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.INVISIBLE);
	}

	// 没有数据
	private void showNoResult() {
		mLoading.setVisibility(View.INVISIBLE);
		mLinearL_reLoad.setVisibility(View.INVISIBLE);
		mImageV_noResult.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.INVISIBLE);
	}

	// 有数据
	private void showResult() {
		mLoading.setVisibility(View.INVISIBLE);
		mLinearL_reLoad.setVisibility(View.INVISIBLE);
		mImageV_noResult.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.VISIBLE);
	}

	// 错误
	private void showError(int code) {
		mLoading.setVisibility(View.INVISIBLE);
		mLinearL_reLoad.setVisibility(View.VISIBLE);
		mImageV_noResult.setVisibility(View.INVISIBLE);

		mListView.setVisibility(View.INVISIBLE);
		// Code 3 selects the network text; any other code selects the service text.
		if (code == 3) {
			mTextV_error.setText(R.string.connect_network_ex);
		} else {
			mTextV_error.setText(R.string.connect_service_ex);
		}
	}

	// 刷新
	private void listViewReset() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		String time = Config.getStringPreferences(context, mTitle);
		// If no time has been stored under mTitle, a fixed placeholder time is shown instead.
		mListView.setRefreshTime("".equalsIgnoreCase(time)?"0000-00-00 00:00":time);
		Config.setPreferences(context, mTitle, Utils.getDate());
	}

	public void onResume() {
		// After a payment the rows are cleared and page 1 is reloaded as a first load, so changed
		// order states appear.
		if(ActivityMain.isPayResult){
			if (Utils.checkNetwork(context) || !Config.getUseCache(context)) {
				useCache = false;
			} else {
				useCache = true;
			}
			oldOrdersList.clear();
			newOrdersList.clear();
			adapter.notifyDataSetChanged();
			isFirst = true;
			pageCode = 1;
			showLoading();
			Current_Action_Type = 2;
			getOrders(isNew, useCache, mType, pageCode, pageSize, new MyHttpConnectionListener());
		}
		super.onResume();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the title is saved here; re-creation restores its fields from the arguments
		// instead.
		outState.putString("MyGroup", mTitle);
	}

	/**
	 * Sends nothing and posts NETWORK_ERROR unless there is network or useCache is set. Client id,
	 * version and skey go as plain POST fields. For type 1, page 2 and size 10, cdata is
	 * "type=1&page=2&size=10&uin=" followed by the stored uin, encrypted with the uin as key.
	 */
	private void getOrders(boolean isNew, boolean useCache, final int type,
			final int page, final int pageSize,
			HttpConnectionListener httpConnectionListener) {
		if (Utils.checkNetwork(context) || useCache) {
			isLoading = true;
			StringBuffer url = new StringBuffer();
			url.append("https://mapi.shop.example/");
			if (isNew) {
				url.append("order/list");
			} else {
				url.append("orderhistory/list");
			}

			HttpHandler http = new DataHttpHandler(context,
					3, 0, true, useCache);
			http.addPostParamete("clientId",
					getString(R.string.app_platform_id));
			http.addPostParamete("clientVer",
					getString(R.string.app_version_name));
			http.addPostParamete("version", getString(R.string.mapi_version));
			StringBuffer cdata = new StringBuffer();
			cdata.append("type=").append(String.valueOf(type));
			cdata.append("&page=").append(String.valueOf(page));
			cdata.append("&size=").append(String.valueOf(pageSize));
			cdata.append("&uin=").append(
					Config.getStringPreferences(context, "uin"));
			http.addPostParamete("skey",
					Config.getStringPreferences(context, "skey"));

			http.addPostParamete("cdata", SecurityUtil.encrypt(Config.getStringPreferences(context, "uin"), cdata.toString(),false));

			http.setRequestUrl(url.toString());
			// Response states are ignored; results arrive only through httpConnectionListener.
			http.setHttpHandlerListener(new HttpHandlerStateListener() {

				public void setHttpResponseState(HttpHandler httpHandler,
						int responseState) {
				}
			});

			http.setHttpListener(httpConnectionListener);

			http.execute();

		} else {
			handler.sendEmptyMessage(NETWORK_ERROR);
		}
	}

	/**
	 * Null data posts SERVER_ERROR when the network is up and NETWORK_ERROR when it is not.
	 * retCode "0" decrypts retData with the uin, parses it by isNew, records totalCount and posts
	 * RETURN_ORDERS. "-100002" is sent as LOGIN_TIMEOUT, and "-120000" with a retMsg as
	 * ERROR_CODE_HINT. Any other code or JSON failure posts SERVER_ERROR.
	 */
	class MyHttpConnectionListener implements HttpConnectionListener {
		public void downloadEnd(HttpHandler httpHandler, Object downloadedData) {
			if (downloadedData == null) {
				if (Utils.checkNetwork(context)) {
					handler.sendEmptyMessage(SERVER_ERROR);
				} else {
					handler.sendEmptyMessage(NETWORK_ERROR);
				}
			} else {
				try {
					JSONObject jObj0 = new JSONObject(downloadedData.toString());
					Message msg;
					Bundle bundle = new Bundle();
					OldOrderBean temp = new OldOrderBean();
					NewOrderBean temp1 = new NewOrderBean();
					if ("0".equals(jObj0.getString("retCode"))) {
						String cdata_enc = jObj0.getString("retData");
						if (isNew) {
							String newOrderResult = SecurityUtil.desEncrypt(Config.getStringPreferences(context, "uin"), cdata_enc, false);
							temp1 = JsonUtils.parseNewOrder(newOrderResult);
							bundle.putSerializable("orderBean", temp1);
							totalCount = temp1.getTotalCount();

						} else {
							String oldOrderResult = SecurityUtil.desEncrypt(Config.getStringPreferences(context, "uin"), cdata_enc, false);
							temp = JsonUtils.parseOldOrderBean(oldOrderResult);
							bundle.putSerializable("orderBean", temp);
							totalCount = temp.getTotalCount();
						}
						bundle.putInt("getType",  Current_Action_Type);
						msg = handler.obtainMessage(RETURN_ORDERS, bundle);
						handler.sendMessage(msg);
					} else if ("-100002".equals(jObj0.getString("retCode"))) {
						handler.sendEmptyMessage(LOGIN_TIMEOUT);
					}else if("-120000".equals(jObj0.getString("retCode")) && jObj0.has("retMsg")){
						Message msg2 = new Message();
						msg2.what = ERROR_CODE_HINT;
						msg2.obj = jObj0.getString("retMsg");
						handler.sendMessage(msg2);

					}else {
						// if there are no data to show,show Connect service
						// exception
						handler.sendEmptyMessage(SERVER_ERROR);  
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(SERVER_ERROR); 
				}
			}
		}
	}
}
