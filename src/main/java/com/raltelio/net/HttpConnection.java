/*
 * Declares a configurable HTTP request object: callers choose the URL, method, request type, gzip
 * use, post data, cache behaviour and several listeners, then call execute, and can stop it with
 * cancel. The int and short constants supply the codes for these settings and for connection
 * states.
 */
package com.raltelio.net;

public interface HttpConnection {
	//缓存时间
	public static short NET_CACHE_SYTLE_DEFUALT = 0;
	public static short NET_CACHE_SYTLE_TODAY = 1;
	public static short NET_CACHE_SYTLE_ANHOUR = 2;
	public static int NET_HTTP_GETBYTES = 0;
	public static int NET_HTTP_GETINPUTSTREAM = 1;
	public static int NET_HTTP_SENDDATA = 2;
	public static int NET_HTTP_GETSTRING = 3;
	public static int NET_HTTP_GETBYTESBYGET = 4;
	public static int NET_HTTP_ALIPAY = 5;
	public static int NET_HTTPS_GETSTRING = 6;
	/**
	 * These method codes reuse numbers from the request-type group above, so 1 means GET here but
	 * GETINPUTSTREAM there.
	 */
	public static int NET_HTTP_GET = 1;
	public static int NET_HTTP_POST = 0;
	//连接失败
	public static int Net_Http_ConnectFailed = 0;
	//连接成功
	public static int Net_Http_ConnectSucc = 1;
	//发送请求失败
	public static int Net_Http_SendRequestFailed = 2;
	//读成功
	public static int Net_Http_Read = 3;
	//读完成
	public static int Net_Http_ReadFinish = 4;
	//读失败
	public static int Net_Http_ReadFail = 5;
	public void setRequestType(int type);
	public void setUseGzip(boolean isUse);
	public void setHttpListener(HttpConnectionListener listener);
	public void setRequestUrl(String mRequestUrl);
	public void setRequestMethod(int postDataType);
	public void setHttpHandlerListener(HttpHandlerStateListener l);
	public void setStateId(int stateId);
	public void setPostData(byte[] postData);
	public void setCacheStyle(short style);
	public void setWriteCache(boolean b);
	public void setStateChangeListener(HttpStateListener httpStateChangeListener);
	public void execute();
	public boolean cancel(boolean isStopStart);
}
