/*
 * Holds one statistics event that callers fill through setters and that Gson turns into one JSON
 * line. Each field name becomes a JSON key, so renaming a field changes what the server receives.
 */
package com.cyrabex.clientstat.event;

import android.content.Context;

import java.util.Map;

/**
 * Event 是一条统计事件, 序列化后写入事件文件
 */
public class Event {
    private String event_key;
    private Map<String, String> params;
    /** 1: 计数事件, 2: 耗时或数值事件 */
    private int event_type;
    private long event_value;
    private long event_time;
    private DeviceInfo deviceInfo;

    /**
     * Only the DeviceInfo is created here; it starts with every field unset and callers fill it
     * through getDeviceInfo.
     */
    public Event(Context context) {
        deviceInfo = new DeviceInfo();
    }

    public void setEvent_key(String event_key) {
        this.event_key = event_key;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setEvent_type(int event_type) {
        this.event_type = event_type;
    }

    public void setEvent_value(long event_value) {
        this.event_value = event_value;
    }

    public void setEvent_time(long event_time) {
        this.event_time = event_time;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
