/* Stand-in for the Tencent street-view SDK's GeoPoint: the same latitude/longitude point as the map SDK's GeoPoint. */
package com.tencent.street.map.basemap;

public class GeoPoint extends com.tencent.mapapi.map.GeoPoint {

	public GeoPoint(int latitudeE6, int longitudeE6) {
		super(latitudeE6, longitudeE6);
	}
}
