package com.velvovik.library;

import android.content.Context;
import android.os.Environment;

/**
 * 全局配置
 */
public class AppConfig {

    private static final String PREFS = "config";

    /** OAuth client_id / client_secret (HttpEngine) */
    public static String appKey = "";
    public static String appSecret = "";

    public static String externalStorageDir = Environment.getExternalStorageDirectory().getPath();

    public static void saveConfirmFlag(Context context, String key, boolean flag) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, flag).apply();
    }
}
