/* Stand-in for the AMap search SDK's Geocoder: reverse geocoding handed on to Android's Geocoder. */
package com.amap.api.search.geocoder;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.List;

public class Geocoder {

	private final android.location.Geocoder geocoder;

	public Geocoder(Context context) {
		geocoder = new android.location.Geocoder(context);
	}

	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		return geocoder.getFromLocation(latitude, longitude, maxResults);
	}
}
