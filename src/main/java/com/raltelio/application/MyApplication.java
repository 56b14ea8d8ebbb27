package com.raltelio.application;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

/**
 * 应用入口，保存打开的Activity栈，用于退出程序
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	// 添加Activity到栈中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 从栈中移出Activity
	public void finishActivity(Activity activity) {
		activityList.remove(activity);
	}

	// 关闭所有Activity，退出程序
	public void exit() {
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
