/*
 * Same callback shape as HttpConnectionStateListener: id, state, bytes, length.
 */
package com.raltelio.net;

/**
 * 网络请求状态变化的监听接口
 */
public interface HttpStateListener {

	public void httpStateChanged(int sId,int state,byte[] msgData,int dLength);

}
