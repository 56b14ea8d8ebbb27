/* Stand-in for the Tencent map SDK's LocationListener: an Android LocationListener. */
package com.tencent.mapapi.map;

public interface LocationListener extends android.location.LocationListener {
}
