package zenmeza.qpos.Record;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File twin of L: while setWrite(true) is on, each message is appended with a time stamp to
 * pos_log.txt in the app's files folder. Without a context nothing is written.
 */
public final class Lw {
	private static boolean mWrite = false;

	private static final String FILE_NAME = "pos_log.txt";

	private Lw() {
	}

	public static void setWrite(boolean write) {
		mWrite = write;
	}

	public static synchronized void WriteLog(Context context, String msg) {
		if (!mWrite || context == null || msg == null) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), FILE_NAME), true)) {
			writer.write(time + " " + msg + "\n");
		} catch (IOException e) {
			L.e("log file not written: " + e.getMessage());
		}
	}
}
