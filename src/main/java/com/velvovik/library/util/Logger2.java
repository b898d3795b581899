/*
 * Thin static wrappers over android.util.Log that pass each message through String.valueOf, so a
 * null message logs as the text null instead of failing. The forms without a tag argument use the
 * fixed tag.
 */
package com.velvovik.library.util;

import android.util.Log;

/**
 * logcat 输出
 */
public class Logger2 {

    private static final String TAG = "velvovik";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * Logs at error level, exactly like error below.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
