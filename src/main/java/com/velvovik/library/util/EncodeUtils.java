/*
 * Base64-encodes bytes as one line, with no line breaks.
 */
package com.velvovik.library.util;

import android.util.Base64;

public class EncodeUtils {

    /**
     * Base64 编码
     */
    public static String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
