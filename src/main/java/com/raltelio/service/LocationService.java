/*
 * A started service that obtains one position fix from the AMap "lbs" provider and
 * reverse-geocodes it on a background thread. It writes the coordinates, city and address into
 * Config and announces the outcome through plain-action broadcasts. A main-thread Handler orders
 * the steps: it requests updates with an 8-second timeout. Then either the first fix cancels the
 * timeout and triggers the address lookup, or the timeout stops updates. Every failure path resets
 * Config to placeholder values before broadcasting failure.
 */
package com.raltelio.service;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.search.geocoder.Geocoder;
import com.raltelio.R;
import com.raltelio.data.Config;
import com.raltelio.util.Utils;

import java.util.List;

/**
 * 通过高德"lbs"定位获取经纬度，再反查城市和地址，结果通过广播通知
 */

public class LocationService extends Service {
	
	 private LocationManagerProxy mAMapLocManager;
	
	
	private static final int MSG_GET_LOCATION_INFO = 0;
	private static final int MSG_GET_ADDRESS_INFO = 1;
	private static final int MSG_LOCATION_FAILED = 2;
	private static final int MSG_REQUEST_TIME_OUT = 3;
	
	private Double geoLng;
	private Double geoLat;

	/**
	 * Returning null means clients can only start this service, not bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sendBroadcast(new Intent("LocationServiceStart"));
		handler.sendEmptyMessage(MSG_GET_LOCATION_INFO);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		disableLocation();
		sendBroadcast(new Intent("LocationServiceStop"));
		super.onDestroy();
	}
	
	private void enableLocation() {
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		// If the provider is disabled, no updates are requested and the pending timeout later
		// reports failure.
		if(mAMapLocManager.isProviderEnabled("lbs")) {
			//the unit of the interval is millisecond.
			mAMapLocManager.requestLocationUpdates("lbs", 1000L, 10.0F, aMapLocationListener);
		}
	}
	
	private void disableLocation() {
		// Exceptions are swallowed so this can run more than once, for example after the first fix
		// and again in onDestroy, when the manager is already null.
		try {
			mAMapLocManager.removeUpdates(aMapLocationListener);
		} catch (Exception e) {
		}
		try {
			mAMapLocManager.destory();
		} catch (Exception e) {
		}
		mAMapLocManager = null;
	}
	
	private void resetLocationInfo() {
		// This also clears partial writes, such as coordinates stored before a later geocoding
		// step threw.
		Config.setLotAndLat(this, "");
		Config.setLocationCity(this, this.getString(R.string.location_ex_select_city));
		Config.setLocationCityId(this, -1L);
		Config.setLocationAddress(this, this.getString(R.string.location_failed_and_refresh));
	}
	
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_LOCATION_INFO:
				enableLocation();
				// The first fix cancels this timeout; otherwise, after 8000 ms it stops updates
				// and reports failure.
				sendEmptyMessageDelayed(MSG_REQUEST_TIME_OUT, 8000);
				break;
				
			case MSG_GET_ADDRESS_INFO:
				// The lookup runs on its own thread so the blocking geocoder call stays off the
				// handler's thread.
				new Thread() {
					@Override
					public void run() {
						super.run();
						Geocoder geocoder = new Geocoder(LocationService.this);
						try {
							List<Address> addresses = geocoder.getFromLocation(geoLat, geoLng, 1);
							// Longitude is stored first: lng 116.4 and lat 39.9 give "116.4|39.9".
							Config.setLotAndLat(LocationService.this, String.valueOf(LocationService.this.geoLng) + 
									"|" + String.valueOf(LocationService.this.geoLat));
							// An empty result list makes get(0) throw, which lands in the failure
							// branch below.
							String city = Utils.resolveCityName(LocationService.this, addresses.get(0).getLocality());
							Config.setLocationCity(LocationService.this, city);
							//To get the detail address
							int index=addresses.get(0).getMaxAddressLineIndex();
							String address = addresses.get(0).getAddressLine(index);
							Config.setLocationAddress(LocationService.this, address);
							//To init detail location success
							sendBroadcast(new Intent("LocationServiceSuccess"));
						} catch (Exception e) {
							resetLocationInfo();
							sendBroadcast(new Intent("LocationServiceFailed"));
						}
					}
				}.start();
				break;
				
			case MSG_LOCATION_FAILED:
				resetLocationInfo();
				sendBroadcast(new Intent("LocationServiceFailed"));
				break;
				
			case MSG_REQUEST_TIME_OUT:
				disableLocation();
				resetLocationInfo();
				sendBroadcast(new Intent("LocationServiceFailed"));
				break;
				
			default:
				break;
			}
		}
	};
	
	AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {}
        
        @Override
        public void onProviderEnabled(String s) {}
        
        @Override
        public void onProviderDisabled(String s) {}
        
        @Override
        public void onLocationChanged(Location location) {}
        
        @Override
        public void onLocationChanged(AMapLocation loc) {
        	// Only the first fix is used: the timeout is dropped and updates are stopped before it
        	// is handled.
        	handler.removeMessages(MSG_REQUEST_TIME_OUT);
        	disableLocation();
			if (loc != null) {
				geoLng = loc.getLongitude();
				geoLat = loc.getLatitude();
				handler.sendEmptyMessage(MSG_GET_ADDRESS_INFO);
			} else {
				handler.sendEmptyMessage(MSG_LOCATION_FAILED);
			}
        }
    };

}
