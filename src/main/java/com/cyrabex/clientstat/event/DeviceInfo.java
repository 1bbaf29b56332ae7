/*
 * Carries per-event user data through setters only; when Gson serializes the enclosing Event, the
 * field names become the JSON keys lnglat, udid and time_diff.
 */
package com.cyrabex.clientstat.event;

/**
 * DeviceInfo 是事件附带的用户信息: 经纬度, 用户 id, 与服务器的时间差
 */
public class DeviceInfo {
    /** "经度,纬度" */
    private String lnglat;
    private String udid;
    private int time_diff;

    public void setLnglat(String lnglat) {
        this.lnglat = lnglat;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setTime_diff(int time_diff) {
        this.time_diff = time_diff;
    }
}
