/*
 * Writes info-level messages to Android's log under one fixed tag.
 */
package cn.calsaza.function.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class Logger {
    private static final String TAG = "calsaza";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
