/*
 * Receives a response's raw bytes and, separately, its Apache HttpResponse headers.
 */
package com.raltelio.net;

import org.apache.http.HttpResponse;

public interface HttpResponseDataListener {

	public abstract void setHttpResponseByte(byte[] data);
	public abstract void setHttpResponseHeader(HttpResponse response);
}
