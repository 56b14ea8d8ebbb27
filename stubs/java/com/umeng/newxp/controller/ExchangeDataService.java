/* Stand-in for the Umeng app-recommendation (newxp) SDK's ExchangeDataService: the request settings; there is no ad server. */
package com.umeng.newxp.controller;

public class ExchangeDataService {

	public int autofill = 1;

	public void setKeywords(String keywords) {
	}

	public void setFilterInstalledApp(boolean filter) {
	}
}
