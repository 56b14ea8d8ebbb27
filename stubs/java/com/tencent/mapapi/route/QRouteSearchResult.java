/* Stand-in for the Tencent map SDK's QRouteSearchResult: a route search result (the app asks for none). */
package com.tencent.mapapi.route;

public class QRouteSearchResult {
}
