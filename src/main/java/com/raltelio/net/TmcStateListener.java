/*
 * Callback reporting that an operation became ready, with an operation code and a success or
 * failure code; both code groups start at zero.
 */
package com.raltelio.net;

public interface TmcStateListener {
	
	public static final int TMC_OPERATION_SEARCH_READY = 0;
	public static final int TMC_OPERATION_CITY_READY = 1;
	public static final int TMC_OPERATION_OPEN_READY = 2;
	
	public static final int TMC_RESPONE_STATE_SUCCESSED = 0;
	public static final int TMC_RESPONE_STATE_FAILED = 1;
	
	public void onStateChanged(int operationType, int responseState);

}
