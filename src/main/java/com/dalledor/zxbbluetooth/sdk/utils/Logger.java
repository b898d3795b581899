/*
 * Writes to the Android log under one fixed tag, and only while debug output is on. setDebug flips
 * a static flag shared by every caller, and the flag starts off.
 */
package com.dalledor.zxbbluetooth.sdk.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "ZxbBluetooth";
    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String msg) {
        if (sDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (sDebug) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (sDebug) {
            Log.e(TAG, msg);
        }
    }
}
