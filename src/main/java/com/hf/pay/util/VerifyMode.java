package com.hf.pay.util;

/**
 * 认证模式
 */
public enum VerifyMode {
    SCAN, //扫码
    FACE  //人脸
}
