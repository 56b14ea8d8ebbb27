/*
 * Notified with an HttpHandler and an int state code for it.
 */
package com.raltelio.net;

public interface HttpHandlerStateListener {
	
	public void setHttpResponseState(HttpHandler temp, int state); 
}
