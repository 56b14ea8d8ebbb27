/*
 * Broadcast receiver that, on each connectivity-change broadcast, starts BackCheckVersionService
 * whenever a network is available and Global.updataTipHadShow is still false.
 */
package com.raltelio.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.raltelio.data.Global;
import com.raltelio.service.BackCheckVersionService;

/**
 * 监听网络状态变化的广播
 * 
 */
public class NetStateChangeRecevier extends BroadcastReceiver {
    /** 连接状态管理器 */
    private ConnectivityManager connManager;
    /** 网络状态信息 */
    private NetworkInfo netInfo;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 监听网络状态变化的广播
        if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 获取当前的网络状态
            if (connManager == null) {
                // Looked up once and cached in the field, which lasts only as long as this
                // receiver instance.
                connManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            netInfo = connManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isAvailable()&&!Global.updataTipHadShow) {
                // 如果当前连接着网络且尚未显示更新提示，则后台检查版本
            	Intent startService = new Intent(context, BackCheckVersionService.class); 
            	// Nothing here sets the flag, so every connectivity broadcast before it flips
            	// starts the service again.
            	context.startService(startService);
            }
        }
    }
}
