/*
 * Turns the calls forwarded by ClientStat into Event objects and passes each one to an
 * EventHandler. Every event is stamped with the location, user id and time difference read from
 * the current StatConfig. Timed events use a two-step protocol: onEventBegin stores a start time
 * per event key in a locked map, and onEventEnd removes it and reports the elapsed milliseconds.
 * The config is read when each event is built, so setStatConfig affects only events created after
 * it.
 */
package com.cyrabex.clientstat;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.cyrabex.clientstat.config.StatConfig;
import com.cyrabex.clientstat.event.Event;
import com.cyrabex.clientstat.internal.DefaultEventHandler;
import com.cyrabex.clientstat.internal.EventHandler;
import com.cyrabex.clientstat.utils.Logger;

import java.util.Map;

/**
 * StatProxy 是客户端的事件统计代理类
 */
public class StatProxy {
    private static final String TAG = StatProxy.class.getSimpleName();

    private StatConfig statConfig = null;
    /**
     * Start times are keyed by event_key alone. A second onEventBegin for the same key before its
     * end overwrites the earlier start. All access goes through addToMap and removeFromMap, which
     * lock on this map.
     */
    private ArrayMap<String, Long> eventBeginTimes = null;
    private EventHandler eventHandler;

    StatProxy() {
        statConfig = StatConfig.getInstance();
        eventBeginTimes = new ArrayMap<String, Long>();
        // Each proxy owns its own DefaultEventHandler, which starts its writer thread only when
        // the first event arrives.
        eventHandler = new DefaultEventHandler();
    }

    /**
     * Package-private; ClientStat.initWithConfig calls it. No events are rebuilt: events already
     * created keep the values they were stamped with.
     */
    void setStatConfig(StatConfig config) {
        statConfig = config;
    }
    /**
     * 事件统计编码, 一般用于页面中点击事件,逻辑意义为:用户完成对应动作一次
     * @param context Context
     * @param event_key 统计事件的 key
     */
    void onEvent(Context context, String event_key, Map<String, String> params) {
        if (null == context) {
            Logger.e(TAG, "unexpected null context in onEvent");
            return;
        }
        eventHandler.handleEvent(context, createEvent(context, event_key, params, 1, 1), this);
    }

    /**
     * 事件耗时统计编码, 与onEventEnd(time)配对处理记录耗时
     * @param context Context
     * @param event_key 统计事件的 key
     */
    void onEventBegin(Context context, String event_key) {
        if (null == context) {
            Logger.e(TAG, "unexpected null context in onEventBegin");
            return;
        }
        addToMap(event_key, System.currentTimeMillis());
    }

    /**
     * 事件耗时统计编码, 与onEventBegin(time)配对处理记录耗时
     * @param context Context
     * @param event_key 统计事件的 key
     */
    void onEventEnd(Context context, String event_key, Map<String, String> params) {
        // The start time is removed rather than read, so each begin pairs with at most one end. A
        // second end for the same key finds null and only logs the warning.
        Long onEventStartTime = removeFromMap(event_key);
        if (onEventStartTime != null && onEventStartTime > 0) {
            // For example, a begin at 1000 ms and an end at 3500 ms give a duration of 2500, which
            // is sent as the event value with type 2.
            long duration = (System.currentTimeMillis() - onEventStartTime);
            // Durations that do not fit in an int are only logged and are never handed to the
            // event handler.
            if (duration > Integer.MAX_VALUE || duration < Integer.MIN_VALUE) {
                Logger.w(TAG, "the event " + event_key + " time consuming is not accurate " + duration + " !");
            } else {
                eventHandler.handleEvent(context, createEvent(context, event_key, params, duration, 2), this);
            }
        }
        else
        {
            Logger.w(TAG, "please call onEventBegin '" + event_key + "' before onPageEnd");
        }
    }

    /**
     * 事件 key-value 统计编码
     * @param event_key 统计事件的 key
     * @param value 统计 value
     */
    void onEventValue(Context context, String event_key, Map<String, String> params, int value) {
        // The int value widens to long and is sent unchanged with type 2, the same type that
        // duration events use.
        eventHandler.handleEvent(context, createEvent(context, event_key, params, value, 2), this);
    }

    /**
     * activity/view 暂停时调用, 目前不做处理
     *
     * @param context Context
     */
    void onPause(Context context) {
    }

    /**
     * activity/view 恢复时调用, 目前不做处理
     * @param context Context
     */
    void onResume(Context context) {
    }

    /**
     * 获取当前统计事件的配置信息
     * @return StatConfig
     */
    public StatConfig getStatConfig() {
        return statConfig;
    }

    /**
     * For type 1 the value is forced to 1 whatever is passed, so onEvent always records 1. Other
     * types keep event_value. The event time is taken here on the caller's thread, not when the
     * background thread writes the event.
     */
    private Event createEvent(Context context, String event_key, Map<String, String> params, long event_value, int event_type) {
        Event event = new Event(context);
        event.setEvent_key(event_key);
        event.setParams(params);
        event.setEvent_type(event_type);
        if (event_type == 1) {
            event.setEvent_value(1);
        } else {
            event.setEvent_value(event_value);
        }
        event.setEvent_time(System.currentTimeMillis());
        // Location, user id and time difference come from whatever statConfig holds at the moment
        // the event is built.
        event.getDeviceInfo().setLnglat(statConfig.getLnglat());
        event.getDeviceInfo().setUdid(statConfig.getUserId());
        event.getDeviceInfo().setTime_diff(statConfig.getTimeDiff());
        return event;
    }

    private void addToMap(String key, long value) {
        // ArrayMap is not thread-safe, so both the put and the remove lock on the map. This lets
        // begin and end calls come from different threads.
        synchronized (eventBeginTimes) {
            eventBeginTimes.put(key, value);
        }
    }

    private Long removeFromMap(String key) {
        synchronized (eventBeginTimes) {
            return eventBeginTimes.remove(key);
        }
    }

    public EventHandler getEventHandler() {
        return eventHandler;
    }
}
