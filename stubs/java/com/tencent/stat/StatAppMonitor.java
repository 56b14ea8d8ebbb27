/* Stand-in for the Tencent MTA statistics SDK's StatAppMonitor: one request's timing record, which StatService does not send. */
package com.tencent.stat;

public class StatAppMonitor {

	public StatAppMonitor(String interfaceName) {
	}

	public void setMillisecondsConsume(long millis) {
	}

	public void setReturnCode(int code) {
	}

	public void setResultType(int type) {
	}
}
