/*
 * Lists the three bill categories: water, electricity and gas.
 */
package com.hf.pay.util;

/**
 * 账单类型
 */
public enum BillType {
    WATER, ELECTRIC, GAS
}
