/*
 * Downloads an APK from LatestBean.downloadUrl and opens the system installer once the download
 * completes. check picks the soft path, with progress shown in notification id 0, when forceUpdate
 * is "0"; it picks the hard path, with progress in a dialog that ignores Back, otherwise. Both
 * paths call doDownloadTheFile, which fills an APKFileBean and queues a FilethreadDownLoad on the
 * DownLoadManager singleton unless that manager is already running. Progress returns as what 1001
 * to hardHandler or softHandler; 1002 and 1003 restart the same path, and 1003 first deletes the
 * file and zeroes the sizes saved through ShareFileUtils. isShowInstall set to false makes the
 * next progress message interrupt the download and stops the installer from opening.
 */
package com.raltelio.basic;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.R;
import com.raltelio.activity.Activity_Setting;
import com.raltelio.bean.APKFileBean;
import com.raltelio.bean.LatestBean;

import java.io.File;

public class UpdateAPK {

	public Context context;// 上下文
	public String cacheFilePath;// 下载保存路径
	private final String TAG = "UpdateAPK";

	/**
	 * 判断是否停止下载
	 */
	public boolean isShowInstall = true;
	public String apkFileName = "";
	/**
	 * Holds the same path as fileBean.mSaveFullPath; delFile deletes it, and it stays empty until
	 * the first download starts.
	 */
	private String currentTempFilePath = "";
	public LatestBean latest;
	public int versionCode = 0;// 版本号
	public String versionName = "";// 版本名称
	/**
	 * The bean of the latest download; the progress branches set isInterrupt on this field, not on
	 * the bean carried in the message.
	 */
	private APKFileBean fileBean = null;
	Button tv;
	private Dialog updateDialog;

	/**
	 * Stays null until toSoftUpdate first runs; softHandler calls manager.cancel and notify, so it
	 * is only usable on the soft path.
	 */
	private NotificationManager manager = null;
	private Intent intent = null;

	private Notification notification;
	public ProgressBar progressBar;
	TextView progressPercent;

	public UpdateAPK(Context context, LatestBean latest) {
		this.context = context;
		this.cacheFilePath = Environment.getExternalStorageDirectory()
				+ "/raltelio/apk/";
		this.latest = latest;
	}

	/**
	 * Nothing happens if latest, forceUpdate or downloadUrl is null; any forceUpdate other than
	 * "0" takes the forced path.
	 */
	public void check() {

		if (this.latest != null && this.latest.forceUpdate != null
				&& this.latest.downloadUrl != null) {
			// 可选升级
			if (this.latest.forceUpdate.equals("0")) {
				toSoftUpdate();
			} else {// 强制更新
				toHardUpdate();
			}
		}

	}

	private void doDownloadTheFile(String strPath, Handler handler) {

		// The setting screen is flagged as downloading first, and reset below if the task cannot
		// be queued.
		if (context instanceof Activity_Setting) {
			((Activity_Setting) context).setDownload(true);
		}

		this.fileBean = new APKFileBean();
		this.fileBean.mContext = this.context;
		this.fileBean.mHandler = handler;
		this.fileBean.mSavePath = this.cacheFilePath;
		// The file name is the URL's hashCode in decimal, so a hash of -123 gives cacheFilePath +
		// "-123.apk"; the same URL always maps to the same file, which lets a restart reuse that
		// path.
		String cacheFileName = new StringBuilder().append(strPath.hashCode())
				.toString();
		this.fileBean.mSaveFullPath = new StringBuilder().append(
				this.cacheFilePath).append(cacheFileName).append(".apk")
				.toString();
		this.currentTempFilePath = new StringBuilder().append(
				this.cacheFilePath).append(cacheFileName).append(".apk")
				.toString();
		this.fileBean.mUrl = strPath;
		FilethreadDownLoad mthreadDownLoad = new FilethreadDownLoad(
				this.fileBean);
		DownLoadManager downLoadManage = DownLoadManager.getInstance();
		// Only one task is queued at a time; while the manager runs, this request is dropped.
		if (!downLoadManage.isRun()) {
			downLoadManage
					.addDownLoadTask(mthreadDownLoad);
		} else {
			if (context instanceof Activity_Setting) {
				((Activity_Setting) context).setDownload(false);
			}
		}
	}

