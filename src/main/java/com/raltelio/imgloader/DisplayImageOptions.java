package com.raltelio.imgloader;

/**
 * 图片显示选项（内存缓存、磁盘缓存、加载中和地址为空时的默认图），交给Universal Image Loader
 */
public final class DisplayImageOptions {

	final com.nostra13.universalimageloader.core.DisplayImageOptions options;

	private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		this.options = options;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		public Builder cacheInMemory() {
			builder.cacheInMemory(true);
			return this;
		}

		public Builder cacheOnDisc() {
			builder.cacheOnDisc(true);
			return this;
		}

		public Builder showStubImage(int resId) {
			builder.showStubImage(resId);
			return this;
		}

		public Builder showImageForEmptyUri(int resId) {
			builder.showImageForEmptyUri(resId);
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(builder.build());
		}
	}
}
