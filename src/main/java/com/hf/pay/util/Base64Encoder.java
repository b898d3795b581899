package com.hf.pay.util;

import android.util.Base64;

public class Base64Encoder {

    /**
     * Base64 without line breaks, as sent in the signature upload form.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
