/*
 * Wraps android.util.Log at four levels and formats a message only when arguments are given.
 */
package com.cyrabex.clientstat.utils;

import android.util.Log;

/**
 * 日志工具: format 只在有参数时才格式化
 */
public class Logger {

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is logged as is, so a message like "100%" needs no escaping.
        // With arguments, a literal % must be written as %%.
        return args.length == 0 ? format : String.format(format, args);
    }
}
