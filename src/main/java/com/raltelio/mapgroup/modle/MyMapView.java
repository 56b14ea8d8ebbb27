package com.raltelio.mapgroup.modle;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.mapapi.map.MapView;

public class MyMapView extends  MapView{
	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyMapView(Context context, String apiKey) {
		super(context, apiKey);
	}
	
    @Override
    public void computeScroll() {
        //do not do anything
    }
}
