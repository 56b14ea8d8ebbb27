/*
 * Shows one banner image of a configured banner type and keeps the hosting activity's banner area
 * in step with it. The type comes from a string resource or from the styled attributes. init asks
 * BannersManage for that type's banners, stores the list as the view's tag, and loads the first
 * banner's image through the shared ImageLoader. When loading completes, and again on each draw, a
 * usable bitmap leads to showBanner and a missing or recycled one to hideBanner on ActivityBased
 * or ActivityMain. A click records an analytic event for the type and opens the page described by
 * the first banner.
 */
package com.raltelio.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.raltelio.R;
import com.raltelio.activity.ActivityBased;
import com.raltelio.activity.ActivityMain;
import com.raltelio.basic.BasicUtils;
import com.raltelio.bean.BannersParseBean;
import com.raltelio.bean.BannersParseBean.BannerBean;
import com.raltelio.imgloader.DisplayImageOptions;
import com.raltelio.imgloader.FailReason;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.imgloader.ImageLoaderConfiguration;
import com.raltelio.imgloader.ImageLoadingListener;
import com.raltelio.util.AnalyticUtil;

import java.util.ArrayList;

public class BannerImageView extends ImageView {

	private Context ctx;

	private DisplayImageOptions options;
	private ImageLoaderConfiguration configuration;
	private ImageLoader imageLoader;
	private String bannerType;

	/**
	 * First banner from the latest init that found banners; passed to showBanner and read by every
	 * later draw.
	 */
	private BannersParseBean.BannerBean bean;

	/**
	 * Stays null until setListener runs on the first init that finds banners.
	 */
	private ImageLoadingListener imageLoadingListener;

	public BannerImageView(Context context, int bannerid) {
		super(context);
		ctx = context;
		bannerType = ctx.getResources().getString(bannerid);
		init();
	}

