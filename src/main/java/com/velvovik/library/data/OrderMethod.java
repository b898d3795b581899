/*
 * Sort direction constant; the only value is DECS.
 */
package com.velvovik.library.data;

public enum OrderMethod {
    DECS
}
