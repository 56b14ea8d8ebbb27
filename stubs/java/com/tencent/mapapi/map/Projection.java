/*
 * Stand-in for the Tencent map SDK's Projection: an equirectangular projection around the map's centre,
 * 256 * 2^zoom pixels to 360 degrees.
 */
package com.tencent.mapapi.map;

import android.graphics.Point;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** zoom级别下一个像素的微度数 */
	static double e6PerPixel(int zoom) {
		return 360E6 / (256.0 * (1 << zoom));
	}

	private double e6PerPixel() {
		return e6PerPixel(mapView.getZoomLevel());
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = mapView.getMapCenter();
		out.x = (int) Math.round(mapView.getWidth() / 2 + (in.getLongitudeE6() - c.getLongitudeE6()) / e6PerPixel());
		out.y = (int) Math.round(mapView.getHeight() / 2 - (in.getLatitudeE6() - c.getLatitudeE6()) / e6PerPixel());
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.getMapCenter();
		return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - mapView.getHeight() / 2) * e6PerPixel()),
				(int) Math.round(c.getLongitudeE6() + (x - mapView.getWidth() / 2) * e6PerPixel()));
	}
}
