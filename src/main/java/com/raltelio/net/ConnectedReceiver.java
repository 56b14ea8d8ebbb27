/*
 * Wraps the system ConnectivityManager as one shared instance that asks for, and gives back, the
 * mobile "wap" network feature. The first start call also registers a single connectivity-change
 * broadcast receiver, which passes each broadcast to whatever listener is set at that moment. The
 * two flags carry state between calls: one records whether a feature request is open, and the
 * other records whether the receiver is registered. destroy unregisters the receiver and releases
 * any open request.
 */
package com.raltelio.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * 网络连接状态接收器，外面就不用再写receiver了
 *
 */
public class ConnectedReceiver {

	private ConnectivityManager mConnMgr;
	private static ConnectedReceiver mConnectedReceiver;
	private Context mContext;
	private BroadcastReceiver mNetworkStateIntentReceiver;
	private IntentFilter mNetworkStateChangedFilter;
	private ConnectionListener mConnectionListener;
	/**
	 * True only from a start call until the next stop, so the platform stop call is made only
	 * after a start.
	 */
	private boolean isStartFeature = false;
	/**
	 * Keeps registration to one receiver until destroy clears it.
	 */
	private boolean isReceiverRun = false;

	private ConnectedReceiver(Context context) {
		mContext = context;
		mConnMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Only the context from the first call is kept, and later contexts are ignored.
	 */
	public static ConnectedReceiver getInstance(Context context) {
		if (mConnectedReceiver == null) {
			mConnectedReceiver = new ConnectedReceiver(context);
		}

		return mConnectedReceiver;
	}

	public void setConnectionListener(ConnectionListener listener) {
		mConnectionListener = null;
		mConnectionListener = listener;
	}

	public boolean isStartFeature() {
		return isStartFeature;
	}

	public ConnectivityManager getConnectivityManager() {
		return mConnMgr;
	}

	/**
	 * 首次调用时注册接收器，然后重新开启wap网络特性
	 */
	public void startUsingNetworkFeature() {
		if (!isReceiverRun) {
			isReceiverRun = true;
			registerReceiver();
		}
		// 将以前的设置注销，再打开新的设置
		stopUsingNetworkFeature();

		isStartFeature = true;
		mConnMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "wap");
	}

	/**
	 * 如果startFeature执行过且有效则主动注销，否则什么都不做
	 */
	public void stopUsingNetworkFeature() {
		if (isStartFeature) {
			isStartFeature = false;
			mConnMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "wap");
		}
	}

	// 注册接受者
	private void registerReceiver() {
		if (mContext != null) {
			mNetworkStateChangedFilter = new IntentFilter();
			mNetworkStateChangedFilter
					.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mNetworkStateIntentReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The listener is read when each broadcast arrives, so a listener set after
					// registration still gets events. With no listener set, broadcasts are
					// dropped.
					if (mConnectionListener != null) {
						mConnectionListener.onReceive(context, intent);
					}
				}
			};
			mContext.registerReceiver(mNetworkStateIntentReceiver,
					mNetworkStateChangedFilter);
		}
	}

	// 销毁
	public void destroy() {
		// Clearing the flag after unregistering lets a later start register a fresh receiver.
		if (isReceiverRun) {
			try {
				if (mContext != null) {
					mContext.unregisterReceiver(mNetworkStateIntentReceiver);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			isReceiverRun = false;
		}

		stopUsingNetworkFeature();
	}

}
