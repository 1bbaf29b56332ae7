package com.cyrabex.clientstat.internal;

import android.content.Context;

import com.cyrabex.clientstat.StatProxy;
import com.cyrabex.clientstat.event.Event;

/**
 * 统计事件处理接口
 * <ul> 包含2个抽象方法:</ul>
 * <p>
 * <li>{@link EventHandler#handleEvent(Context, Event, StatProxy)}: 统一处理用户提交的event <br/>
 * <li>{@link EventHandler#getEventWriter()}: 获取EventWriter <br/>
 */
public interface EventHandler {
    /**
     * 处理用户提交的事件
     * @param context Context
     * @param event Event
     * @param statProxy 桥梁参数
     */
    void handleEvent(Context context, Event event, StatProxy statProxy);

    /**
     * 获取EventWriter
     * @return com.cyrabex.clientstat.internal.EventWriter
     */
    EventWriter getEventWriter();
}
