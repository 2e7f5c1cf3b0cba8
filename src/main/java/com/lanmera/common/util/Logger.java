/*
 * Forwards messages to android.util.Log at debug, info, warn and error levels, each guarded by one
 * static switch that setEnabled flips for every caller. log and d route to debug, and e routes to
 * error.
 */
package com.lanmera.common.util;

import android.util.Log;

/**
 * App log facade over android.util.Log. Every level goes through one switch, so logging can be
 * turned off at once.
 */
public class Logger {

    /**
     * Shared by every method; true until setEnabled(false) is called.
     */
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg, Throwable t) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg), t);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void error(Throwable t) {
        if (enabled) {
            // Uses the fixed tag "Logger", the throwable's toString as message and its stack trace
            // attached.
            Log.e("Logger", String.valueOf(t), t);
        }
    }
}
