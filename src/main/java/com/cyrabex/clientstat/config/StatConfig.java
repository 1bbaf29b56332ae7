/*
 * Holds mutable settings with plain getters and setters: the upload strategies and upload URL,
 * plus the location, user id and time difference that each event's DeviceInfo also carries.
 * getInstance hands out one lazily created shared object. The class declares no constructor, so
 * callers may also build separate instances with new, as the tests do.
 */
package com.cyrabex.clientstat.config;

import com.cyrabex.clientstat.upload.UploadStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * StatConfig 是事件统计的配置信息: 上传策略, 上传地址, 以及附加到每个事件上的用户信息
 */
public class StatConfig {

    private static StatConfig instance = null;

    private String lnglat;
    private String userId;
    private int timeDiff;
    /** 上传策略, 按顺序询问, 满足第一个即上传 */
    private List<UploadStrategy> uploadStrategies = new ArrayList<UploadStrategy>();
    /** 事件文件的上传地址 */
    private String uploadUrl;

    /**
     * 获取共享的 StatConfig 对象
     * @return StatConfig
     */
    public static synchronized StatConfig getInstance() {
        // The check runs under the class lock of the synchronized method, so concurrent first
        // calls still create only one instance.
        if (instance == null) {
            instance = new StatConfig();
        }
        return instance;
    }

    public String getLnglat() {
        return lnglat;
    }

    public void setLnglat(String lnglat) {
        this.lnglat = lnglat;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(int timeDiff) {
        this.timeDiff = timeDiff;
    }

    /**
     * Returns the live list itself, so changes made through it change this config.
     */
    public List<UploadStrategy> getUploadStrategies() {
        return uploadStrategies;
    }

    /**
     * Stores the given list as is; a later getUploadStrategies returns that same object.
     */
    public void setUploadStrategies(List<UploadStrategy> uploadStrategies) {
        this.uploadStrategies = uploadStrategies;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
