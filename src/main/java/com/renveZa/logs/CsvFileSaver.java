package com.renveZa.logs;

import java.io.PrintWriter;

/**
 * Wave samples as comma-separated text, a debug file like PCMFileSaver's; AudioDevice only
 * closes it after each playback.
 */
public class CsvFileSaver {
	PrintWriter out = null;

	public void close() {
		if (null != out) {
			out.flush();
			out.close();
			out = null;
		}
	}
}
