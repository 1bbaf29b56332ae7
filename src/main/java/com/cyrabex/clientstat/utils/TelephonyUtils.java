package com.cyrabex.clientstat.utils;

import android.content.Context;

public class TelephonyUtils {

    /**
     * 获取 APP 的包名
     * @param context Context
     * @return 包名
     */
    public static String getPackageName(Context context) {
        // The context must not be null, or this call throws a NullPointerException.
        return context.getPackageName();
    }
}
