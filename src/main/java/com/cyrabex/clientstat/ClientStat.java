package com.cyrabex.clientstat;

import android.content.Context;

import com.cyrabex.clientstat.config.StatConfig;
import com.cyrabex.clientstat.utils.Logger;

import java.util.Map;

/**
 * ClientStat 是客户端的事件统计入口类
 */
public class ClientStat {
    private static final String TAG = ClientStat.class.getSimpleName();

    private static StatConfig statConfig = null;
    private static StatProxy statProxy = null;

    /**
     * statConfig and statProxy are shared by every static call; this block runs once when the
     * class loads, so statProxy is never null by the time a public method runs.
     */
    static {
        statConfig = StatConfig.getInstance();
        statProxy = new StatProxy();
    }

    /**
     * 获取 ClientStat 中的 StatProxy 对象
     * @return com.cyrabex.clientstat.StatProxy 对象
     */
    public static StatProxy getStatProxy() {
        return statProxy;
    }

    /**
     * 通过 StatConfig 对 ClientStat 进行初始化
     * @param config StatConfig 类对象
     */
    public static void initWithConfig(StatConfig config) {
        if (config != null ) {
            // A null config is ignored, so the proxy keeps its current StatConfig. setLocation,
            // onUserSignIn and setTimeDiff write to the same config that the proxy reads.
            statConfig = config;
            statProxy.setStatConfig(config);
        }
    }

    /**
     * 获取当前 ClientStat 的 StatConfig 对象
     * @return StatConfig
     */
    public StatConfig getStatConfig() {
        return statConfig;
    }

    public static void setLocation(double longitude, double latitude) {
        // Stored as "longitude,latitude", e.g. 121.5 and 31.2 become "121.5,31.2"; longitude comes
        // first even though callers may think lat/lng.
        statConfig.setLnglat(longitude + "," + latitude);
    }

    public static void onUserSignIn(String userId) {
        statConfig.setUserId(userId);
    }

    public static void onUserSignOff() {
        // Sign-off stores an empty string, not null, so later events carry an empty user id.
        statConfig.setUserId("");
    }

    /**
     * 本地时间和服务器时间的时间差
     * @param time_diff 服务器的时间减去本地时间
     */
    public static void setTimeDiff(int time_diff) {
        statConfig.setTimeDiff(time_diff);
    }

    /**
     * 事件统计编码, 一般用于页面中点击事件,逻辑意义为:用户完成对应动作一次
     * @param context
     * @param event_key
     */
    public static void onEvent(Context context, String event_key) {
        onEvent(context, event_key, null);
    }

    /**
     * Events with a null context are dropped with an error log; params may be null.
     */
    public static void onEvent(Context context, String event_key, Map<String, String> params) {
        if (null == context) {
            Logger.e(TAG, "unexpected null context in onEvent");
            return;
        }
        statProxy.onEvent(context, event_key, params);
    }

    /**
     * 事件耗时统计编码, 与onEventEnd(time)配对处理记录耗时
     * @param context
     * @param event_key
     */
    public static void onEventBegin(Context context, String event_key) {
        if (null == context) {
            Logger.e(TAG, "unexpected null context in onEventBegin");
            return;
        }
        statProxy.onEventBegin(context, event_key);
    }

    /**
     * 事件耗时统计编码, 与onEventBegin(time)配对处理记录耗时
     * @param context
     * @param event_key
     */
    public static void onEventEnd(Context context, String event_key) {
        onEventEnd(context, event_key, null);
    }

    /**
     * No null-context check here, unlike onEvent and onEventBegin; the proxy removes the start
     * time before it uses the context.
     */
    public static void onEventEnd(Context context, String event_key, Map<String, String> params) {
        statProxy.onEventEnd(context, event_key, params);
    }

    /**
     * 事件 key-value 统计编码
     * @param context
     * @param event_key
     * @param value 统计 value
     */
    public static void onEventValue(Context context, String event_key, Map<String, String> params, int value) {
        statProxy.onEventValue(context, event_key, params, value);
    }

    /**
     * 在 Activity 或 View 生命周期 onPause() 方法中调用
     * @param context
     */
    public static void onPause(Context context) {
        statProxy.onPause(context);
    }

    /**
     * 在 Activity 或 View 生命周期 onResume() 方法中调用
     * @param context
     */
    public static void onResume(Context context) {
        statProxy.onResume(context);
    }
}
