package com.raltelio.imgloader;

import android.content.Context;

/**
 * 图片加载的配置：上下文和默认的显示选项
 */
public final class ImageLoaderConfiguration {

	final Context context;
	final DisplayImageOptions defaultOptions;

	private ImageLoaderConfiguration(Context context, DisplayImageOptions defaultOptions) {
		this.context = context;
		this.defaultOptions = defaultOptions;
	}

	public static class Builder {
		private final Context context;
		private DisplayImageOptions defaultOptions;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
			defaultOptions = options;
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(context, defaultOptions);
		}
	}
}
