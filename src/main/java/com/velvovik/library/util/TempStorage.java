/*
 * Creates the temp folder under the app's cache directory when it is absent and returns its path
 * with a trailing slash.
 */
package com.velvovik.library.util;

import com.velvovik.library.CustomApplication;

import java.io.File;

/**
 * 临时目录
 */
public class TempStorage {

    /** 以 "/" 结尾 */
    public static String getTempDir() {
        File dir = new File(CustomApplication.getAppContext().getCacheDir(), "temp");
        dir.mkdirs();
        return dir.getPath() + "/";
    }
}
