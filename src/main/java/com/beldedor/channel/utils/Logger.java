/*
 * Forwards messages to android.util.Log at info, verbose, debug and error level, and throwables at
 * warn level, each behind the same debug flag.
 */
package com.beldedor.channel.utils;

import android.util.Log;

import com.beldedor.channel.Constants;

/**
 * The analytics' log over android.util.Log, quiet unless Constants.DEBUG.
 */
public class Logger {

	public static void info(String tag, String msg) {
		if (Constants.DEBUG) {
			// String.valueOf passes a null msg on as the text "null".
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void verbose(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void debug(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void logThrowable(String tag, Throwable t) {
		if (Constants.DEBUG) {
			// Logs the throwable's stack trace at warn level, with no message text.
			Log.w(tag, t);
		}
	}
}
