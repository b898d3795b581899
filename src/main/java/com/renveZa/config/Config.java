package com.renveZa.config;

/**
 * 音频设备的全局开关 (日志, PCM/解析日志文件) 和文件保存目录.
 */
public class Config {
    public static boolean DEBUG_1 = false;
    public static boolean DEBUG_2 = false;
    public static boolean isNeedWritePCMFile = false;
    public static boolean isNeedWriteParseLogToFile = false;
    /** 解析日志的写出对象; null 时不写. */
    public static Object writeBin = null;
    public static String fileSaveDirPath = null;
}
