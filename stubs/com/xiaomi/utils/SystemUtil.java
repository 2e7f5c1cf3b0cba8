package com.xiaomi.utils;

import android.content.Context;

/**
 * Stand-in for the Xiaomi conference SDK's set-up helper (the SDK is not served on Maven Central).
 * It only remembers what it was started with; the real SDK's native libraries are not loaded.
 */
public final class SystemUtil {
    private static Context context;
    private static int appId;

    private SystemUtil() {
    }

    /**
     * Starts the SDK for the application with the given id.
     */
    public static synchronized void Init(Context ctx, int sdkAppId) {
        context = ctx;
        appId = sdkAppId;
    }

    /**
     * Stops the SDK, the reverse of {@link #Init(Context, int)}.
     */
    public static synchronized void UnInit() {
        context = null;
        appId = 0;
    }
}
