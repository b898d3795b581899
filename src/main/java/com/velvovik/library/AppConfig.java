package com.velvovik.library;

import android.content.Context;
import android.os.Environment;

import java.io.InputStream;
import java.util.Properties;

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

    public static String getRefreshToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("refresh_token", null);
    }

    /** 保存新的 token 并通知 provider 的观察者 */
    public static void notifyProvider(String token, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token).apply();
        context.getContentResolver().notifyChange(android.net.Uri.parse("content://com.velvovik.cloud"), null);
    }

    /** 用户存储根目录 */
    public static String getUserStorageRoot(Context context) {
        return externalStorageDir + "/" + context.getPackageName() + "/";
    }

    /** assets/app_config.properties 中的值; 读不到时为 "" */
    public static String getConfigValue(String key) {
        try {
            InputStream is = CustomApplication.getInstance().getAssets().open("app_config.properties");
            Properties config = new Properties();
            config.load(is);
            is.close();
            return config.getProperty(key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
