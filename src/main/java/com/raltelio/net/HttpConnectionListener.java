/*
 * Receives the HttpHandler step that finished and its untyped result object.
 */
package com.raltelio.net;

/**
 * 和网络层通讯的一个接口，网络层会向上层发数据
 */
public interface HttpConnectionListener {

	public void downloadEnd(HttpHandler downloadStep, Object data);


}
