package com.raltelio.imgloader;

import android.graphics.Bitmap;

/**
 * 图片加载过程的回调（在主线程）
 */
public interface ImageLoadingListener {

	void onLoadingStarted();

	void onLoadingFailed(FailReason failReason);

	void onLoadingComplete(Bitmap loadedImage);

	void onLoadingCancelled();
}
