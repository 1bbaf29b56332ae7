/*
 * Answers two questions from Android system services: the name of the running process, found by
 * matching its pid, and whether a connected network exists.
 */
package com.cyrabex.clientstat.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class DeviceUtil {

    /**
     * 获取当前进程名
     * @param context Context
     * @return 进程名, 找不到时为 null
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matching is by pid; the method returns null when the system gives no list or
                // when no entry has this pid.
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * 当前网络是否可用
     * @param context Context
     * @return true: 有已连接的网络
     */
    public static boolean isNetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing active network gives null here and counts as unavailable, as does an active
        // network that is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
