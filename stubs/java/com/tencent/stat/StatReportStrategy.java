/* Stand-in for the Tencent MTA statistics SDK's StatReportStrategy: the report strategies the app names. */
package com.tencent.stat;

public enum StatReportStrategy {
	APP_LAUNCH, INSTANT, ONLY_WIFI, BATCH, DEVELOPER, PERIOD
}
