/*
 * Finds a writable directory for saving files. The external storage directory is used first if it
 * exists, is a directory and can be written. Otherwise it lists the writable subdirectories of "/"
 * and then "/mnt", and picks from the first of these roots that has any. In that list, the first
 * path whose lowercase form contains a filterName string wins; otherwise the first listed path is
 * returned, or null if neither root yields one.
 */
package com.renveZa.logs;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.Vector;

public class UsableSdcardScaner {
	/**
	 * 扫描到的目录名中包含如下字符串的，一般是 usb 状态或者 sd 卡 <br>
	 * 当扫描到多个分区时，优先选择名字为下列字符串中某个字符串的路径选择
	 */
	public static String[] filterName = new String[] { "disk", "sd", "card" };

	public static boolean isDirUsable(File file) {
		return file.exists() && file.isDirectory() && file.canWrite();
	}

	public static boolean isDirUsable(String path) {
		return isDirUsable(new File(path));
	}

	public static String lookForFileSaveDirPath() {
		String saveFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (isDirUsable(saveFilePath)) {
			return saveFilePath;
		}
		Vector<String> paths = new Vector<String>();
		paths.add("/");
		paths.add("/mnt");
		for (String path : paths) {
			File[] files = new File(path).listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return isDirUsable(pathname);
				}
			});
			if (null != files && files.length > 0) {
				String[] filePaths = new String[files.length];
				int i = 0;
				for (File file : files) {
					filePaths[i++] = file.getAbsolutePath();
				}
				// 优先选择 filePaths 中以 filterName 中内容命名的路径
				for (String filePath : filePaths) {
					for (String filter : filterName) {
						// The whole absolute path is matched, in listing order, so under "/mnt" a
						// path like "/mnt/sdcard" is taken because it contains "sd".
						if (filePath.toLowerCase().contains(filter)) {
							return filePath;
						}
					}
				}
				// 如果 filePaths 没有以 filterName 中内容命名，则选择第一个路径
				return filePaths[0];
			}
		}
		return null;
	}
}
