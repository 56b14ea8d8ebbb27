/*
 * Factory with one method that yields a new HttpConnection object.
 */
package com.raltelio.net;

/**
 * 网络层的入口，用于返回一个请求
 */
public interface HttpSys {
	public HttpConnection createHttpConnection();
}
