/*
 * Static wrapper around android.util.Log that sends nothing unless the shared flag set by
 * isOpenLog is true and the message is non-null. Overloads either use the fixed class tag, take a
 * caller tag, or prefix the message with the app's version and package read from a Context. The
 * flag starts false, so isOpenLog(true) must be called before any output appears.
 */
package zenmeza.qpos.Record;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

	public final class L
	{
		private static boolean mLogFlag = false;

		/**
		 * Default tag for the overloads that take no tag parameter.
		 */
		private static final String tag = "POS2SDK";

		/**
		 * Private constructor blocks instances; every member is static.
		 */
		private L()
		{
		}

		/**
		 * 开启详细log信息(开发过程中)
		 */
		public static void isOpenLog(boolean mlogFlag)
		{
			mLogFlag = mlogFlag;
		}

		public static void v(String msg)
		{
			// A null message is dropped silently instead of reaching Log.
			if (mLogFlag && msg != null)
			{
				Log.v(tag, msg);
			}
		}

		public static void d(String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.d(tag, msg);
			}
		}

		public static void i(String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.i(tag, msg);
			}
		}

		public static void w(String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.w(tag, msg);
			}
		}

		public static void e(String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.e(tag, msg);
			}
		}

		/**
		 * The tag parameter shadows the class field, so the caller's tag goes to Log as given.
		 */
		public static void v(String tag, String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.v(tag, msg);
			}
		}

		public static void d(String tag, String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.d(tag, msg);
			}
		}

		public static void i(String tag, String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.i(tag, msg);
			}
		}

		public static void w(String tag, String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.w(tag, msg);
			}
		}

		public static void e(String tag, String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.e(tag, msg);
			}
		}

		/**
		 * 获取app版本信息
		 */
		private static String getAppInfo(Context context)
		{
			// If the lookup fails these defaults remain, giving "versionName:null packageName:null
			// versionCode:-1 & ".
			String packageName = null;
			String versionName = null;
			int versionCode = -1;
			try
			{
				PackageManager pm = context.getPackageManager();
				// Queries the calling app's own package with flags 0; NameNotFoundException is
				// only printed.
				PackageInfo packinfo = pm.getPackageInfo(context.getPackageName(), 0);
				versionName = packinfo.versionName;
				packageName = packinfo.packageName;
				versionCode = packinfo.versionCode;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			// Example: version "1.2", package "a.b", code 3 give "versionName:1.2 packageName:a.b
			// versionCode:3 & ", placed before the message.
			return "versionName:" + versionName + " packageName:" + packageName + " versionCode:" + versionCode + " & ";
		}

		public static void v(Context mcontext, String msg)
		{
			if (mLogFlag && msg != null)
			{
				// The package lookup runs inside the check, so it costs nothing while logging is
				// off.
				Log.v(tag, getAppInfo(mcontext) + msg);
			}
		}

		public static void d(Context mcontext, String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.d(tag, getAppInfo(mcontext) + msg);
			}
		}

		public static void i(Context mcontext, String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.i(tag, getAppInfo(mcontext) + msg);
			}
		}

		public static void w(Context mcontext, String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.w(tag, getAppInfo(mcontext) + msg);
			}
		}

		public static void e(Context mcontext, String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.e(tag, getAppInfo(mcontext) + msg);
			}
		}

		/**
		 * Combines the caller tag with the app-info prefix.
		 */
		public static void v(Context mcontext, String tag, String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.v(tag, getAppInfo(mcontext) + msg);
			}
		}

		public static void d(Context mcontext, String tag, String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.d(tag, getAppInfo(mcontext) + msg);
			}
		}

		public static void i(Context mcontext, String tag, String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.i(tag, getAppInfo(mcontext) + msg);
			}
		}

		public static void w(Context mcontext, String tag, String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.w(tag, getAppInfo(mcontext) + msg);
			}
		}

		public static void e(Context mcontext, String tag, String msg)
		{
			if (mLogFlag && msg != null)
			{
				Log.e(tag, getAppInfo(mcontext) + msg);
			}
		}
	}
