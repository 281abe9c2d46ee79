package com.pridatra.financial.utils;

import android.util.Log;

/**
 * 日志工具类: writes to android.util.Log only while DEBUG is on.
 */
public class LogF {
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(tag, msg, tr);
        }
    }
}
