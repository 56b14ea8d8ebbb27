/*
 * Fetches basic reference data over HTTP and routes the outcome back through Handlers.
 * downloadBasicData posts a request that names the data type and the cache key. The listener
 * decodes the reply and stores "hash|retData" under that key. It then either asks BasicDataUtils
 * to reload from the store or parses the data directly. Failures reach the caller's Handler as an
 * empty message carrying the data type. Banner replies take their own branch, which saves banner
 * lists and theme URLs and queues their images with the image loader.
 */
package com.raltelio.basic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.raltelio.R;
import com.raltelio.bean.BannersParseBean;
import com.raltelio.data.Config;
import com.raltelio.imgloader.DisplayImageOptions;
import com.raltelio.imgloader.FailReason;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.imgloader.ImageLoaderConfiguration;
import com.raltelio.imgloader.ImageLoadingListener;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.DialogUtil;
import com.raltelio.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicNetDownloadUtils {
	final static private String TAG = "BasicNetDownloadUtils";
	/**
	 * Message codes for baseHandler: NETWORK_OK triggers a reload from the store, NETWORK_ERROR is
	 * dropped, SERVER_ERROR is forwarded to the caller.
	 */
	private static final int NETWORK_OK = 1;
	private static final int NETWORK_ERROR = 3;
	private static final int SERVER_ERROR = 4;
	private static BasicNetDownloadUtils basicMesDownload = null;
	/**
	 * One listener is shared by every image load that bannersHandler queues.
	 */
	private MyImageLoadingListener mLoadingListener = new MyImageLoadingListener();
	/**
	 * Created by the first banner image message and reused after that, together with options and
	 * configuration.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoaderConfiguration configuration;

	private BasicNetDownloadUtils() {

	}

	/*
	 * 获取当前的实例对象
	 */
	public static BasicNetDownloadUtils getBasicNetDownloadUtils() {
		// The class lock makes creation atomic, so one instance and one set of Handlers exists,
		// bound to the looper of the thread that first creates it.
		synchronized (BasicNetDownloadUtils.class) {
			if (basicMesDownload == null) {
				basicMesDownload = new BasicNetDownloadUtils();
			}
		}
		return basicMesDownload;

	}

	/**
	 * 下载基础数据
	 * 
	 * @param ctx
	 *            Context
	 * @param dataType
	 *            基础数据类型 R.string
	 * @param datas
	 *            请求参数
	 * @param mHandler
	 *            下载数据回调Handler
	 */
	public void downloadBasicData(Context ctx, int dataType,
			Map<String, String> datas, Handler mHandler) {
		// A null map becomes empty so the listener can copy it and splitData returns only the
		// resource text.
		if (datas == null) {
			datas = new HashMap<String, String>();
		}
		// The address is both the path appended to the base URL and the "basic" post field that
		// downloadEnd uses as the cache key; with cityId=12 it is the type's string text followed
		// by "?cityId=12".
		String address = splitData(ctx, dataType, datas);
		StringBuffer url = new StringBuffer();
		url.append("http://mapi.deals.example/");
		HttpHandler http = new DataHttpHandler(ctx, 3,
				0, true, false, (short) 1);
		http.addPostParamete("basic", address);
		http.addPostParamete("dataType", dataType + "");
		http.addPostParamete("clientId", ctx.getString(R.string.app_platform_id));
		http.addPostParamete("clientVer", ctx.getString(R.string.app_version_name));
		http.addPostParamete("version", ctx.getString(R.string.mapi_version));
		// Every type except the version list also asks for hashdata in the reply.
		if (dataType != R.string.version_latest)
			http.addPostParamete("hashdata", "1");
		// Request entries are also posted as separate fields, such as verify for the version list.
		setSendData(http, datas);
		url.append(address);
		if (dataType == R.string.banner) { //启动数据使用单独的地址
			http.setRequestUrl("http://mpapi.deals.example/app/banner");
		}else
			http.setRequestUrl(url.toString());
		http.setHttpListener(new mHttpConnectionListener(ctx, mHandler, datas));
		http.execute();
	}

	/**
	 * 下载版本数据
	 * 
	 * @param ctx
	 *            Context
	 * @param mHandler
	 *            下载数据回调Handler
	 */
	public void downloadVersionData(Context ctx, Handler mHandler) {
		// Asks about all stored data sets in one request, their paths joined by '|' in the verify
		// field. With city 12 the value starts "/base/area?cityId=12|/base/cities|..."; a negative
		// city id leaves the area entry out.
		HashMap<String, String> datas = new HashMap<String, String>();
		StringBuffer strData = new StringBuffer();
		long cityId = Config.getCurrentCityId(ctx);
		if (cityId >= 0) {
			strData.append("/base/area?cityId=");
			strData.append(cityId);
			strData.append("|");
		}
		strData.append("/base/cities|");
		strData.append("/base/hotel_hot_cities?group=1|");
		strData.append("/base/categories?list=1|");
		strData.append("/base/delivery_type");
		datas.put("verify", strData.toString().trim());
		downloadBasicData(ctx, R.string.version_latest, datas, mHandler);
	}
	
	/**
	 * 下载Banners数据
	 * 
	 * @param ctx
	 *            Context
	 * @param datas
	 *            请求参数
	 */
	public void downloadBannersData(Context ctx, HashMap<String, String> datas) {
		// Passing bannersHandler as the callback is what sends the reply into saveBannersData,
		// since downloadEnd tests for it by identity.
		downloadBasicData(ctx, R.string.banner, datas, bannersHandler);
	}

	/**
	 * Adds each map entry as a post field; a null or empty map adds nothing.
	 */
	private static void setSendData(HttpHandler http,
			Map<String, String> datas) {
		if (datas != null && datas.size() > 0) {
			Iterator<Map.Entry<String, String>> it = datas.entrySet()
					.iterator();
			Map.Entry<String, String> entry;
			while (it.hasNext()) {
				entry = it.next();
				http.addPostParamete(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Appends "?k=v&..." in map order to the type's string text, the same format as
	 * BasicDataUtils.mapToString, so the address equals that class's cache key; the version list
	 * always uses the bare text.
	 */
	private String splitData(Context ctx, int dataType,
			Map<String, String> params) {
		String data = ctx.getString(dataType);
		if (dataType != R.string.version_latest) {
			if (params != null && params.size() > 0) {
				StringBuffer sb = new StringBuffer(data);
				sb.append("?");
				Iterator<Map.Entry<String, String>> it = params.entrySet()
						.iterator();
				Map.Entry<String, String> entry;
				while (it.hasNext()) {
					entry = it.next();
					sb.append(entry.getKey() + "=" + entry.getValue());
					sb.append("&");
				}
				data = sb.toString().substring(0, sb.toString().length() - 1);
			}
		}
		return data;
	}

	/**
	 * One listener per request; it copies the request map, so later changes by the caller do not
	 * reach the messages built from it.
	 */
	class mHttpConnectionListener implements HttpConnectionListener {
		Context ctx;
		Handler mHandler;
		Map<String, String> datas;

		public mHttpConnectionListener(Context ctx, Handler mHandler,
				Map<String, String> datas) {
			this.ctx = ctx;
			this.mHandler = mHandler;
			this.datas = new HashMap<String, String>(datas);
		}

		@Override
		public void downloadEnd(HttpHandler http, Object data) {
			// Runs for every reply, so the progress dialog is dismissed before success or failure
			// is handled.
			DialogUtil.progressDialogDismiss();
			String strData = null;
			// No body: the data type is read back from the posted fields, and connectivity decides
			// between NETWORK_ERROR, which baseHandler ignores, and SERVER_ERROR, which reaches
			// the caller.
			if (data == null) {
				Message msg = new Message();
				MyMessage mMessage = new MyMessage(
						ctx,
						Integer.valueOf((String) http.getHmPostParam().get(
								"dataType")), mHandler, datas);
				msg.obj = mMessage;
				if (Utils.checkNetwork(ctx)) {
					msg.what = SERVER_ERROR;
				} else {
					msg.what = NETWORK_ERROR;
				}
				baseHandler.sendMessage(msg);
				
			} else {
				JSONObject jObj;
				try {
					if(Utils.isLoadTestData && Integer.valueOf((String) http.getHmPostParam().get( "dataType" )) == R.string.version_latest ){
						String temp = Utils.getLastVersionDataFromSDCard(ctx); //从SD卡获取最新的版本数据,用来测试
						if( temp != null && !"".equals(temp)){
							strData = temp;
							data = strData;
						}
					}
					jObj = new JSONObject(data.toString());
					// Banner replies skip the retCode check and go straight to saveBannersData.
					if (mHandler == bannersHandler) {
						saveBannersData(ctx, jObj.getString("retData"));
					} else if (!jObj.has("retData")
							|| "0".equals(jObj.getString("retCode")) == false) {
						Message msg = new Message();
						MyMessage mMessage = new MyMessage(
								ctx,
								Integer.valueOf((String) http.getHmPostParam().get(
										"dataType")), mHandler, datas);
						msg.obj = mMessage;
						msg.what = SERVER_ERROR;
						baseHandler.sendMessage(msg);
					} else {
						// Stored as "hash|retData", the format BasicDataUtils splits on the first
						// '|'; a missing hashdata is stored as "1". getJSONObject throws when
						// retData is not an object, which ends in the catch below.
						StringBuffer sb = new StringBuffer();
						if( jObj.getJSONObject("retData").has("hashdata")){
							sb.append(jObj.getJSONObject("retData").getString("hashdata"));
						}else{
							sb.append("1");
						}
						sb.append("|");
						sb.append(jObj.getString("retData"));
						ShareFileUtils.setString((String) http.getHmPostParam()
								.get("basic"), sb.toString().trim());
						if (Integer.valueOf((String) http.getHmPostParam().get(
								"dataType")) != R.string.version_latest && Integer.valueOf((String) http.getHmPostParam().get(
										"dataType")) != R.string.base_categories) { 
							//版本数据和品类数据直接解析，走下面的else语句
							if (baseHandler != null && mHandler != null) {
								MyMessage mMessage = new MyMessage(
										ctx,
										Integer.valueOf((String) http
												.getHmPostParam().get("dataType")),
										mHandler, datas);
								Message msg = new Message();
								msg.obj = mMessage;
								msg.what = NETWORK_OK;
								baseHandler.sendMessage(msg);
							}
						} else {
							// The version list and categories are parsed here, on this listener's
							// callback thread, without a reload.
							DataParseUtils.parseData(ctx, Integer.valueOf((String) http
									.getHmPostParam().get("dataType")),
									jObj.getString("retData"), mHandler);
						}
					}
					
				} catch (JSONException e) {
					// Malformed JSON is reported to the caller like any other server error.
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = new MyMessage(ctx, Integer.valueOf((String) http
							.getHmPostParam().get("dataType")), mHandler, datas);
					msg.what = SERVER_ERROR;
					baseHandler.sendMessage(msg);

				}

			}
		}
	}

	/**
	 * Carries a request through baseHandler, so a reload or an error report reaches the original
	 * caller with its data type and map.
	 */
	class MyMessage {
		int dataType;
		Context con;
		Handler mHandler;
		Map<String, String> params;

		public MyMessage(Context con, int dataType, Handler mHandler,
				Map<String, String> params) {
			this.dataType = dataType;
			this.con = con;
			this.mHandler = mHandler;
			this.params = params;
		}
	}

	/**
	 * NETWORK_OK re-enters BasicDataUtils with the caller's Context; SERVER_ERROR sends the caller
	 * an empty message whose what is the data type.
	 */
	private Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NETWORK_OK:
				if (msg.obj != null && msg.obj instanceof MyMessage) {
					MyMessage mMessage = (MyMessage) msg.obj;
					BasicDataUtils.getBasicDataUtils(mMessage.con).getBasicData( mMessage.dataType,
							mMessage.mHandler, mMessage.params);
				}
				break;
			case NETWORK_ERROR:
				break;
			case SERVER_ERROR:
				// Every sender puts a MyMessage in obj, so the cast holds.
				if (msg.obj != null) {
					MyMessage mMessage = (MyMessage) msg.obj;
					if (mMessage.mHandler != null) {
						mMessage.mHandler.sendEmptyMessage(mMessage.dataType);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Handles what == 1, with a Context in obj and an image URL under "image".
	 */
	private Handler bannersHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The loader is set up once, with memory and disk caching as defaults, from the
				// Context of the first message.
				if (imageLoader == null) {
					imageLoader = ImageLoader.getInstance();
					options = new DisplayImageOptions.Builder()
							.cacheInMemory().cacheOnDisc().build();
					configuration = new ImageLoaderConfiguration.Builder(
							(Context) msg.obj).defaultDisplayImageOptions(
							options).build();
					imageLoader.init(configuration);
				}
				imageLoader.loadImage((Context) msg.obj,
						msg.getData().getString("image"), mLoadingListener);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 保存banners数据
	 */
	private void saveBannersData(Context con, String text) {
		// Parses retData twice: Gson gives typed lists to test and iterate, and JSONObject gives
		// each list's raw JSON text to store.
		Gson gson = new Gson();
		BannersParseBean bannersBean;
		JSONObject jObj;
		try {
			jObj = new JSONObject(text);
			bannersBean = gson.fromJson(text,
					new TypeToken<BannersParseBean>() {
					}.getType());
			// For each section, a missing field leaves the stored value as it was, an empty list
			// clears it to "", and a non-empty list stores the raw JSON and queues each banner
			// image.
			if (bannersBean.searchKey != null) {
				if (bannersBean.searchKey.size() > 0) {
					ShareFileUtils.setString( con.getResources().getString(
							R.string.search_key), jObj.getString("searchKey"));
				} else {
					ShareFileUtils.setString(con.getResources().getString(
							R.string.search_key), "");
				}
			}
			if (bannersBean.orderBanner != null) {
				if (bannersBean.orderBanner.size() > 0) {
					ShareFileUtils.setString(con.getResources().getString(
							R.string.banner_order), jObj
							.getString("orderBanner"));
					for (BannersParseBean.BannerBean banner : bannersBean.orderBanner) {
						Message msg = bannersHandler.obtainMessage();
						msg.obj = con;
						msg.what = 1;
						msg.getData().putString("image", banner.imgURL);
						bannersHandler.sendMessage(msg);
					}
				} else {
					ShareFileUtils.setString(con.getResources().getString(
							R.string.banner_order), "");
				}
			}
			if (bannersBean.loadBanner != null) {
				if (bannersBean.loadBanner.size() > 0) {
					ShareFileUtils.setString(con.getResources().getString(
							R.string.banner_load), jObj
							.getString("loadBanner"));
					for (BannersParseBean.BannerBean banner : bannersBean.loadBanner) {
						Message msg = bannersHandler.obtainMessage();
						msg.obj = con;
						msg.what = 1;
						msg.getData().putString("image", banner.imgURL);
						bannersHandler.sendMessage(msg);
					}
				} else {
					ShareFileUtils.setString(con.getResources().getString(
							R.string.banner_load), "");
				}
			}
			if (bannersBean.listBanner != null) {
				if (bannersBean.listBanner.size() > 0) {
					ShareFileUtils.setString(con.getResources().getString(
							R.string.banner_list), jObj
							.getString("listBanner"));
					for (BannersParseBean.BannerBean banner : bannersBean.listBanner) {
						Message msg = bannersHandler.obtainMessage();
						msg.obj = con;
						msg.what = 1;
						msg.getData().putString("image", banner.imgURL);
						bannersHandler.sendMessage(msg);
					}
				} else {
					ShareFileUtils.setString(con.getResources().getString(
							R.string.banner_list), "");
				}
			}
			// The theme's background and navigation URLs are stored as given, and both are queued
			// for loading.
			if (bannersBean.theme != null) {
				ShareFileUtils.setString(
						con.getResources().getString(R.string.backgroundImg),
						bannersBean.theme.backgroundImg);
				Message msg = bannersHandler.obtainMessage();
				msg.obj = con;
				msg.what = 1;
				msg.getData().putString("image", bannersBean.theme.backgroundImg);
				bannersHandler.sendMessage(msg);
				ShareFileUtils.setString(
						con.getResources().getString(R.string.navigationImg),
						bannersBean.theme.navigationImg);
				msg = bannersHandler.obtainMessage();
				msg.obj = con;
				msg.what = 1;
				msg.getData().putString("image", bannersBean.theme.navigationImg);
				bannersHandler.sendMessage(msg);
			}

		} catch (Exception e) {
			// Any failure stops the remaining sections; values already written stay.
			e.printStackTrace();
		}
	}
	
		
	/**
	 * Loaded images are not kept: a completed bitmap is recycled, and start, failure and cancel
	 * are ignored.
	 */
	class MyImageLoadingListener implements ImageLoadingListener {
		@Override
		public void onLoadingStarted() {
		}

		@Override
		public void onLoadingFailed(FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(Bitmap loadedImage) {
			if (loadedImage != null && !loadedImage.isRecycled()) {
				loadedImage.recycle();
			}

		}

		@Override
		public void onLoadingCancelled() {
		}
	}

}
