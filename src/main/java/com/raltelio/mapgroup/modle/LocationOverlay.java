package com.raltelio.mapgroup.modle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.tencent.mapapi.map.GeoPoint;
import com.tencent.mapapi.map.MapView;
import com.tencent.mapapi.map.Overlay;

/**
 * 我的位置图层：在定位点画出精度范围的圆和位置标记
 */
public class LocationOverlay extends Overlay {

	/** 纬度一度的米数 */
	private static final double METERS_PER_DEGREE = 111320;

	private Bitmap marker;
	private GeoPoint geoPoint;
	private int accuracy;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LocationOverlay(Bitmap marker) {
		this.marker = marker;
	}

	public void setGeoCoords(GeoPoint point) {
		geoPoint = point;
	}

	public void setGeoCoords(double lon, double lat) {
		setGeoCoords(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)));
	}

	/**
	 * @param accuracy 精度，米
	 */
	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || geoPoint == null) {
			return;
		}
		Point p = mapView.getProjection().toPixels(geoPoint, null);
		// 精度范围：向北偏移 accuracy 米的点到定位点的像素距离
		GeoPoint edge = new GeoPoint(geoPoint.getLatitudeE6() + (int) (accuracy / METERS_PER_DEGREE * 1E6), geoPoint.getLongitudeE6());
		int radius = p.y - mapView.getProjection().toPixels(edge, null).y;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x303C8CE6);
		canvas.drawCircle(p.x, p.y, radius, paint);
		canvas.drawBitmap(marker, p.x - marker.getWidth() / 2, p.y - marker.getHeight() / 2, null);
	}
}
