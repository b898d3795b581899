package com.hf.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in the "hfpay" preferences, which AccountUtils.logout clears.
 */
public class PreferenceStore {
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("hfpay", Activity.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Returns "" when the key has never been set.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
