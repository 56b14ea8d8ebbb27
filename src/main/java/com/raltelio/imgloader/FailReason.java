package com.raltelio.imgloader;

/**
 * 图片加载失败的原因
 */
public enum FailReason {
	IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY, UNKNOWN
}
