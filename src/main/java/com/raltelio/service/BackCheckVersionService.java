/*
 * Checks on start for a newer app version and opens a forced-update screen when the server
 * requires it. onStart asks the download utility to fetch version data, which comes back to
 * mHandler. The handler stops the service and compares the server version with the installed
 * versionName. It then either sets the global tip flag or launches Activity_Force_Update.
 */
package com.raltelio.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.raltelio.R;
import com.raltelio.activity.Activity_Force_Update;
import com.raltelio.basic.BasicNetDownloadUtils;
import com.raltelio.bean.LatestBean;
import com.raltelio.data.Global;
import com.raltelio.util.Utils;

/**
 * 后台检测新版本，如果需要强制更新则打开更新页面
 */
public class BackCheckVersionService extends Service {
	
	private LatestBean latest;
	/**
	 * Only messages whose what is R.string.version_latest are handled, with a LatestBean in obj.
	 * Other codes are ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case R.string.version_latest:
				// 最新版消息
				stopSelf();
				latest = (LatestBean) msg.obj;
				if (latest != null) {
					// 检查是否有新版本
					boolean isRunnable = comVersionCode(latest.latestVer);
					if (isRunnable) {
						// 非强制更新0
						if (latest.forceUpdate != null && latest.forceUpdate.endsWith("0")) {
							Global.updataTipHadShow=true;
						}
						// 强制更新1
						else if (latest.forceUpdate != null && latest.forceUpdate.endsWith("1")) {
							Intent sintent = new Intent(
									getApplicationContext(),
									Activity_Force_Update.class);
							sintent.putExtra("latest", latest);
							// This flag is required when an activity is started from a Service
							// context rather than an Activity.
							sintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(sintent);
						}
					} else {
						Global.updataTipHadShow=true;
					}
				}
				break;
			default:
				break;
			}

		};

	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		BasicNetDownloadUtils.getBasicNetDownloadUtils().downloadVersionData(this, mHandler);
		super.onStart(intent, startId);
	}
	
	/**
	 * 比较新版本跟当前版本的大小
	 * 
	 * @param update
	 *            新版本号，如：1.2
	 * @return true 服务器上的最新版本号大于当前版本号
	 */
	private boolean comVersionCode(String update) {
		// If the package lookup throws, "0" remains the current version used for the comparison.
		String curVersionCode = "0";
		try {
			curVersionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Any exception from the comparison yields false, which the handler treats as no newer
		// version.
		try {
			return Utils.isNewerVersion(update, curVersionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
