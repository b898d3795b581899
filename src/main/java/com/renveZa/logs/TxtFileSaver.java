/*
 * Writes text lines to a .txt file, turned on either for one instance through kingOrder or for all
 * instances through Config.isNeedWriteParseLogToFile. If Config.fileSaveDirPath is null, create
 * scans for a directory with UsableSdcardScaner and stores the result in that shared field, then
 * opens a PrintWriter on the file. save prints one line and flushes it; close releases both the
 * writer and the stream.
 */
package com.renveZa.logs;

import android.os.Build;

import com.renveZa.config.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TxtFileSaver {
	/**
	 * When true, this instance writes even if the global flag is off; it must be set before create
	 * for a file to be opened.
	 */
	public boolean kingOrder = false;

	PrintWriter out = null;
	OutputStream outputStream = null;

	public void create(String fileName) {
		if (!kingOrder && !Config.isNeedWriteParseLogToFile) {
			return;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String timeStamp = formatter.format(new Date());
		if (null == Config.fileSaveDirPath) {
			Config.fileSaveDirPath = UsableSdcardScaner.lookForFileSaveDirPath();
			if (null == Config.fileSaveDirPath) {
				return;
			}
		}

		File f;
		// A null name gives a timestamped name plus the device model; otherwise the caller's name
		// is used as given, e.g. "parse" becomes dir/parse.txt and replaces any earlier file of
		// that name.
		if (null == fileName) {
			f = new File(Config.fileSaveDirPath + "/" + "xd_" + timeStamp + "_" + Build.MODEL + ".txt");
		} else {
			f = new File(Config.fileSaveDirPath + "/" + fileName + ".txt");
		}
		if (f.exists()) {
			f.delete();
		}
		try {
			outputStream = new FileOutputStream(f);
			out = new PrintWriter(outputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			close();
		}
	}

	public void save(String data) {
		if ((kingOrder || Config.isNeedWriteParseLogToFile) && null != Config.fileSaveDirPath) {
			try {
				out.println(data);
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void close() {
		if ((kingOrder || Config.isNeedWriteParseLogToFile) && null != Config.fileSaveDirPath) {
			if (null != out) {
				out.flush();
				out.close();
			}
			// PrintWriter.close already closes the wrapped stream; closing a FileOutputStream a
			// second time has no further effect.
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
