/*
 * Static wrappers over android.util.Log that turn every message into text with String.valueOf, so
 * a null message logs as "null". Calls without a tag use TAG. d, info and logError only forward to
 * debug, log and error, and error(Throwable) passes the throwable on so its stack trace is logged
 * too.
 */
package com.obnelio.common.util;

import android.util.Log;

/**
 * The app's log, on android.util.Log.
 */
public class Logger {

    private static final String TAG = "WifiApp";

    public static void log(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(Object msg) {
        debug(msg);
    }

    public static void d(String tag, Object msg) {
        debug(tag, msg);
    }

    public static void info(String tag, Object msg) {
        log(tag, msg);
    }

    public static void warn(Object msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void error(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(Throwable e) {
        error(e);
    }
}
