package com.raltelio.imgloader;

import java.io.File;

/**
 * 图片的磁盘缓存
 */
public interface DiscCacheAware {

	/** 图片地址对应的缓存文件（不一定存在） */
	File get(String uri);
}
