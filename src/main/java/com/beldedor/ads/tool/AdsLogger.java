/*
 * Every method writes to Android's log under one tag, but only while debugMode is on; otherwise a
 * call costs just the flag check.
 */
package com.beldedor.ads.tool;

import android.util.Log;

/**
 * The ads SDK's log, quiet until the config's log_level or the app turns it on.
 */
public class AdsLogger {
    private static final String TAG = "BeldedorAds";
    /**
     * Static and not volatile; setDebugMode switches logging on or off for every caller at once.
     */
    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void debug(String msg) {
        if (debugMode) {
            // String.valueOf turns a null message into the text "null" instead of throwing.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (debugMode) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        warn(msg, null);
    }

    public static void warn(String msg, Throwable t) {
        if (debugMode) {
            Log.w(TAG, String.valueOf(msg), t);
        }
    }

    public static void error(String msg) {
        if (debugMode) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    /**
     * Logs the throwable at info level, unlike logException, which uses error level.
     */
    public static void log(String msg, Throwable t) {
        if (debugMode) {
            Log.i(TAG, String.valueOf(msg), t);
        }
    }

    public static void logException(String msg, Throwable t) {
        if (debugMode) {
            Log.e(TAG, String.valueOf(msg), t);
        }
    }
}
