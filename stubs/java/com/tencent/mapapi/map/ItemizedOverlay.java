/*
 * Stand-in for the Tencent map SDK's ItemizedOverlay: draws each item's marker at its point and hands a tap
 * on a marker to onTap(index).
 */
package com.tencent.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	/** 没有大小的标记（占位图）可点的范围，像素 */
	private static final int TOUCH_SIZE = 40;

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** 标记的底边中点对准坐标点 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = Math.max(marker.getIntrinsicWidth(), 0);
		int h = Math.max(marker.getIntrinsicHeight(), 0);
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			Item item = createItem(i);
			if (item.getMarker() == null) {
				item.setMarker(defaultMarker);
			}
			items.add(item);
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	public void setFocus(Item item) {
		focus = item;
	}

	/** 替身不画阴影 */
	public void setShadowEnable(boolean enable) {
	}

	public int getLatSpanE6() {
		return span(true);
	}

	public int getLonSpanE6() {
		return span(false);
	}

	private int span(boolean latitude) {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (Item item : items) {
			int v = latitude ? item.getPoint().getLatitudeE6() : item.getPoint().getLongitudeE6();
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		return items.isEmpty() ? 0 : max - min;
	}

	/** 第0项画在最上面，选中的项再画一次盖住其他项 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		for (int i = items.size() - 1; i >= 0; i--) {
			drawItem(canvas, mapView, items.get(i));
		}
		if (focus != null) {
			drawItem(canvas, mapView, focus);
		}
	}

	private void drawItem(Canvas canvas, MapView mapView, Item item) {
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		canvas.save();
		canvas.translate(p.x, p.y);
		item.getMarker().draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(point, null);
		for (int i = 0; i < items.size(); i++) {
			Rect r = new Rect(items.get(i).getMarker().getBounds());
			if (r.isEmpty()) {
				r.set(-TOUCH_SIZE / 2, -TOUCH_SIZE, TOUCH_SIZE / 2, 0);
			}
			Point p = projection.toPixels(items.get(i).getPoint(), null);
			r.offset(p.x, p.y);
			if (r.contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
