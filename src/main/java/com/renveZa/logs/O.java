/*
 * Logging helpers for two debug levels. d1 is gated by Config.DEBUG_1 and d2 by Config.DEBUG_2,
 * and each writes at info level to the Android log. When a listener is set, each logged message
 * also goes to that one shared listener. The one-argument forms use the tag "hello" but pass a
 * null tag to the listener.
 */
package com.renveZa.logs;

import android.util.Log;

import com.renveZa.config.Config;

public class O {
	public static void d1(String msg) {
		if (Config.DEBUG_1) {
			Log.i("hello", msg);
			if (null != listener) {
				listener.onLogListen(msg, null);
			}
		}
	}

	public static void d1(String msg, String tag) {
		if (Config.DEBUG_1) {
			Log.i(tag, msg);
			if (null != listener) {
				listener.onLogListen(msg, tag);
			}
		}
	}

	public static void d2(String msg) {
		if (Config.DEBUG_2) {
			Log.i("hello", msg);
			if (null != listener) {
				listener.onLogListen(msg, null);
			}
		}
	}

	public static void d2(String msg, String tag) {
		if (Config.DEBUG_2) {
			Log.i(tag, msg);
			if (null != listener) {
				listener.onLogListen(msg, tag);
			}
		}
	}

	/**
	 * One static listener is shared by all callers; setListener replaces it, and null turns
	 * forwarding off.
	 */
	public static OnLogListener listener = null;

	public static void setListener(OnLogListener listener) {
		O.listener = listener;
	}

	public static interface OnLogListener {
		public void onLogListen(String msg, String tag);
	}
}
