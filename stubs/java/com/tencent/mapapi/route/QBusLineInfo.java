/* Stand-in for the Tencent map SDK's QBusLineInfo: a bus line search result (the app asks for none). */
package com.tencent.mapapi.route;

public class QBusLineInfo {
}
