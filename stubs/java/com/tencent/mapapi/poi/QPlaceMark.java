/* Stand-in for the Tencent map SDK's QPlaceMark: a reverse-geocoded place. */
package com.tencent.mapapi.poi;

public class QPlaceMark {

	public String name;
}
