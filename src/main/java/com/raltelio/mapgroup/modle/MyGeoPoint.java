package com.raltelio.mapgroup.modle;

import com.tencent.street.map.basemap.GeoPoint;

public class MyGeoPoint extends GeoPoint{
	private int lat;
	private int lon;

	public MyGeoPoint(int latitudeE6, int longitudeE6) {
		super(latitudeE6, longitudeE6);
		lat = latitudeE6;
		lon = longitudeE6;
	}
	
	public int getLatitudeE6() {
		return lat;
	}
	
	public int getLongitudeE6() {
		return lon;
	}
}
