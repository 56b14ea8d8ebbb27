/*
 * Stand-in for the AMap location SDK's LocationManagerProxy: hands on to Android's LocationManager ("lbs", AMap's
 * network positioning, is Android's network provider), and gives each fix to the listener as an AMapLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> relays = new HashMap<AMapLocationListener, LocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public boolean isProviderEnabled(String provider) {
		return manager.isProviderEnabled(androidProvider(provider));
	}

	/** 网络定位很快给出一次位置：已知的最近位置随即送给监听者，之后的位置由系统送来 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		String name = androidProvider(provider);
		final LocationListener relay = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		removeUpdates(listener);
		relays.put(listener, relay);
		manager.requestLocationUpdates(name, minTime, minDistance, relay);
		final Location last = manager.getLastKnownLocation(name);
		if (last != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (relays.get(listener) == relay) {
						relay.onLocationChanged(last);
					}
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = relays.remove(listener);
		if (relay != null) {
			manager.removeUpdates(relay);
		}
	}

	public void destory() {
		for (LocationListener relay : relays.values()) {
			manager.removeUpdates(relay);
		}
		relays.clear();
	}

	private static String androidProvider(String provider) {
		return "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
	}
}
