/*
 * Loads basic reference data off the main thread and hands it to DataParseUtils along with the
 * caller's Handler. It looks first in the ShareFileUtils store, then in bundled raw resources or a
 * local database. Each stored entry is keyed by the data type's string resource text plus a query
 * string built from the request map, and holds "hash|json"; "| " marks an empty entry. When
 * nothing local is found, the request goes to downLoadHandler, which asks BasicNetDownloadUtils to
 * fetch it. That class stores the reply under the same key and calls getBasicData again, so the
 * second pass finds the data locally.
 */
package com.raltelio.basic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.raltelio.R;
import com.raltelio.db.BasicDatabaseHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicDataUtils {
	private String TAG = "BasicDataUtils";
	/**
	 * Cached pool, so each getBasicData call runs on a new or reused worker thread and several
	 * loads may run at the same time.
	 */
	private ExecutorService executor = null;
	private Context context = null;
	/**
	 * Process-wide instance; the Context passed on the first call is kept for all later calls.
	 */
	private static BasicDataUtils basicData = null;

	private BasicDataUtils(Context con) {
		executor = Executors.newCachedThreadPool();
		context = con;
	}
	
	/**
	 * Returns the single instance, creating it on first use; the first caller's thread must have a
	 * Looper, because downLoadHandler is built during construction.
	 */
	public static BasicDataUtils getBasicDataUtils( Context con){
		if(basicData == null){
			basicData = new BasicDataUtils(con);
		}
		return basicData;
		
	}
	
	/**
	 * Returns at once; results reach mainHandler through DataParseUtils or after a download, and
	 * the load may add entries to the given map.
	 */
	public void getBasicData(int dataType, Handler mainHandler, Map<String, String> datas) {
		executor.execute(new AsyncLoadRequest(dataType, mainHandler, datas));
	}

	class AsyncLoadRequest implements Runnable {

		private int dataType;
		private Handler mainHandler;
		private Map<String, String> datas;

		public AsyncLoadRequest(int dataType, Handler mainHandler,
				Map<String, String> datas) {

			this.dataType = dataType;
			this.mainHandler = mainHandler;
			this.datas = datas;

		}

		public void run() {
			loadData();
		}

		/**
		 * Every case reads the stored entry and keeps only the trimmed text after the first '|',
		 * so "abc|{...}" yields "{...}" and the empty marker "| " yields "".
		 */
		private void loadData() {
			String localData = null;
			String params = mapToString(datas);
			switch (dataType) {
			case R.string.version_latest:
				// The version list has no bundled fallback; an empty entry tells mainHandler at
				// once with what set to the data type, and the code after the switch still
				// requests a download.
				localData = ShareFileUtils.getString(context.getString(dataType),"| ").split("\\|", 2)[1].trim();
				if (localData == null || localData.equals("")) {
					Message msg = new Message();
					msg.what = dataType;
					mainHandler.sendMessage(msg);
				}
				break;
			case R.string.base_cities:
				localData = ShareFileUtils.getString(context.getString(dataType) + params,"| ").split("\\|", 2)[1].trim();
				if (localData == null || localData.equals("")) {
					localData = getBasicDataFromRaw(context, R.raw.cities, context.getString(dataType) + params);
				}
				break;
			case R.string.base_hotel_hot_cities:
				if (datas == null) {
					datas = new HashMap<String, String>();
				}
				// The key must carry group=1 to match the address the network path stores under;
				// with no other entries it ends in "?group=1".
				datas.put("group", "1");
				params = mapToString(datas);
				localData = ShareFileUtils.getString(context.getString(dataType) + params, "| ").split("\\|", 2)[1].trim();
				if (localData == null || localData.equals("")) {
					localData = getBasicDataFromRaw(context, R.raw.hotel_hot_cities, context.getString(dataType) + params);
				}
				break;
			case R.string.base_area:
				localData = ShareFileUtils.getString(context.getString(dataType) + params, "| ").split("\\|", 2)[1].trim();
				if (localData == null || localData.equals("")) {
					// Area data comes from the database for the city in datas, so datas must hold
					// cityId here; a hit is written back as "hashdata|json" so the next load reads
					// it from the store.
					BasicDatabaseHelper helper = new BasicDatabaseHelper( context );
					localData = helper.getAreaData(datas.get("cityId"));
					if (localData != null && !localData.equals("")) {
						JSONObject jObj;
						try {
							jObj = new JSONObject(localData);
							StringBuffer sb = new StringBuffer();
							sb.append(jObj.getString("hashdata"));
							sb.append("|");
							sb.append(localData);
							ShareFileUtils.setString(context.getString(dataType) + params, sb.toString().trim()) ;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}	
				}
				break;
			case R.string.base_categories:
				if (datas == null) {
					datas = new HashMap<String, String>();
				}
				datas.put("list", "1");
				params = mapToString(datas);
				localData = ShareFileUtils.getString(context.getString(dataType) + params, "| ").split("\\|", 2)[1].trim();
				if (localData == null || localData.equals("")) {
					localData = getBasicDataFromRaw(context, R.raw.categories, context.getString(dataType) + params);
				}
				break;
			case R.string.base_delivery_type:
				localData = ShareFileUtils.getString(context.getString(dataType) + params, "| ").split("\\|", 2)[1].trim();
				if (localData == null || localData.equals("")) {
					localData = getBasicDataFromRaw(context, R.raw.delivery_type, context.getString(dataType) + params);
				}
				break;
			default:
				break;
			}
			// Nothing local: the download is started from downLoadHandler's thread, not this
			// worker, and the parameters travel as the query string to be rebuilt there.
			if (localData == null || localData.equals("")) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = mainHandler;
				Bundle bundle = msg.getData();
				bundle.putInt("dataType", dataType);
				bundle.putString("params", params);
				downLoadHandler.sendMessage(msg);
			} else {
				boolean isPraseOk = DataParseUtils.parseData(context, dataType, localData, mainHandler);
				if (!isPraseOk) {
					ShareFileUtils.setString(context.getString(dataType)+params, "| "); //如果解析失败则把保存的对应的值清空
					// Re-queues the same request; with the entry cleared, the retry takes the raw,
					// database or download path.
					getBasicData(dataType, mainHandler, datas);
				}
	
			}

		}
	}

	/**
	 * Reads the resource line by line and joins the lines with no separator. Non-empty text is
	 * saved under shareKey with the getHashData prefix, so JSON with hashdata "7" is stored as
	 * "7|{...}"; a read failure returns "".
	 */
	private String getBasicDataFromRaw(Context context, int resId, String shareKey) {
		InputStream in = context.getResources().openRawResource(resId);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuffer buffer = new StringBuffer("");
		try {
			String line = new String();
			while ( (line = reader.readLine()) != null ) {
				buffer.append(line);
			}
			in.close();
			if( resId == R.string.banner){ //Banner数据(启动信息)不需要存至本地
				return buffer.toString().trim();
			}
			if (buffer.toString().trim().length() > 0 ) {
				ShareFileUtils.setString(shareKey, getHashData(buffer.toString().trim()) + buffer.toString().trim());
			}

		} catch (Exception e) {
			buffer = new StringBuffer("");
		}
		return buffer.toString().trim();
	}


	/**
	 * Bound to the looper of the thread that constructs this instance; msg.obj carries the
	 * caller's Handler, which becomes the download callback.
	 */
	Handler downLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, String> datas = stringToMap(msg.getData().getString("params"));
			BasicNetDownloadUtils.getBasicNetDownloadUtils().downloadBasicData(context,
					msg.getData().getInt("dataType"), datas, (Handler) msg.obj);
		}
	};
	
	/**
	 * Builds "?k1=v1&k2=v2" in map iteration order, without encoding, and strips the trailing '&';
	 * null or empty gives "". The format equals splitData in BasicNetDownloadUtils, which is what
	 * lets cache keys line up.
	 */
	private String mapToString(Map<String, String> params){
	    if( params != null && params.size() > 0){
	        StringBuffer sb = new StringBuffer("");
	        sb.append("?");
	        Iterator<Map.Entry<String, String>> it = params.entrySet()
	                .iterator();
	        Map.Entry<String, String> entry;
	        while (it.hasNext()) {
	            entry = it.next();
	            sb.append(entry.getKey()+ "=" +entry.getValue());
	            sb.append("&");
	        }
	        return sb.toString().substring(0, sb.toString().length() - 1);
	    }else{
	        return "";
	    }
	    
	}
	
	/**
	 * Inverse of mapToString: drops the first character (the '?'), then splits on '&' and '='. A
	 * pair without '=' throws inside the loop, and the exception is caught, leaving only the pairs
	 * read so far; null or empty input gives an empty map.
	 */
	private HashMap<String,String> stringToMap( String text ){
	    HashMap<String,String> params = new HashMap<String,String>();
	    if( text != null && text.length() > 0 ){
	        try{
	            String[] textArray = text.substring(1, text.length()).split("\\&");
	            for( String s : textArray ){
	                params.put(s.split("=")[0], s.split("=")[1]);
	            }
	        }
	        catch(Exception e){
	            e.printStackTrace();
	        }
	        
	        
	    }
	    return params;
	}
	
	/**
	 * Returns the JSON's hashdata value followed by '|', or "0|" when text is not a JSON object or
	 * has no hashdata.
	 */
	public String getHashData(String text) {
		String hashResult = "0|";
		JSONObject jObj;
		try {
			jObj = new JSONObject(text);
			hashResult = jObj.getString("hashdata") + "|";
		} catch (JSONException e) {
		}
		return hashResult;
	}


}
