/* Stand-in for the AMap location SDK's AMapLocation: a fix, made from the Android Location that the device's LocationManager gave. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
