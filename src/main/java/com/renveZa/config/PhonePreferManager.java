package com.renveZa.config;

import android.os.Build;

/**
 * 机型适配参数表. One profile, tuned for no phone in particular, serves every profile id.
 */
public class PhonePreferManager {

    public static PhonePrefer getPhonePrefer(int profileId) {
        return new PhonePrefer(Build.MODEL, 10, null);
    }
}
