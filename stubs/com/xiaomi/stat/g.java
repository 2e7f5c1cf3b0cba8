package com.xiaomi.stat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Xiaomi statistics SDK's entry class (not served on Maven Central): a plain
 * stand-in that takes the calls the app makes and writes each tracked event to the log.
 */
public class g {

    private static final String TAG = "MiStat";

    private static boolean uploadEnabled;
    private static String userId;

    /**
     * Start-up with the app's id, key and channel.
     */
    public static void a(Context context, String appId, String appKey, boolean systemUploading, String channel) {
        Log.d(TAG, "init appId=" + appId + " channel=" + channel);
    }

    /**
     * The region the events belong to.
     */
    public static void a(boolean enabled, String region) {
        Log.d(TAG, "region " + region + " " + enabled);
    }

    /**
     * Whether events may be uploaded (the user's consent).
     */
    public static void a(boolean enabled) {
        uploadEnabled = enabled;
    }

    /**
     * Debug logging on or off.
     */
    public static void b(boolean enabled) {
        Log.d(TAG, "debug " + enabled);
    }

    /**
     * The user the following events belong to.
     */
    public static void a(String id) {
        userId = id;
    }

    /**
     * An event with its label.
     */
    public static void a(String event, String group) {
        a(event, group, null);
    }

    /**
     * An event with its label and parameters.
     */
    public static void a(String event, String group, h params) {
        Log.d(TAG, "event " + event + " group=" + group + " user=" + userId + " upload=" + uploadEnabled
                + " params=" + (params == null ? "{}" : params.values));
    }
}
