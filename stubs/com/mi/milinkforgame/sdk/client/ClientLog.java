package com.mi.milinkforgame.sdk.client;

import android.util.Log;

/**
 * Stand-in for the MiLink SDK's client log (not served on Maven Central): writes to the Android
 * log.
 */
public class ClientLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
