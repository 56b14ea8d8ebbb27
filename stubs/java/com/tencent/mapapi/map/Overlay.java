/* Stand-in for the Tencent map SDK's Overlay: a layer that a MapView draws and offers taps to. */
package com.tencent.mapapi.map;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	public boolean onLongPress(GeoPoint point, MotionEvent event, MapView mapView) {
		return false;
	}
}