	final Handler hardHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001: {
				APKFileBean rFileBean = (APKFileBean) msg.obj;
				// Equal sizes mean the download is complete: sizes are saved, the dialog closes,
				// and the installer opens.
				if (rFileBean.mCompleteSize == rFileBean.mFileSize) {
					ShareFileUtils.setInt("apkFileSize",
							rFileBean.mFileSize);
					ShareFileUtils.setInt(
							"apkCompleteSize", rFileBean.mCompleteSize);
					if (updateDialog != null && updateDialog.isShowing())
						updateDialog.cancel();
					openFile(new File(rFileBean.mSaveFullPath));
					if (context instanceof Activity_Setting) {
						((Activity_Setting) context).setDownload(false);
					}
				} else if (rFileBean.mCompleteSize > rFileBean.mFileSize) {
					// A completed size larger than the file size interrupts the task and deletes
					// the partial file.
					Toast.makeText(context, "\u4e0b\u8f7d\u5f02\u5e38\uff0c\u9700\u91cd\u65b0\u4e0b\u8f7d!", 0).show();
					rFileBean.isInterrupt = true;
					delFile();
				} else {
					if (!isShowInstall) {// 已停止时，取消下载
						fileBean.isInterrupt = true;
					} else {
						// The product is taken in long because an int would overflow: 30,000,000
						// bytes × 100 exceeds Integer.MAX_VALUE. The label reads like "45%
						// 1234.56KB/2743.47KB".
						progressBar.setProgress((int) ((long) rFileBean.mCompleteSize * 100
								/ rFileBean.mFileSize));
						progressPercent.setText(new StringBuilder().append(
								(long) rFileBean.mCompleteSize * 100
										/ rFileBean.mFileSize).append("%  ")
								.append(String.format("%1$04.2f",
												(float) rFileBean.mCompleteSize / 1024))
								.append("KB/")
								.append(String.format("%1$04.2f",
												(float) rFileBean.mFileSize / 1024))
								.append("KB").toString());
					}
				}
				break;
			}
			case 1002: {
				APKFileBean rFileBean = (APKFileBean) msg.obj;
				// The sizes are saved before toHardUpdate reuses the existing dialog and asks for
				// the download again.
				ShareFileUtils.setInt("apkFileSize",
						rFileBean.mFileSize);
				ShareFileUtils.setInt("apkCompleteSize",
						rFileBean.mCompleteSize);
				toHardUpdate();
				break;
			}
			case 1003: {
				// Unlike 1002, this clears the file and both saved sizes so the next attempt
				// starts at zero.
				delFile();
				ShareFileUtils.setInt("apkFileSize", 0);
				ShareFileUtils.setInt("apkCompleteSize", 0);
				toHardUpdate();
				break;
			}
			default:
				break;
			}
		}
	};

	final Handler softHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001: {
				APKFileBean rFileBean = (APKFileBean) msg.obj;
				if (rFileBean.mCompleteSize == rFileBean.mFileSize) {
					ShareFileUtils.setInt("apkFileSize",
							rFileBean.mFileSize);
					ShareFileUtils.setInt(
							"apkCompleteSize", rFileBean.mCompleteSize);
					// Id 0 matches the id used by every notify call, so this removes the progress
					// notification.
					manager.cancel(0);
					openFile(new File(rFileBean.mSaveFullPath));
					if (context instanceof Activity_Setting) {
						((Activity_Setting) context).setDownload(false);
					}
				} else if (rFileBean.mCompleteSize > rFileBean.mFileSize) {
					Toast.makeText(context, "\u4e0b\u8f7d\u5f02\u5e38\uff0c\u9700\u91cd\u65b0\u4e0b\u8f7d!", 0).show();
					rFileBean.isInterrupt = true;
					delFile();
				} else {
					if (!isShowInstall) {// 已停止时，取消下载
						fileBean.isInterrupt = true;
					} else {
						// RemoteViews changes reach the status bar only through the manager.notify
						// call that follows.
						notification.contentView.setProgressBar(
								R.id.progressBar,
								100,
								(int) ((long) rFileBean.mCompleteSize * 100
										/ rFileBean.mFileSize),
								false);
						notification.contentView
								.setTextViewText(
										R.id.textProgressRate,
										new StringBuilder()
												.append(context
														.getResources()
														.getString(
																R.string.updateMes))
												.append((long) rFileBean.mCompleteSize
														* 100
														/ rFileBean.mFileSize)
												.append("%").toString());
						manager.notify(0, notification);
					}
				}
				break;
			}
			case 1002: {
				APKFileBean rFileBean = (APKFileBean) msg.obj;
				ShareFileUtils.setInt("apkFileSize",
						rFileBean.mFileSize);
				ShareFileUtils.setInt("apkCompleteSize",
						rFileBean.mCompleteSize);
				toSoftUpdate();
				break;
			}
			case 1003: {
				delFile();
				ShareFileUtils.setInt("apkFileSize", 0);
				ShareFileUtils.setInt("apkCompleteSize", 0);
				toSoftUpdate();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 打开安装
	 * 
	 * @param f
	 */
	private void openFile(File f) {
		// When isShowInstall is false, a finished download is left on disk and no installer is
		// shown.
		if (this.isShowInstall) {
			Intent intent = new Intent();
			// The APK MIME type from getMIMEType makes the VIEW intent target the package
			// installer.
			intent.addFlags(268435456);
			intent.setAction("android.intent.action.VIEW");
			String type = getMIMEType(f);
			intent.setDataAndType(Uri.fromFile(f), type);
			this.context.startActivity(intent);
		}
	}

	/**
	 * 删除现有的文件
	 */
	public void delFile() {
		File myFile = new File(this.currentTempFilePath);
		if (myFile.exists())
			myFile.delete();

	}

	/**
	 * 获取文件类型
	 * 
	 * @param f
	 * @return
	 */
	private String getMIMEType(File f) {
		String type = "application/vnd.android.package-archive";

		return type;
	}

	/**
	 * 强制更新
	 */
	public void toHardUpdate() {

		// The dialog and its progress views are built once; hardHandler writes to progressBar and
		// progressPercent, so those views must exist before progress arrives.
		if (updateDialog == null) {
			updateDialog = new Dialog(context, R.style.custom_dialog);
			View view = LayoutInflater.from(context).inflate(
					R.layout.update_dialog, null);
			updateDialog.setContentView(view);
			ImageView btnCancel = (ImageView) view.findViewById(R.id.btnCancel);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			progressPercent = (TextView) view
					.findViewById(R.id.textProgressRate);

			// Returning true for Back consumes the key, so the only way to close the dialog is
			// btnCancel, which only cancels the dialog and sets no interrupt flag.
			updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					updateDialog.cancel();
				}
			});
		}

		// The check is needed because 1002 and 1003 call back into this method while the dialog
		// may still be showing.
		if (!updateDialog.isShowing())
			updateDialog.show();
		this.doDownloadTheFile(latest.downloadUrl,
				hardHandler);
	}

	/**
	 * 普通更新
	 */
	public void toSoftUpdate() {

		// The notification is created once and reused on restarts; any exception during setup is
		// printed, and the download is still requested below.
		if (manager == null) {
			try {
				intent = new Intent();
				manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notification = new Notification(R.drawable.app_icon,
						"\u7cfb\u7edf\u66f4\u65b0",
						System.currentTimeMillis());
				notification.contentView = new RemoteViews(context
						.getApplicationContext().getPackageName(),
						R.layout.update_notifi);
				// The content intent wraps an empty Intent with FLAG_ONE_SHOT, so tapping the
				// notification opens no particular screen.
				notification.contentIntent = PendingIntent.getActivity(context,
						0, intent, PendingIntent.FLAG_ONE_SHOT);
				notification.contentView.setProgressBar(R.id.progressBar, 100,
						0, false);
				notification.contentView.setTextViewText(R.id.textProgressRate,
						new StringBuilder()
								.append(context.getResources().getString(
										R.string.updateMes)).append("0%")
								.toString());
				manager.notify(0, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.doDownloadTheFile(latest.downloadUrl, softHandler);

	}
}
