/*
 * Stand-in for the itron audio reader SDK's decode error kinds (com.itron.cswiper4.DecodeResult),
 * which cannot be had.
 */
package com.itron.cswiper4;

public enum DecodeResult {
    DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_UNKNOWN_ERROR, DECODE_COMM_ERROR
}
