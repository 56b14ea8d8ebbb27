/*
 * Stand-in for the Tencent street-view SDK's panorama view: a plain View (no panorama images) that shows the
 * point it looks from.
 */
package com.tencent.street;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.tencent.street.map.basemap.GeoPoint;

public class StreetView extends android.view.View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GeoPoint point;

	public StreetView(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
	}

	public void setPosition(GeoPoint point) {
		this.point = point;
		setContentDescription(point.getLatitudeE6() / 1E6 + "," + point.getLongitudeE6() / 1E6);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFF5A6E82);
		if (point != null) {
			canvas.drawText(String.valueOf(getContentDescription()), getWidth() / 2, getHeight() / 2, paint);
		}
	}
}
