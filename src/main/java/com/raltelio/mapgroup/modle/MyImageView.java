package com.raltelio.mapgroup.modle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	private int angle = 35;
	private int textSize = 12;
	private String text = "300m";
	private int color = Color.WHITE;
	
	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyImageView(Context context) {
		super(context);
	} 
	
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint paintText = new Paint();
		paintText.setColor(color);
		paintText.setTextSize(textSize);
		float textLength = paintText.measureText(text);
		FontMetrics fm = paintText.getFontMetrics();    
		float lineHeight = (float) Math.ceil(fm.descent - fm.ascent);
		
		int centreX = (getRight() - getLeft()) / 2;
		int centreY = (getBottom() - getTop()) / 2;
		float textLeft = (((getWidth() - textLength) / 2) + textLength / 4);
		float textBottom = ((getHeight() + lineHeight) / 2) - lineHeight + 2;

		canvas.rotate(angle, centreX, centreY);	
		canvas.drawText(text, textLeft, textBottom, paintText);
		canvas.rotate(-angle, centreX, centreY);
	}
	
	public void setTextSize(int size) {
		textSize = size;
		invalidate();
	}
	
	public void setText(String text) {
		this.text = text;
		invalidate();
	}
}
