/*
 * Forwards to android.util.Log at verbose, debug, info and warn level. Every call sits behind the
 * static flag Constants.sOpenLog, which starts false.
 */
package com.calsario.channel;

import android.util.Log;

/**
 * android.util.Log, quiet unless ChannelS.setDebug(true).
 */
public class LogUtil {

	public static void v(String tag, String msg) {
		if (Constants.sOpenLog) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (Constants.sOpenLog) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (Constants.sOpenLog) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (Constants.sOpenLog) {
			Log.w(tag, msg);
		}
	}

	/**
	 * Logs the throwable's stack trace at warn level, with no message.
	 */
	public static void w(String tag, Throwable e) {
		if (Constants.sOpenLog) {
			Log.w(tag, e);
		}
	}
}
