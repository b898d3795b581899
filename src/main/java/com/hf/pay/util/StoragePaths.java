/*
 * Storage paths fixed once at class load: the hf_pay folder on external storage, its AuthPhoto
 * subfolder, and the public DCIM folder.
 */
package com.hf.pay.util;

import android.os.Environment;

public class StoragePaths {

    /**
     * The trailing slash lets callers append names directly, as in hfPayDir + "userinfo".
     */
    public static final String hfPayDir = Environment.getExternalStorageDirectory()+"/hf_pay/";

    public static final String authPhotoDir = Environment.getExternalStorageDirectory()+"/hf_pay/AuthPhoto/";

    public static final String dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    public static boolean enabled = false;


}
