/* Stand-in for the Tencent map SDK's LocationManager: hands on to Android's LocationManager. */
package com.tencent.mapapi.map;

import android.content.Context;

public class LocationManager {

	private final android.location.LocationManager manager;

	public LocationManager(Context context) {
		manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void removeUpdates(LocationListener listener) {
		manager.removeUpdates(listener);
	}

	/** 替身不自己开关定位源，也不缓存位置：以下三项无事可做 */
	public void disableProvider() {
	}

	public void clear() {
	}

	public void release() {
	}
}
