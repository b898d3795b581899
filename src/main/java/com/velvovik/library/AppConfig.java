package com.velvovik.library;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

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

    /** 缩略图地址: hash, filehash */
    public static String thumbUrlFormat = getConfigValue("url_cloud_server") + "/index/thumb?hash=%s&filehash=%s";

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

    /** notifyProvider 保存的 token: HttpEngine 内存中的 token 为空时 (如重启后) 由此读回; 没有时为 null */
    public static String getUserStorageRoot(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", null);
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

    /** 当前账户的空间 id, 也是传输记录的 account 列 */
    public static String loadMountId(Context context) {
        return String.valueOf(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("mount_id", 0));
    }

    /** 空间的本地目录, 以 "/" 结尾 */
    public static String getMountDir(int mountId) {
        java.io.File dir = new java.io.File(CustomApplication.getAppContext().getFilesDir(), "mount/" + mountId);
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    public static String getCurrentMountDir() {
        return getMountDir(Integer.parseInt(loadMountId(CustomApplication.getAppContext())));
    }

    /** 下载文件的本地路径 */
    public static String getFileDir(String fileHash) {
        return externalStorageDir + "/" + CustomApplication.getAppContext().getPackageName() + "/download/" + fileHash;
    }

    /** 同步设置 (设置页的开关, 默认 SharedPreferences): SyncMovie, SyncImage, SyncMusic, SyncWifi, SyncEnabled */
    public static boolean getSyncFlag(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static boolean isSyncEnabledFor(Context context) {
        return getSyncFlag(context, "SyncEnabled");
    }

    public static boolean isCompressUpload(Context context) {
        return getSyncFlag(context, "CompressUpload");
    }

    /** 同步的本地目录, ':' 分隔 */
    public static String getSyncDirs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("SyncDirs", "");
    }

    public static int getSyncMountId(Context context) {
        return Integer.parseInt(loadMountId(context));
    }

    /** 同步上传的云端目录 */
    public static String getSyncPath() {
        return PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getString("SyncPath", "");
    }
}
