package com.raltelio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.raltelio.R;
import com.raltelio.application.MyApplication;

/**
 * 对话框工具：加载中的进度框（同一时间只有一个）、退出程序的确认框
 */
public class DialogUtil {

	private static ProgressDialog progressDialog;

	public static void progressDialogShow(Activity activity, String message) {
		progressDialogDismiss();
		// 嵌在ActivityGroup里的页面用外层页面显示对话框
		Activity host = activity.getParent() != null ? activity.getParent() : activity;
		progressDialog = ProgressDialog.show(host, null, message, true, true);
	}

	public static void progressDialogDismiss() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	public static void appExitDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.app_exit).setMessage(R.string.exit_app_hint)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MyApplication.getInstance().exit();
						activity.finish();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
