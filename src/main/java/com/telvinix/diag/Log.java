/*
 * Filters messages by one static threshold before passing them to android.util.Log. Lower levels
 * mean more output, and the same threshold applies to every caller in the process.
 */
package com.telvinix.diag;

/**
 * Prints through android.util.Log only at or above the set level.
 */
public class Log {

	/**
	 * Starts at INFO, so v and d print nothing until setLogLevel lowers the threshold, while w and
	 * e print.
	 */
	private static int mLogLevel = android.util.Log.INFO;

	public static void setLogLevel(int level) {
		mLogLevel = level;
	}

	public static void v(String tag, String msg) {
		// Android levels rise from VERBOSE to ERROR, so a message passes when the threshold is at
		// or below its own level: with WARN set, w and e print but v and d do not.
		if (mLogLevel <= android.util.Log.VERBOSE) {
			android.util.Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (mLogLevel <= android.util.Log.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (mLogLevel <= android.util.Log.WARN) {
			android.util.Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (mLogLevel <= android.util.Log.ERROR) {
			android.util.Log.e(tag, msg);
		}
	}
}
