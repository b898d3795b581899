package com.renveZa.config;

/** Switches of the audio link: logcat levels and the debug files (PCM, parse log). */
public class Config {
	public static boolean DEBUG_1 = false;
	public static boolean DEBUG_2 = false;
	public static boolean isNeedWritePCMFile = false;
	public static boolean isNeedWriteParseLogToFile = false;
	/** Parse-log file of the current exchange, when one is kept. */
	public static Object writeBin = null;
	/** Folder of the debug files; found by UsableSdcardScaner. */
	public static String fileSaveDirPath = null;
}
