/*
 * Thin static wrappers over the StatConfig and StatService classes of the com.tencent.stat
 * library, keeping no state of their own. The StatReportStrategy constants are re-exposed so
 * callers can pick a send strategy for setStatSendStrategy without importing the library type.
 * Configuration methods forward straight to StatConfig's global settings with no null guard, while
 * each StatService call is skipped silently when the Context is null. Event tracking here is
 * driven by AnalyticUtil, which passes its id and label through unchanged as event_id and args.
 */
package com.raltelio.util;

import android.content.Context;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

import java.util.Properties;

/**
 * 腾讯统计，工具类
 * 
 */
public class Analytic_Tencent {

    /**
     * 在启动时发送
     */
    public static final StatReportStrategy APP_LAUNCH = StatReportStrategy.APP_LAUNCH;

    /**
     * 在满足发送条件时，立即发送
     */
    public static final StatReportStrategy INSTANT = StatReportStrategy.INSTANT;

    /**
     * 仅wifi下启动时发送
     */
    public static final StatReportStrategy ONLY_WIFI = StatReportStrategy.ONLY_WIFI;

    /**
     * 批量发送
     */
    public static final StatReportStrategy BATCH = StatReportStrategy.BATCH;

    /**
     * 开发者模式，报告由调用代码直接控制
     */
    public static final StatReportStrategy DEVELOPER = StatReportStrategy.DEVELOPER;

    /**
     * 按照一定的时间间隔定时发送
     */
    public static final StatReportStrategy PERIOD = StatReportStrategy.PERIOD;

    /**
     * 设置appKey
     * @param appKey
     */
    public static void setAppKey(Context context, String appKey) {
        // Unlike the StatService wrappers below, context is forwarded here without a null check.
        StatConfig.setAppKey(context, appKey);
    }

    /**
     * 设置安装渠道
     * @param install_channel
     */
    public static void setInstallChannel(String install_channel) {
        StatConfig.setInstallChannel(install_channel);
    }

    /**
     * 是否启用统计服务
     * @param isEnable
     */
    public static void setEnableStatService(boolean isEnable) {
        StatConfig.setEnableStatService(isEnable);
    }

    /**
     * 设置自定义策略
     * @param statReportStrategy
     */
    public static void setStatSendStrategy(StatReportStrategy statReportStrategy) {
        // Takes one of the constants above, e.g. PERIOD, whose interval is set separately through
        // setSendPeriodMinutes.
        StatConfig.setStatSendStrategy(statReportStrategy);
    }

    /**
     * 设置智能上报模式
     * @param isEnable
     */
    public static void setEnableSmartReporting(Boolean isEnable) {
        StatConfig.setEnableSmartReporting(isEnable);
    }

    /**
     * 是否自动捕获app的异常信息
     * @param isAutoExceptionCaught
     */
    public static void setAutoExceptionCaught(boolean isAutoExceptionCaught) {
        // AnalyticUtil.onError sets this flag for both true and false.
        StatConfig.setAutoExceptionCaught(isAutoExceptionCaught);
    }

    /**
     * 调试信息是否打印
     * @param isDeBug
     */
    public static void setDebugEnable(boolean isDeBug) {
        // Called from AnalyticUtil.setDebugMode alongside the Analytic_UMeng debug switch.
        StatConfig.setDebugEnable(isDeBug);
    }

    /**
     * 设置本地缓存的最大事件条数
     * @param count
     */
    public static void setMaxStoreEventCount(int count) {
        StatConfig.setMaxStoreEventCount(count);
    }

    /**
     * 设置发送失败时的最大重试次数
     * @param reuqestRepeat
     */
    public static void setMaxSendRetryCount(int reuqestRepeat) {
        StatConfig.setMaxSendRetryCount(reuqestRepeat);
    }

    /**
     * 设置最大并行计时事件个数
     * @param max
     */
    public static void setMaxParallelTimmingEvents(int max) {
        StatConfig.setMaxParallelTimmingEvents(max);
    }

    /**
     * 设置批量上报的最大条数
     * @param maxFounds
     */
    public static void setMaxBatchReportCount(int maxFounds) {
        StatConfig.setMaxBatchReportCount(maxFounds);
    }

    /**
     * 每隔minutes分钟发送消息
     * @param minutes
     */
    public static void setSendPeriodMinutes(int minutes) {
        StatConfig.setSendPeriodMinutes(minutes);
    }

    /**
     * 设置session过期时间
     * @param timeOut
     */
    public static void setSessionTimoutMillis(int timeOut) {
        // The value is in milliseconds as an int, e.g. 30 minutes is 30 * 60 * 1000 = 1800000.
        StatConfig.setSessionTimoutMillis(timeOut);
    }

    /**
     * 获取自定义属性，不存在时返回默认值
     * @param type 属性key
     * @param params 默认值
     */
    public static String getCustomProperty(String type, String params) {
        return StatConfig.getCustomProperty(type, params);
    }

    /**
     * 记录页面访问
     * @param context
     */
    public static void onResume(Context context) {
        // The null guard makes a missing Context a silent no-op instead of reaching StatService;
        // AnalyticUtil already checks too, so this matters only for direct callers.
        if (context != null) {
            StatService.onResume(context);
        }
    }

    /**
     * 记录页面访问
     * @param context
     */
    public static void onPause(Context context) {
        if (context != null) {
            // Paired with onResume from the same Activity through AnalyticUtil.onPause.
            StatService.onPause(context);
        }
    }

    /**
     * 开始新session
     * @param context
     */
    public static void startNewSession(Context context) {
        if (context != null) {
            StatService.startNewSession(context);
        }
    }

    /**
     * 上报错误信息
     * @param context
     * @param error
     */
    public static void reportError(Context context, String error) {
        if (context != null) {
            // Sends a plain error string, whereas reportException below passes the Throwable
            // itself.
            StatService.reportError(context, error);
        }
    }

    /**
     * exception 分级上报
     * @param context
     * @param exception
     */
    public static void reportException(Context context, Throwable exception) {
        if (context != null) {
            StatService.reportException(context, exception);
        }
    }

    /**
     * 日志统计事件
     * @param event_id 事件ID
     * @param args 参数，String类型参数
     */
    public static void trackCustomEvent(Context context, String event_id, String args) {
        if (context != null) {
            // Single-label form; the key-value form is trackCustomKVEvent below.
            StatService.trackCustomEvent(context, event_id, args);
        }
    }

    /**
     * 日志统计事件
     * @param event_id 事件ID
     * @param args 参数，Properties类型参数
     */
    public static void trackCustomKVEvent(Context context, String event_id, Properties args) {
        if (context != null) {
            // args is the Properties built by AnalyticUtil.onEvents, which already leaves out null
            // and empty values.
            StatService.trackCustomKVEvent(context, event_id, args);
        }
    }

    /**
     * 日志统计事件，开始方法
     * @param event_id 事件ID
     * @param args 参数，String类型参数
     */
    public static void trackCustomBeginEvent(Context context, String event_id, String args) {
        if (context != null) {
            // AnalyticUtil.onEventBegin forwards its id and label here unchanged, and the matching
            // trackCustomEndEvent receives the same pair through onEventEnd.
            StatService.trackCustomBeginEvent(context, event_id, args);
        }
    }

    /**
     * 日志统计事件，结束方法
     * @param event_id 事件ID
     * @param args 参数，String类型参数
     */
    public static void trackCustomEndEvent(Context context, String event_id, String args) {
        if (context != null) {
            StatService.trackCustomEndEvent(context, event_id, args);
        }
    }

}
