/*
 * Reads JSON lists saved under preference keys, parses them with Gson and keeps only entries whose
 * inclusive start/end window contains the current time in seconds, taken from Config when positive
 * and otherwise from the device clock. It also supplies the background bitmap, kept in the shared
 * static ActivityMain.backgroundImage so later calls reuse it until it is null or recycled. The
 * image loader is initialized before its disc cache is read.
 */
package com.raltelio.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raltelio.R;
import com.raltelio.activity.ActivityMain;
import com.raltelio.basic.ShareFileUtils;
import com.raltelio.bean.BannersParseBean.BannerBean;
import com.raltelio.bean.BannersParseBean.SearchBean;
import com.raltelio.data.Config;
import com.raltelio.imgloader.DisplayImageOptions;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.imgloader.ImageLoaderConfiguration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

public class BannersManage {
	private static final String TAG = "BannersManage";

	/**
	 * Returns a new list, which is empty when the JSON stored under bannerType parses to null or
	 * to no items; entries with a null or blank start or end time are skipped.
	 */
	public static ArrayList<BannerBean> getBanners(Context con, String bannerType) {
		long curTime = Config.getCurTime(con);
		if (curTime <= 0) {
			curTime = System.currentTimeMillis() / 1000;
		}
		Gson mGson = new Gson();
		String bannerJson = ShareFileUtils.getString(bannerType, "");
		ArrayList<BannerBean> bannerBeans = mGson.fromJson(bannerJson, new TypeToken<ArrayList<BannerBean>>() {
		}.getType());
		ArrayList<BannerBean> banners = new ArrayList<BannerBean>();
		if (bannerBeans == null || bannerBeans.size() <= 0) {
			return banners;
		}

		for (BannerBean bannerBean : bannerBeans) {
			if (bannerBean == null || bannerBean.startTime == null || bannerBean.startTime.equals("") || bannerBean.endTime == null
					|| bannerBean.endTime.equals("")) {
				continue;
			}
			// Both bounds are inclusive: with start 100 and end 200, times 100 through 200 pass
			// and 201 fails; a non-numeric time string throws NumberFormatException.
			if (curTime >= Long.valueOf(bannerBean.startTime) && curTime <= Long.valueOf(bannerBean.endTime)) {
				banners.add(bannerBean);
			}
		}
		return banners;
	}
	
	
	
	/**
	 * Applies the same time-window filter as getBanners to the list stored under the search_key
	 * preference.
	 */
	public static ArrayList<SearchBean> getaSearchKeys(Context con) {
		long curTime = Config.getCurTime(con);
		if (curTime <= 0) {
			curTime = System.currentTimeMillis() / 1000;
		}
		Gson mGson = new Gson();
		String bannerJson = ShareFileUtils.getString("search_key", "");
		ArrayList<SearchBean> bannerBeans = mGson.fromJson(bannerJson, new TypeToken<ArrayList<SearchBean>>() {
		}.getType());
		ArrayList<SearchBean> banners = new ArrayList<SearchBean>();
		if (bannerBeans == null || bannerBeans.size() <= 0) {
			return banners;
		}

		for (SearchBean bannerBean : bannerBeans) {
			if (bannerBean == null || bannerBean.startTime == null || bannerBean.startTime.equals("") || bannerBean.endTime == null
					|| bannerBean.endTime.equals("")) {
				continue;
			}
			if (curTime >= Long.valueOf(bannerBean.startTime) && curTime <= Long.valueOf(bannerBean.endTime)) {
				banners.add(bannerBean);
			}
		}
		return banners;
	}
	
	public static Bitmap getBackgroundImg(Context context){
		if (ActivityMain.backgroundImage == null || ActivityMain.backgroundImage.isRecycled()) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options).build();
			imageLoader.init(configuration);
			// Looks up the cached file for the string saved under the preference key named by the
			// backgroundImg resource.
			File imagePath = imageLoader.getDiscCache().get(ShareFileUtils.getString(context.getResources().getString(R.string.backgroundImg), ""));
			if(imagePath != null && imagePath.isFile()){
				ActivityMain.backgroundImage = BitmapFactory.decodeFile(imagePath.getPath());
			}
			// Falls back to the bundled app_bg drawable when no cached file exists or decoding it
			// gave no bitmap.
			if (ActivityMain.backgroundImage == null || ActivityMain.backgroundImage.isRecycled()) {
				ActivityMain.backgroundImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_bg);
			}
		}
		
		return ActivityMain.backgroundImage;
	}
	
	
	/**
	 * Non-static inner class, so each instance needs an enclosing BannersManage; lists lets each
	 * node hold child nodes of the same type.
	 */
	class Bean{
		public String name;
		public int id;
		
		public ArrayList<Bean> lists;
	}
	
	
	

}
