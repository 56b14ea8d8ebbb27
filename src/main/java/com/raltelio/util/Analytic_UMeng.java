package com.raltelio.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;

/**
 * 友盟统计，工具类
 * 
 */
public class Analytic_UMeng {

    /** 每次启动，都会实时发送数据到统计服务器 */
    public static final int LAUNCH = 1;

    /** 每天，只会发送一次更新数据到统计服务器 */
    public static final int DAILY = 4;

    private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";

    /**
     * 更新在线参数
     * @param context
     */
    public static void updateOnlineConfig(Context context) {
        if (context != null) {
            MobclickAgent.updateOnlineConfig(context);
        }
    }

    /**
     * 发送策略定义：用于友盟统计SDK发送数据的策略
     * @param context
     * @param style
     */
    public static void setDefaultReportPolicy(Context context, int style) {
        if (context != null) {
            MobclickAgent.setDefaultReportPolicy(context, style);
        }
    }

    /**
     * 获取在线参数
     * @param context
     * @param key
     * @return
     */
    public static String getConfigParams(Context context, String key) {
        String re = "";
        if (context != null) {
            re = MobclickAgent.getConfigParams(context, key);
        }
        return re;
    }

    /**
     * 是否显示debug信息
     * @param isDeBug
     */
    public static void setDebugMode(boolean isDeBug) {
        Log.LOG = isDeBug;
        MobclickAgent.setDebugMode(isDeBug);
    }

    /**
     * 设置session继续的间隔时间
     * @param millis
     */
    public static void setSessionContinueMillis(long millis) {
        MobclickAgent.setSessionContinueMillis(millis);
    }

    /**
     * 捕获app的异常信息
     * @param context
     */
    public static void onError(Context context) {
        if (context != null) {
            MobclickAgent.onError(context);
        }
    }

    /**
     * 自定义app异常处理
     * @param context
     * @param error
     */
    public static void reportError(Context context, String error) {

        if (context != null) {
            MobclickAgent.reportError(context, error);
        }
    }

    /**
     * 每个Activity必须调用，记录页面访问
     * @param context
     */
    public static void onResume(Context context) {
        if (context != null) {
            MobclickAgent.onResume(context);
        }
    }

    /**
     * 每个Activity必须调用，记录页面访问
     * @param context
     */
    public static void onPause(Context context) {
        if (context != null) {
            MobclickAgent.onPause(context);
        }
    }

    /**
     * 页面分支事件，无参数统计
     * @param context
     * @param event 事件ID
     */
    public static void onEvent(Context context, String event) {
        if (context != null) {
            MobclickAgent.onEvent(context, event);
        }
    }

    /**
     * 页面分支事件，参数统计
     * @param context
     * @param event 主事件ID
     * @param label 子事件ID
     */
    public static void onEvent(Context context, String event, String label) {
        if (context != null) {
            MobclickAgent.onEvent(context, event, label);
        }
    }

    /**
     * 定制化events, 在map中自己定义key值,即自确定哪个key值
     * @param context
     * @param event
     * @param map
     */
    public static void onEvent(Context context, String event, HashMap<String, String> map) {
        if (context != null) {
            MobclickAgent.onEvent(context, event, map);
        }
    }

    /**
     * 日志统计事件，开始方法
     * @param context
     * @param eventId 事件ID
     */
    public static void onEventBegin(Context context, String eventId) {
        if (context != null) {
            MobclickAgent.onEventBegin(context, eventId);
        }

    }

    /**
     * 日志统计事件，开始方法
     * @param context
     * @param eventId 事件ID
     * @param label 子事件ID
     */
    public static void onEventBegin(Context context, String eventId, String label) {
        if (context != null) {
            MobclickAgent.onEventBegin(context, eventId, label);
        }
    }

    /**
     * 日志统计事件，结束方法
     * @param context
     * @param eventId 事件ID
     */
    public static void onEventEnd(Context context, String eventId) {
        if (context != null) {
            MobclickAgent.onEventEnd(context, eventId);
        }
    }

    /**
     * 日志统计事件，结束方法
     * @param context
     * @param eventId 事件ID
     * @param label 子事件ID
     */
    public static void onEventEnd(Context context, String eventId, String label) {
        if (context != null) {
            MobclickAgent.onEventEnd(context, eventId, label);
        }
    }

    /**
     * 自动更新检查
     * @param context
     */
    public static void update(Context context) {
        if (context != null) {
            UmengUpdateAgent.update(context);
        }
    }

    /**
     * 设置是否仅在wifi环境下进行自动更新检查
     * @param isOnlyWifi
     */
    public static void setUpdateOnlyWifi(boolean isOnlyWifi) {
        UmengUpdateAgent.setUpdateOnlyWifi(isOnlyWifi);
    }

    /**
     * 设置是否自动弹出更新提示
     * @param isAutoPopup
     */
    public static void setUpdateAutoPopup(boolean isAutoPopup) {
        UmengUpdateAgent.setUpdateAutoPopup(isAutoPopup);
    }

    /**
     * 【反馈默认入口】 UI实现在umeng包里面
     */
    public static void openUmengFeedBackSDK(Context context) {
        FeedbackAgent agent = new FeedbackAgent(context);

        // 同步反馈内容, 从服务器上获取对话的内容,将新的返回内容刷新到本地
        agent.sync();

        // 进入反馈对话聊天界面
        agent.startFeedbackActivity();
    }

}
