package com.velvovik.library;

import android.app.Application;
import android.content.Context;

/**
 * Application 基类: 全局实例与前台状态.
 */
public class CustomApplication extends Application {

    protected static CustomApplication instance;

    private boolean foreground;

    public static CustomApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void onActivityPause() {
        foreground = false;
    }

    public void onActivityResume() {
        foreground = true;
    }

    public boolean isForeground() {
        return foreground;
    }
}
