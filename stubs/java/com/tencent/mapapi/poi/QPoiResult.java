/* Stand-in for the Tencent map SDK's QPoiResult: a POI search result (the app asks for none). */
package com.tencent.mapapi.poi;

public class QPoiResult {
}
