/*
 * Sort key constant; the only value is LAST_DATELINE.
 */
package com.velvovik.library.data;

public enum OrderType {
    LAST_DATELINE
}
