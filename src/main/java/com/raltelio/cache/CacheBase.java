package com.raltelio.cache;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 缓存基类：内存中按最近使用保留maxSize条，磁盘缓存放在cacheRoot下，
 * 设置目录时按DiskCachePolicy清理过期的文件
 * 
 * 状态：1 在内存中，3 不在内存中（子类可用2表示只在磁盘上）
 */
public class CacheBase<K, V> {

	/** 磁盘缓存文件的淘汰策略 */
	public interface DiskCachePolicy {
		/** 返回true时删除该文件 */
		boolean eject(File f);
	}

	private final DiskCachePolicy policy;
	private final Map<K, V> memory;
	private File cacheRoot;

	public CacheBase(File cacheRoot, DiskCachePolicy policy, final int maxSize) {
		this.policy = policy;
		this.memory = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxSize;
			}
		};
		setCacheRoot(cacheRoot);
	}

	public synchronized V get(K key) {
		return memory.get(key);
	}

	public synchronized void put(K key, V value) {
		memory.put(key, value);
	}

	public synchronized int getStatus(K key) {
		return memory.containsKey(key) ? 1 : 3;
	}

	/** 清空内存和磁盘上的缓存 */
	public synchronized void removeAll() {
		memory.clear();
		File[] files = cacheRoot == null ? null : cacheRoot.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	public synchronized File getCacheRoot() {
		return cacheRoot;
	}

	public synchronized void setCacheRoot(File root) {
		boolean changed = root != null && !root.equals(cacheRoot);
		cacheRoot = root;
		File[] files = changed && policy != null ? root.listFiles() : null;
		if (files != null) {
			for (File f : files) {
				if (policy.eject(f)) {
					f.delete();
				}
			}
		}
	}
}
