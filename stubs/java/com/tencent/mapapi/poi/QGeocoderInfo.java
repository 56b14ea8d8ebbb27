/* Stand-in for the Tencent map SDK's QGeocoderInfo: a geocoding result (the app asks for none). */
package com.tencent.mapapi.poi;

public class QGeocoderInfo {
}
