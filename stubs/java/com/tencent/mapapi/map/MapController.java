/* Stand-in for the Tencent map SDK's MapController: moves and zooms the MapView at once; "animateTo" runs its callback afterwards. */
package com.tencent.mapapi.map;

import android.os.Handler;
import android.os.Looper;

public class MapController {

	private final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void setZoom(int zoom) {
		mapView.setZoom(zoom);
	}

	public void animateTo(GeoPoint point) {
		animateTo(point, null);
	}

	public void animateTo(GeoPoint point, Runnable after) {
		mapView.setCenter(point);
		if (after != null) {
			handler.post(after);
		}
	}

	/** 取能在地图里放下这块范围的最大级别 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
			return;
		}
		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM && (lonSpanE6 / Projection.e6PerPixel(zoom) > mapView.getWidth()
				|| latSpanE6 / Projection.e6PerPixel(zoom) > mapView.getHeight())) {
			zoom--;
		}
		mapView.setZoom(zoom);
	}
}
