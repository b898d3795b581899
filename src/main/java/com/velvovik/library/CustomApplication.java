/*
 * An Application subclass that keeps a static handle to itself and a foreground flag that
 * activities switch from their pause and resume callbacks. It also creates two task pools on first
 * use, one for downloads and one for uploads. Sync status is read from, and stopped through, the
 * upload pool's secondary pool. getMimeType maps a file name's extension to a MIME type.
 */
package com.velvovik.library;

import com.example.bjhtpaysdk.Application.YoufApplication;
import android.content.Context;
import android.webkit.MimeTypeMap;

import com.velvovik.library.net.TaskPoolManager;

/**
 * Application 基类: 全局实例与前台状态.
 */
public class CustomApplication extends YoufApplication {

    /**
     * Stays null until onCreate runs, so before then getInstance returns null and getAppContext
     * throws a NullPointerException.
     */
    protected static CustomApplication instance;

    /**
     * False until the first onActivityResume call; after that it holds whichever of the two calls
     * came last.
     */
    private boolean foreground;
    private TaskPoolManager downloadTaskManager;
    private TaskPoolManager uploadTaskManager;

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

    /**
     * The method is synchronized, so two threads that ask at the same moment still get one shared
     * pool.
     */
    public synchronized TaskPoolManager getDownloadTaskManager() {
        if (downloadTaskManager == null) {
            downloadTaskManager = new TaskPoolManager();
        }
        return downloadTaskManager;
    }

    public synchronized TaskPoolManager getUploadTaskManager() {
        if (uploadTaskManager == null) {
            uploadTaskManager = new TaskPoolManager();
        }
        return uploadTaskManager;
    }

    /** 同步上传在上传队列的次级线程池中运行 */
    public boolean isSyncing() {
        // Sync counts as running while the secondary pool of the upload manager has work, so the
        // first call also creates that manager.
        return !getUploadTaskManager().isSecondaryIdle();
    }

    public void pauseSync() {
        getUploadTaskManager().stopSecondaryTasks();
    }

    public String getMimeType(String fileName) {
        // For "Photo.JPG" the extension is "JPG", which is lowercased to "jpg" before the lookup.
        // A name with no extension yields no type, and the method then falls back to
        // application/octet-stream.
        String ext = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }
}
