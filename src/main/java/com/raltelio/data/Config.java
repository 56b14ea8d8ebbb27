/*
 * Persists app settings and the signed-in user's session in the default SharedPreferences, using
 * key names from Global. Each typed getter and setter funnels into the generic setPreferences
 * overloads and get*Preferences readers at the bottom. Those helpers open the default preferences
 * on every call and commit synchronously. Missing values come back as defaults: "" for strings,
 * false for booleans, and -1 for int, long and float. The launch and tutorial flags put the app
 * version code in front of their keys, so each new version starts with them unset.
 */
package com.raltelio.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.raltelio.R;
import com.raltelio.basic.ShareFileUtils;

public class Config {
	
	/**
	 * The key is the version-code string followed by the constant, so version code "12" gives
	 * "12AppHasLaunched". After an update to a new code, getAppHasLaunched reads a fresh key and
	 * returns false until this method is called again.
	 */
	public static void setAppHasLaunched(Context context, boolean value) {
		String v_code = context.getString(R.string.app_version_code);
		setPreferences(context, v_code + Global.PREfERENCE_KEY_APP_HAS_LAUNCHED, value);
	}

	public static boolean getAppHasLaunched(Context context) {
		String v_code = context.getString(R.string.app_version_code);
		return getBooleanPreferences(context, v_code + Global.PREfERENCE_KEY_APP_HAS_LAUNCHED);
	}
	
	/**
	 * Uses the same version-scoped key scheme as the launch flag, so the tutorial flag reads false
	 * again under each new version code.
	 */
	public static void setTutorialHasLaunched(Context context, boolean value) {
		String v_code = context.getString(R.string.app_version_code);
		setPreferences(context, v_code + Global.PREfERENCE_KEY_TUTORIAL_HAS_LAUNCHED, value);
	}
	
	public static boolean getTutorialHasLaunched(Context context) {
		String v_code = context.getString(R.string.app_version_code);
		return getBooleanPreferences(context, v_code + Global.PREfERENCE_KEY_TUTORIAL_HAS_LAUNCHED);
	}
	
	/**
	 * Unlike the launch and tutorial flags, this key has no version prefix, so once it is set it
	 * stays set across updates.
	 */
	public static void setModeDialogHasShowed(Context context, boolean value) {
		setPreferences(context, Global.PREfERENCE_KEY_MODE_DIALOG_HAS_SHOWED, value);
	}

	public static boolean getModeDialogHasShowed(Context context) {
		return getBooleanPreferences(context, Global.PREfERENCE_KEY_MODE_DIALOG_HAS_SHOWED);
	}
	
	public static void setLocationCity(Context context, String value) {
		setPreferences(context, Global.PREfERENCE_KEY_LOCATION_CITY, value);
	}

	public static String getLocationCity(Context context) {
		return getStringPreferences(context, Global.PREfERENCE_KEY_LOCATION_CITY);
	}
	
	public static void setLocationAddress(Context context, String value) {
		setPreferences(context, Global.PREfERENCE_KEY_LOCATION_ADDRESS, value);
	}

	public static String getLocationAddress(Context context) {
		return getStringPreferences(context, Global.PREfERENCE_KEY_LOCATION_ADDRESS);
	}
	
	public static void setCurrentCity(Context context, String value) {
		setPreferences(context, Global.PREfERENCE_KEY_CURRENT_CITY, value);
	}

	public static String getCurrentCity(Context context) {
		return getStringPreferences(context, Global.PREfERENCE_KEY_CURRENT_CITY);
	}
	
	/**
	 * Stored as a long. getLocationCityId returns -1 when no id has been saved, which lets callers
	 * detect the unset case.
	 */
	public static void setLocationCityId(Context context, long value) {
		setPreferences(context, Global.PREfERENCE_KEY_LOCATION_CITY_ID, value);
	}

	public static long getLocationCityId(Context context) {
		return getLongPreferences(context, Global.PREfERENCE_KEY_LOCATION_CITY_ID);
	}
	
	public static void setCurrentCityId(Context context, long value) {
		setPreferences(context, Global.PREfERENCE_KEY_CURRENT_CITY_ID, value);
	}

	public static long getCurrentCityId(Context context) {
		return getLongPreferences(context, Global.PREfERENCE_KEY_CURRENT_CITY_ID);
	}
	
	public static void setLotAndLat(Context context, String value) {
		setPreferences(context, Global.PREfERENCE_KEY_LOT_AND_LAT, value);
	}

	public static String getLotAndLat(Context context) {
		return getStringPreferences(context, Global.PREfERENCE_KEY_LOT_AND_LAT);
	}
	
	public static void setRequestLotAndLat(Context context, String value) {
		setPreferences(context, Global.PREfERENCE_KEY_LOT_AND_LAT_RQ, value);
	}

	public static String getRequestLotAndLat(Context context) {
		return getStringPreferences(context, Global.PREfERENCE_KEY_LOT_AND_LAT_RQ);
	}
	
