package com.hf.pay.util;

import com.velvovik.library.util.EncodeUtils;

public class Base64Encoder {

    /**
     * Same encoding as the ID photos (EncodeUtils): Base64 without line breaks.
     */
    public static String encode(byte[] data) {
        return EncodeUtils.encodeBytes(data);
    }
}
