package com.raltelio.util;

import android.content.Context;

import com.raltelio.net.HttpHandler;

/**
 * 使用统一任务标签的HttpHandler
 */
public class DataHttpHandler extends HttpHandler {

    private final static String TASK_TAG = "RalteLioTask";

    /**
     * Instantiates a new data http handler.
     * 
     * @param context the context
     */
    public DataHttpHandler(final Context context) {
        super(TASK_TAG, context);
    }

    /**
     * Instantiates a new data http handler.
     * 
     * @param context the context
     * @param id the request type
     * @param method the request method
     */
    public DataHttpHandler(final Context context, final int id, final int method) {
        super(TASK_TAG, context, id, method);
    }

    /**
     * Instantiates a new data http handler.
     * 
     * @param context the context
     * @param id the request type
     * @param method the request method
     * @param writeCache whether to write cache
     */
    public DataHttpHandler(final Context context, final int id, final int method,
        final boolean writeCache) {
        super(TASK_TAG, context, id, method, writeCache, false);
    }

    /**
     * Instantiates a new data http handler.
     * 
     * @param context the context
     * @param id the request type
     * @param method the request method
     * @param writeCache whether to write cache
     * @param useCache whether to use cache
     */
    public DataHttpHandler(final Context context, final int id, final int method,
        final boolean writeCache, final boolean useCache) {
        super(TASK_TAG, context, id, method, writeCache, useCache);
    }

    /**
     * Instantiates a new data http handler.
     * 
     * @param context the context
     * @param id the request type
     * @param method the request method
     * @param writeCache whether to write cache
     * @param useCache whether to use cache
     * @param cacheStyle the cache style
     */
    public DataHttpHandler(final Context context, final int id, final int method,
        final boolean writeCache, final boolean useCache, final short cacheStyle) {
        super(TASK_TAG, context, id, method, writeCache, useCache, cacheStyle);
    }

    /**
     * Instantiates a new data http handler.
     * 
     * @param context the context
     * @param id the request type
     * @param method the request method
     * @param writeCache whether to write cache
     * @param useCache whether to use cache
     * @param useGzip whether to use gzip
     */
    public DataHttpHandler(final Context context, final int id, final int method,
        final boolean writeCache, final boolean useCache, final boolean useGzip) {
        super(TASK_TAG, context, id, method, writeCache, useCache, useGzip);
    }

    /**
     * Instantiates a new data http handler.
     * 
     * @param context the context
     * @param id the request type
     * @param method the request method
     * @param writeCache whether to write cache
     * @param useCache whether to use cache
     * @param cacheStyle the cache style
     * @param useGzip whether to use gzip
     */
    public DataHttpHandler(final Context context, final int id, final int method,
        final boolean writeCache, final boolean useCache, final short cacheStyle,
        final boolean useGzip) {
        super(TASK_TAG, context, id, method, writeCache, useCache, cacheStyle,
            useGzip);
    }

}