	public BannerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.banner);
		ctx = context;
		bannerType = array.getString(1);
		// mHandler is already set here because field initializers run right after super(). init
		// then runs on a later pass of this thread's message loop instead of inside the
		// constructor.
		mHandler.sendEmptyMessage(0);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			init();
		}
	};

	private void init() {
		ArrayList<BannerBean> bannerBean = BannersManage.getBanners(ctx,
				bannerType);
		// With no banners the view gets no tag, no click listener and no image.
		if (bannerBean == null || bannerBean.size() == 0) {
			return;
		}
		setTag(bannerBean);
		// The null check makes the scale type, the global loader configuration and the listeners
		// one-time setup per view. Later calls only display the image again.
		if (imageLoader == null) {
			setScaleType(ScaleType.FIT_XY);

			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder().cacheInMemory()
					.cacheOnDisc().build();
			configuration = new ImageLoaderConfiguration.Builder(ctx)
					.defaultDisplayImageOptions(options).build();
			imageLoader.init(configuration);

			setListener();
		}
		// Only the first banner is shown, and the click handler also reads index 0 of the stored
		// list.
		bean = bannerBean.get(0);
		imageLoader.displayImageForced(bean.imgURL, this, imageLoadingListener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if ((BitmapDrawable) getDrawable() != null) {
			if (((BitmapDrawable) getDrawable()).getBitmap() == null
					|| ((BitmapDrawable) getDrawable()).getBitmap()
							.isRecycled()) {
				setImageBitmap(null);
				if (ctx instanceof ActivityBased) {
					((ActivityBased) ctx).hideBanner();
				} else if (ctx instanceof ActivityMain) {
					((ActivityMain) ctx).hideBanner();
				}
			} else {
				// This runs on every draw that has a live bitmap, so showBanner is called
				// repeatedly, not once.
				if (ctx instanceof ActivityBased) {
					((ActivityBased) ctx).showBanner(bean);
				} else if (ctx instanceof ActivityMain) {
					((ActivityMain) ctx).showBanner(bean);
				}
			}
		}
		super.onDraw(canvas);
	}

	private void setListener() {
		setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (bannerType.equals(ctx.getString(R.string.banner_list))) {
					AnalyticUtil.onEvent(ctx,
							ctx.getString(R.string.TDeal_Banner),
							ctx.getString(R.string.TDeal_Banner));
				} else if (bannerType.equals(ctx
						.getString(R.string.banner_order))) {
					AnalyticUtil.onEvent(ctx,
							ctx.getString(R.string.Payment_successful_banner),
							ctx.getString(R.string.Payment_successful_banner));
				} else if (bannerType.equals(ctx
						.getString(R.string.banner_load))) {
					AnalyticUtil.onEvent(ctx,
							ctx.getString(R.string.LoadingPage),
							ctx.getString(R.string.LoadingPage));
				}
				// The list stored by init through setTag.
				ArrayList<BannerBean> bannerBean = (ArrayList<BannerBean>) v
						.getTag();
				if (bannerBean != null && bannerBean.get(0) != null) {
					forwarPage(bannerBean.get(0));
				}
			}
		});

		imageLoadingListener = new ImageLoadingListener() {
			@Override
			public void onLoadingStarted() {

			}

			@Override
			public void onLoadingFailed(FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(Bitmap loadedImage) {
				if (loadedImage == null || loadedImage.isRecycled()) {
					if (ctx instanceof ActivityBased) {
						((ActivityBased) ctx).hideBanner();
					} else if (ctx instanceof ActivityMain) {
						((ActivityMain) ctx).hideBanner();
					}
					return;
				}
				setIamgeLayoutParams(loadedImage);
				if (ctx instanceof ActivityBased) {
					((ActivityBased) ctx).showBanner(bean);
				} else if (ctx instanceof ActivityMain) {
					((ActivityMain) ctx).showBanner(bean);
				}
			}

			@Override
			public void onLoadingCancelled() {

			}

		};
	}

	private void forwarPage(BannerBean bean) {
		if (bean == null) {
			return;
		}
		// Type 2 opens the web view page with actionArgu as its url. Type 3 opens an activity
		// named in actionArgu. Every other value does nothing.
		switch (bean.actionType) {
		case 0:
			break;
		case 2:
			try {
				Class c = Class.forName("com.raltelio.activity.Activity_Webview");
				Intent mIntent = new Intent(ctx, c);
				mIntent.putExtra("showBtn", false);
				mIntent.putExtra("title", "");
				mIntent.putExtra("url", bean.actionArgu);
				ctx.startActivity(mIntent);
			} catch (Exception e) {
				// Any failure to find or start the page is only printed, so the click has no
				// visible effect.
				e.printStackTrace();
			}

			break;
		case 3:
			// actionArgu has the form "ActivityName?key=value&key=value"
			Class<?> pageClass = getForwardPageClass(bean.actionArgu);
			if (pageClass == null) {
				break;
			}
			Intent mIntent = new Intent(ctx, pageClass);
			// For example, "ActivityDeal?id=12&from=home" opens com.raltelio.activity.ActivityDeal
			// with the string extras id="12" and from="home".
			setForwardPageIntent(bean.actionArgu, mIntent);
			ctx.startActivity(mIntent);
			break;

		default:
			break;
		}

	}

	private void setIamgeLayoutParams(Bitmap bitmap) {
		// Needs ctx to be an Activity, or the cast throws.
		DisplayMetrics dm = BasicUtils.getDisplayMetrics((Activity) ctx);
		android.view.ViewGroup.LayoutParams l = getLayoutParams();
		l.width = dm.widthPixels;
		if (bannerType.equals(ctx.getResources()
				.getString(R.string.banner_load))) {
			l.height = dm.heightPixels;
		} else {
			// For example, a width of 1080 with a list scale of 2.5 gives a height of 432. Types
			// other than list and order use scale 1, which gives a square.
			l.height = (int) (l.width / getImageScale());
		}
		setLayoutParams(l);
	}

	private Class<?> getForwardPageClass(String content) {
		// With no '?' in the text, the whole string is taken as the class name.
		String pageName = content.split("\\?")[0];
		Class c = null;
		try {
			c = Class.forName("com.raltelio.activity." + pageName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return c;
	}

	private void setForwardPageIntent(String content, Intent intent) {
		String[] parts = content.split("\\?");
		if (parts.length < 2) {
			return;
		}
		String parmContent = parts[1];
		String[] sArray = parmContent.split("\\&");
		for (String string : sArray) {
			String[] kv = string.split("\\=");
			// A pair without '=' is skipped. "a=b=c" gives key "a" and value "b", because the rest
			// of the split is ignored.
			if (kv.length >= 2) {
				intent.putExtra(kv[0], kv[1]);
			}
		}
	}

	private float getImageScale() {
		if (bannerType.equals(ctx.getString(R.string.banner_list))) {
			// The scale string must parse as a float, or Float.valueOf throws
			// NumberFormatException.
			return Float.valueOf(ctx.getString(R.string.banner_list_scale));
		} else if (bannerType.equals(ctx.getString(R.string.banner_order))) {
			return Float.valueOf(ctx.getString(R.string.banner_order_scale));
		}
		return 1f;
	}

}
