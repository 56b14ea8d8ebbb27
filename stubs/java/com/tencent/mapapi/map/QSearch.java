/*
 * Stand-in for the Tencent map SDK's QSearch: reverse geocoding handed on to Android's Geocoder; the answer
 * reaches the listener afterwards on the main thread (result 0 with the place, or -1 with none).
 */
package com.tencent.mapapi.map;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mapapi.poi.QGeocoderInfo;
import com.tencent.mapapi.poi.QPlaceMark;
import com.tencent.mapapi.poi.QPoiResult;
import com.tencent.mapapi.route.QBusLineInfo;
import com.tencent.mapapi.route.QRouteSearchResult;

import java.io.IOException;
import java.util.List;

public class QSearch {

	public interface QSearchListener {
		void onGetReverseGeocoder(int result, QPlaceMark placeMark);

		void onGetSmartTrips(int result, List<String> poiIdList);

		void onGetRouteSearchResult(int result, QRouteSearchResult routeResult);

		void onGetPoiSearch(int result, QPoiResult poiResult);

		void onGetGeocoder(int result, QGeocoderInfo geocoderInfo);

		void onGetBusLineSearch(int result, QBusLineInfo busLineInfo);
	}

	private final MapView mapView;
	private final QSearchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public QSearch(MapView mapView, QSearchListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void reverseGeocode(GeoPoint point) {
		QPlaceMark mark = null;
		try {
			List<Address> addresses = new Geocoder(mapView.getContext()).getFromLocation(
					point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				int line = address.getMaxAddressLineIndex();
				mark = new QPlaceMark();
				mark.name = line >= 0 ? address.getAddressLine(line) : address.getFeatureName();
			}
		} catch (IOException e) {
		}
		final QPlaceMark placeMark = mark;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetReverseGeocoder(placeMark != null ? 0 : -1, placeMark);
			}
		});
	}

	/** 取消还没送出的回答 */
	public void clear() {
		handler.removeCallbacksAndMessages(null);
	}
}
