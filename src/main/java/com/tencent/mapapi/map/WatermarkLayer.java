/*
 * Shows the given bitmap as an image overlay fixed near the bottom-left corner of the screen.
 */
package com.tencent.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Point;

final class WatermarkLayer extends ImageOverlay {

	public WatermarkLayer(MapManager manager, Bitmap bmp) {
		super(manager, bmp);
	}

	@Override
	protected Point getPosition() {
		int screenh = this.map.mapContext.getScreenHeight();
		int x = 2;

		// With screen height 800 and a 40-pixel bitmap, y = 755, leaving 5 pixels below it.
		int y = screenh - bitmap.getHeight() - 5;
		
		return new Point(x,y);
	}
	
	@Override
	public void recycle()
	{
		if(bitmap != null)
		{
			bitmap= null;
		}
	}
}
