/*
 * Reports a request's state change with a byte array and length value.
 */
package com.raltelio.net;

public interface HttpConnectionStateListener {
	public void httpStateChanged(int sId, int state, byte[] msgData, int dLength);
}
