/*
 * Stand-in for the Tencent map SDK's LocationManager. The map screens (Activity_MapGroup,
 * Activity_SearchResult_Map) never get one: they only stop it when they hold one, so it has just those calls,
 * and holds no position source.
 */
package com.tencent.mapapi.map;

public class LocationManager {

	public void removeUpdates(LocationListener listener) {
	}

	public void disableProvider() {
	}

	public void clear() {
	}

	public void release() {
	}
}
