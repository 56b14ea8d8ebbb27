/*
 * Two-level cache for HTTP data: values sit in the CacheBase memory layer and are also written
 * with Java serialization to files under a cache root, each named by the MD5 hex of its key.
 * saveData writes to memory and then to disk. loadData tries memory first, falls back to the file
 * and puts what it reads back into memory. getStatus reports 2 instead of a memory miss when the
 * file exists. All I/O and digest errors are swallowed, so failures show up only as null data or
 * an unchanged status.
 */
package com.raltelio.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;

/**
 * 用于存储HTTP数据
 * 
 * 用单例模式
 */
public class HttpDataCache extends CacheBase<String, Object> {
    private static final String TAG = HttpDataCache.class.getSimpleName();

    private static int MAX_CACHE_SIZE = 30;

    private static final int ONE_WEEK_IN_MILLIS = 24 * 60 * 60 * 1000;// 缓存有效期,毫秒为单位,现在为24小时

    private static CacheBase.DiskCachePolicy policy = new CacheBase.DiskCachePolicy() {

        // Ejects a file once it is more than 86,400,000 ms old by last-modified time: a file
        // modified 86,400,001 ms ago is ejected, and one modified exactly 86,400,000 ms ago is
        // kept.
        public boolean eject(File f) {

            return (System.currentTimeMillis() - f.lastModified()) > ONE_WEEK_IN_MILLIS;

        }
    };

    private static HttpDataCache instance;

    private HttpDataCache(File cacheRoot, DiskCachePolicy policy, int maxSize) {
        super(cacheRoot, policy, maxSize);
    }

    /**
     * 获取当前实例
     * 
     * @param cacheDir
     *            缓存文件的根路径
     */
    public static HttpDataCache getInstance(File cacheDir) {
        // A later call with another directory re-points the single instance instead of creating a
        // new one, so the policy and MAX_CACHE_SIZE stay as first set.
        if (instance != null) {
            instance.setCacheRoot(cacheDir);
        } else {
            instance = new HttpDataCache(cacheDir, policy, MAX_CACHE_SIZE);
        }

        return instance;
    }

    /**
     * 清空缓存并释放实例
     */
    public static void destory() {
        if (instance != null) {
            instance.removeAll();
            instance = null;
        }
    }

    /**
     * md5摘要算法.
     * 
     * @throws Exception
     */
    protected static synchronized String md5(String val) throws Exception {
        MessageDigest digester = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so a key with non-ASCII characters can
        // produce different file names under different default charsets.
        digester.update(val.getBytes());
        byte[] digest = digester.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Each byte is converted to hex without zero padding, so 0x0a adds "a" rather than
            // "0a", and names can be shorter than 32 characters.
            sb.append(Integer.toHexString(0xff & digest[i]));
        }

        return sb.toString();
    }

    /**
     * 构造本地文件路径.
     */
    public static File buildCachedPath(File cacheRoot, String key) throws Exception {
        return new File(cacheRoot, md5(key));
    }

    /**
     * 获取数据缓存状态<br>
     * 如果不在内存中(状态3), 但本地缓存文件存在, 返回状态2<br>
     */
    @Override
    public int getStatus(String key) {
        int status = super.getStatus(key);
        if (status == 3 && getCacheRoot() != null) {
            try {
                File f = buildCachedPath(key);
                if (f.exists()) {
                    status = 2;
                }
            } catch (Throwable e) {

            }
        }

        return status;
    }

    public File buildCachedPath(String key) throws Exception {
        return getCacheRoot() == null ? null : buildCachedPath(getCacheRoot(), key);

    }

    /**
     * 读取数据, 内存中没有时从本地文件读取
     * 
     * @param key
     *            缓存键
     * @return 缓存的数据, 不存在时为null
     */

    public Object loadData(String key) {
        Object data = get(key);
        if (data == null && getCacheRoot() != null) {
            try {
                File f = buildCachedPath(key);
                if (f.exists()) {
                    data = loadDataFromFile(f);
                    if (data != null) {
                        // Promotes the file's data into memory so the next get is answered without
                        // disk I/O; this method does not check the file's age.
                        put(key, data);

                    }
                }

            } catch (Throwable e) {

            }
        }
        return data;
    }

    /**
     * 保存数据到内存和本地
     * 
     * @param key
     *            缓存键
     * @param data
     *            数据
     */

    public void saveData(String key, Object data) {
        if (data != null) {
            // Memory is updated before the disk write, so a failed write still leaves the value
            // readable from memory.
            put(key, data);
            if (getCacheRoot() != null) {
                try {
                    File f = buildCachedPath(key);
                    saveDataToFile(data, f);
                } catch (Throwable e) {

                }
            }
        }
    }

    private void saveDataToFile(Object data, File f) {
        if (getCacheRoot() != null && data != null) {
            ObjectOutputStream oos = null;
            try {
                // FileOutputStream truncates any existing file, so a failed writeObject, for
                // example on a value that is not serializable, can leave a partial file that
                // loadDataFromFile later reads as null.
                oos = new ObjectOutputStream(new FileOutputStream(f));
                oos.writeObject(data);
            } catch (Exception e) {

            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    private Object loadDataFromFile(File f) {
        Object obj = null;
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(f));
            // Any failure, including a changed serialVersionUID or a missing class, yields null.
            obj = ois.readObject();
        } catch (Exception e) {

        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e) {
                }
            }
        }

        return obj;
    }
}
