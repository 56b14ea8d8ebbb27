package com.raltelio.alipay;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 支付相关的公共方法
 */
public class BaseHelper {

	/**
	 * 显示进度框
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
