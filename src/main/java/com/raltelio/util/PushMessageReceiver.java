package com.raltelio.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.igexin.slavesdk.Consts;
import com.raltelio.R;
import com.raltelio.activity.Activity_Launch;
import com.raltelio.bean.PushMessageBean;

import java.nio.charset.Charset;

/**
 * 接收个推推送消息的广播，显示通知，点击后启动应用并跳转到消息指定的画面
 * 
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] payload = intent.getByteArrayExtra("payload");
		if (intent.getIntExtra("action", 0) != Consts.GET_MSG_DATA || payload == null) {
			return;
		}
		PushMessageBean pushMessageBean = new Gson().fromJson(new String(payload, Charset.forName("UTF-8")), PushMessageBean.class);
		Intent launch = new Intent(context, Activity_Launch.class);
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launch.putExtra("pushMessageBean", pushMessageBean);
		int id = (int) System.currentTimeMillis();
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.app_icon)
				.setTicker(pushMessageBean.message)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(pushMessageBean.message)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
