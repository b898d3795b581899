/*
 * Percent-encodes a string as UTF-8 form data; if that charset were unsupported, the input would
 * come back unchanged.
 */
package com.velvovik.library.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL 编码 (UTF-8)
 */
public class NameEncoder {

    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
