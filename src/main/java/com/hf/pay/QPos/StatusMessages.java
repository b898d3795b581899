/*
 * Holds one shared, static, mutable map from integer status codes to message text; because it is a
 * TreeMap, iteration follows ascending code order.
 */
package com.hf.pay.QPos;

import java.util.Map;
import java.util.TreeMap;

public class StatusMessages {
    public static Map<Integer, String> statusMessages = new TreeMap<Integer, String>();
}