	/**
	 * Read back as -1 when it has never been set.
	 */
	public static void setCurTime(Context context, long value) {
		setPreferences(context, Global.PREfERENCE_KEY_CURTIME, value);
	}

	public static long getCurTime(Context context) {
		return getLongPreferences(context, Global.PREfERENCE_KEY_CURTIME);
	}
	
	/**
	 * getDownloadImages reads false until this has been called with true.
	 */
	public static void setDownloadImages(Context context, boolean value) {
		setPreferences(context, Global.PREfERENCE_KEY_DOWNLOAD_IMAGE, value);
	}
	
	public static boolean getDownloadImages(Context context) {
		return getBooleanPreferences(context, Global.PREfERENCE_KEY_DOWNLOAD_IMAGE);
	}
	
	//读取与写入使用不同的存储和键
	public static boolean getUseCache(Context ctx){
		// Returns true when the key has not been written to that store.
		return ShareFileUtils.getBoolean("outOrderState1", true);
	}
	public static void setUseCache(Context ctx,boolean temp){
		Config.setPreferences(ctx, Global.PREfERENCE_KEY_USECACHE, temp);
	}
	
	//login
	public static boolean getIsLogin(Context context){
		return getBooleanPreferences(context, Global.PREfERENCE_KEY_ISLOGIN);
	}
	
	/**
	 * Marks the user signed out and blanks the login type, skey, uin and nickname. The email entry
	 * is left as it was. Each write is committed separately.
	 */
	public static void userExit(Context ctx){
		setPreferences(ctx, Global.PREfERENCE_KEY_ISLOGIN, false);
		setPreferences(ctx, Global.PREfERENCE_KEY_LOGIN_TYPE, "");
		setPreferences(ctx, Global.PREfERENCE_KEY_SKEY, "");
		setPreferences(ctx, Global.PREfERENCE_KEY_UIN, "");
		setPreferences(ctx, Global.PREfERENCE_KEY_NICKNAME, "");
	}
	
	/**
	 * The credentials are written first, and the isLogin flag and login type last. Each call
	 * commits on its own, so the writes do not form one atomic update.
	 */
	public static void userLogin(Context ctx,String uin,String skey,String nick_name,String email,String login_type){
		setPreferences(ctx, Global.PREfERENCE_KEY_SKEY, skey);
		setPreferences(ctx, Global.PREfERENCE_KEY_UIN, uin);
		//检测null
		if(null == nick_name)
			setPreferences(ctx, Global.PREfERENCE_KEY_NICKNAME,"");
		else
			setPreferences(ctx, Global.PREfERENCE_KEY_NICKNAME,nick_name);
		//检测null
		if(null == email)
			setPreferences(ctx, Global.PREfERENCE_KEY_EMAIL,"");
		else
			setPreferences(ctx, Global.PREfERENCE_KEY_EMAIL,email);
		
		setPreferences(ctx, Global.PREfERENCE_KEY_ISLOGIN, true);
		setPreferences(ctx, Global.PREfERENCE_KEY_LOGIN_TYPE, login_type);
	}
	
	//banner load index 
		public static void setBannerLoadIndex(Context context, int value) {
			setPreferences(context, Global.PREfERENCE_KEY_BANNER_LOAD_INDEX, value);
		}
		
		/**
		 * Returns 0 in place of the -1 default when nothing is stored, and also turns any other
		 * negative stored value into 0.
		 */
		public static int getBannerLoadIndex(Context context) {
			int index = getIntPreferences(context, Global.PREfERENCE_KEY_BANNER_LOAD_INDEX);
			return index < 0 ? 0 : index;
		}
	
	//banner order index
	public static void setBannerOrderIndex(Context context, int value) {
		setPreferences(context, Global.PREfERENCE_KEY_BANNER_ORDER_INDEX, value);
	}
	
	public static int getBannerOrderIndex(Context context) {
		int index = getIntPreferences(context, Global.PREfERENCE_KEY_BANNER_ORDER_INDEX);
		return index < 0 ? 0 : index;
	}
	
	//数据存储相关方法
	public static void setPreferences(Context context, String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    /**
     * Returns "" for a missing key, so callers cannot tell an unset value from one saved as "".
     */
    public static String getStringPreferences(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(key, "");
    }
    
    public static void setPreferences(Context context, String key, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    
    /**
     * Returns false for a missing key, which is how every has-launched and has-shown flag starts.
     */
    public static boolean getBooleanPreferences(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, false);
    }
    
    public static void setPreferences(Context context, String key, int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    
    /**
     * Returns -1 for a missing key; the banner index getters turn that into 0.
     */
    public static int getIntPreferences(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(key, -1);
    }
    
    public static void setPreferences(Context context, String key, long value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    
    /**
     * Returns -1 for a missing key; the city-id getters and getCurTime pass this value through
     * unchanged.
     */
    public static long getLongPreferences(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(key, -1);
    }
    
    public static void setPreferences(Context context, String key, float value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.commit();
    }
    
    /**
     * Returns -1 for a missing key, the same as the int and long readers.
     */
    public static float getFloatPreferences(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getFloat(key, -1);
    }
}
