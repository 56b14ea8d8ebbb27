package com.raltelio.imgloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.raltelio.basic.BasicUtils;
import com.raltelio.data.Config;

/**
 * 图片加载，加载和缓存交给Universal Image Loader。
 * displayImage、loadImage遵守设置“2G/3G下载图片”（Config.getDownloadImages）：移动网络下关闭时只用已缓存的图片；
 * displayImageForced总是下载
 */
public class ImageLoader {

	private static ImageLoader instance;

	private final com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader
			.getInstance();
	private com.nostra13.universalimageloader.core.DisplayImageOptions defaultOptions;

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/** 只有第一次的配置生效 */
	public synchronized void init(ImageLoaderConfiguration configuration) {
		if (loader.isInited()) {
			return;
		}
		defaultOptions = configuration.defaultOptions.options;
		loader.init(new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(configuration.context)
				.defaultDisplayImageOptions(defaultOptions).imageDownloader(new Downloader(configuration.context))
				.build());
	}

	public void displayImage(Context context, String uri, ImageView imageView) {
		loader.displayImage(uri, imageView, withNetwork(context, defaultOptions));
	}

	public void displayImage(Context context, String uri, ImageView imageView, DisplayImageOptions options) {
		loader.displayImage(uri, imageView, withNetwork(context, options.options));
	}

	/** 不管网络设置，总是下载 */
	public void displayImageForced(String uri, ImageView imageView, ImageLoadingListener listener) {
		loader.displayImage(uri, imageView, new Listener(listener));
	}

	/** 加载图片到磁盘缓存，不显示；不放进内存缓存，调用者可以回收得到的图片 */
	public void loadImage(Context context, String uri, ImageLoadingListener listener) {
		loader.loadImage(uri, withNetwork(context, new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.cloneFrom(defaultOptions).cacheInMemory(false).build()),
				listener == null ? new SimpleImageLoadingListener() : new Listener(listener));
	}

	public DiscCacheAware getDiscCache() {
		final com.nostra13.universalimageloader.cache.disc.DiscCacheAware cache = loader.getDiscCache();
		return new DiscCacheAware() {
			public File get(String uri) {
				return cache.get(uri);
			}
		};
	}

	public void clearDiscCache() {
		loader.clearDiscCache();
	}

	/** 把是否可以下载交给下载器 */
	private static com.nostra13.universalimageloader.core.DisplayImageOptions withNetwork(Context context,
			com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		boolean canDownload = BasicUtils.getNetWorkType(context) != ConnectivityManager.TYPE_MOBILE
				|| Config.getDownloadImages(context);
		return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cloneFrom(options)
				.extraForDownloader(canDownload).build();
	}

	/** 不可以下载时不访问网络 */
	private static class Downloader extends BaseImageDownloader {
		Downloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
			if (Boolean.FALSE.equals(extra)) {
				throw new IOException("no image download on 2G/3G: " + imageUri);
			}
			return super.getStreamFromNetwork(imageUri, extra);
		}
	}

	private static class Listener implements com.nostra13.universalimageloader.core.assist.ImageLoadingListener {
		private final ImageLoadingListener listener;

		Listener(ImageLoadingListener listener) {
			this.listener = listener;
		}

		public void onLoadingStarted(String imageUri, View view) {
			listener.onLoadingStarted();
		}

		public void onLoadingFailed(String imageUri, View view,
				com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			listener.onLoadingFailed(FailReason.valueOf(failReason.getType().name()));
		}

		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			listener.onLoadingComplete(loadedImage);
		}

		public void onLoadingCancelled(String imageUri, View view) {
			listener.onLoadingCancelled();
		}
	}
}
