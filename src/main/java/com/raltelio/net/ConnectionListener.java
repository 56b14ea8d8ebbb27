/*
 * Single callback that receives an Android Context and Intent.
 */
package com.raltelio.net;

import android.content.Context;
import android.content.Intent;

/**
 * 网络连接监听器
 */
public interface ConnectionListener {

	public void onReceive(Context context, Intent intent);
}
