/*
 * Writes arrays of 16-bit samples to a timestamped .pcm file when Config.isNeedWritePCMFile is on.
 * create opens a buffered data stream. save turns each short array into bytes with
 * Utils.short2Bytes, appends them and flushes, and close flushes and closes the stream. Unlike
 * TxtFileSaver, create does not search for a directory, so Config.fileSaveDirPath must already be
 * set or no file is opened.
 */
package com.renveZa.logs;

import android.os.Build;

import com.renveZa.audioDevice.Utils;
import com.renveZa.config.Config;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PCMFileSaver {
	/**
	 * Stays null until create opens a file, so save and close depend on create having run first.
	 */
	DataOutputStream dataOutputStream = null;

	public void create() {
		if (!Config.isNeedWritePCMFile) {
			return;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String timeStamp = formatter.format(new Date());
		if (null == Config.fileSaveDirPath) {
			O.d1("**没有找到可用的SD卡目录！日志文件将无法保存");
		} else {
			O.d1("** 找到可用SD卡位置：/mnt/" + Config.fileSaveDirPath);

			// The name uses "HH", a 24-hour clock, and any existing file with the same name is
			// deleted and replaced.
			File f = new File(Config.fileSaveDirPath + "/" + "xd_" + timeStamp + "_" + Build.MODEL + ".pcm");
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream fileOutputStream;
			BufferedOutputStream bufferedOutputStream;
			try {
				fileOutputStream = new FileOutputStream(f);
				bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
				dataOutputStream = new DataOutputStream(bufferedOutputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public void save(short data[]) {
		if (Config.isNeedWritePCMFile && null != Config.fileSaveDirPath) {
			try {
				byte[] bytedata = Utils.short2Bytes(data);
				dataOutputStream.write(bytedata);
				// Flushing after every block puts the data in the file even if close is never
				// reached.
				dataOutputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void close() {
		// close checks the same two conditions as save, so it does nothing while PCM writing is
		// turned off.
		if (Config.isNeedWritePCMFile && null != Config.fileSaveDirPath) {
			try {
				if (null != dataOutputStream) {
					dataOutputStream.flush();
					dataOutputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
