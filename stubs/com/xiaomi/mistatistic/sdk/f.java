package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the entry class of the Xiaomi MiStatistic SDK (not served on Maven Central): a
 * plain stand-in that checks and logs its start-up and keeps the switch the app sets.
 */
public class f {

    private static final String TAG = "MiStatistic";

    private static boolean enabled;

    /**
     * Starts the SDK with the app's id, key and channel; a missing context, id or key is refused.
     */
    public static void a(Context context, String appId, String appKey, String channel) throws e {
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            throw new e("context, app id and app key are required");
        }
        Log.d(TAG, "init appId=" + appId + " channel=" + channel);
    }

    /**
     * Turns the SDK's reporting on or off.
     */
    public static void a(boolean enable) {
        enabled = enable;
    }
}
