/*
 * Fans each analytics call out to two wrappers, Analytic_Tencent first and then Analytic_UMeng, so
 * callers report pages, errors and events once and both back ends receive them. Every method is
 * static and holds no state. A null Context turns the lifecycle and event calls into no-ops, while
 * setDebugMode needs no Context. onResume and onPause are meant to be paired in each Activity, and
 * onEventBegin should be followed by onEventEnd with the same id and label.
 */
package com.raltelio.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Properties;

/**
 * 第三方统计工具类
 * 
 */
public class AnalyticUtil {

    /**
     * 是否显示debug信息
     * 
     * @param isDeBug
     */
    public static void setDebugMode(boolean isDeBug) {
        Analytic_Tencent.setDebugEnable(isDeBug);
        Analytic_UMeng.setDebugMode(isDeBug);
    }

    /**
     * 是否捕获app的异常信息
     * 
     * @param isAuto
     */
    public static void onError(Context context, boolean isAuto) {
        Analytic_Tencent.setAutoExceptionCaught(isAuto);
        // The StatConfig flag above is set for either value of isAuto, but Analytic_UMeng.onError
        // runs only when isAuto is true and context is non-null, so passing false never calls into
        // Analytic_UMeng.
        if (context != null && isAuto) {
            Analytic_UMeng.onError(context);
        }
    }

    /**
     * 每个Activity调用，记录页面访问
     * 
     * @param context
     */
    public static void onResume(Context context) {
        if (context != null) {
            Analytic_Tencent.onResume(context);
            Analytic_UMeng.onResume(context);

        }
    }

    /**
     * 每个Activity调用，记录页面访问
     * 
     * @param context
     */
    public static void onPause(Context context) {
        if (context != null) {
            Analytic_Tencent.onPause(context);
            Analytic_UMeng.onPause(context);
        }
    }

    /**
     * 日志统计事件
     * 
     * @param id 主事件ID
     * @param label 子事件ID
     */
    public static void onEvent(Context context, String id, String label) {
        if (context != null) {
            Analytic_Tencent.trackCustomEvent(context, id, label);
            Analytic_UMeng.onEvent(context, id, label);
        }
    }

    /**
     * 日志统计事件
     * 
     * @param event 事件ID
     * @param keyArr 参数Key数组 如: {"Sex", "Age"}
     * @param valueArr 参数的值 如: {女, 18}
     */
    public static void onEvents(Context context, String event, String[] keyArr, String[] valueArr) {
        // Both arrays must be non-null because their lengths are read; empty or mismatched arrays
        // make the whole call a no-op, e.g. two keys with one value sends nothing to either back
        // end.
        if (context != null && keyArr.length > 0 && valueArr.length > 0
            && keyArr.length == valueArr.length) {
            Properties prop = new Properties();
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            for (int i = 0; i < keyArr.length; i++) {
                // A null or empty value drops that pair from both maps, so keys {"Sex","Age"} with
                // values {"F",""} send only Sex, and the Properties and HashMap always hold the
                // same entries.
                if (valueArr[i] == null || "".equalsIgnoreCase(valueArr[i])) {
                    // 跳过空值
                } else {
                    prop.put(keyArr[i], valueArr[i]);
                    paramsMap.put(keyArr[i], valueArr[i]);
                }
            }
            Analytic_Tencent.trackCustomKVEvent(context, event, prop);
            Analytic_UMeng.onEvent(context, event, paramsMap);
        }
    }

    /**
     * 日志统计事件，开始方法
     * 
     * @param id 主事件ID
     * @param label 子事件ID
     */

    public static void onEventBegin(Context context, String id, String label) {
        if (context != null) {
            Analytic_Tencent.trackCustomBeginEvent(context, id, label);
            Analytic_UMeng.onEventBegin(context, id, label);
        }
    }

    /**
     * 日志统计事件，结束方法
     * 
     * @param id 主事件ID
     * @param label 子事件ID
     */
    public static void onEventEnd(Context context, String id, String label) {
        if (context != null) {
            Analytic_Tencent.trackCustomEndEvent(context, id, label);
            Analytic_UMeng.onEventEnd(context, id, label);
        }
    }
}
