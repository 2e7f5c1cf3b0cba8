package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MiPush SDK's client (not served on Maven Central). A plain stand-in: there is
 * no push server, so registering only logs the request and no registration result follows.
 */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        Log.d("MiPushClient", "registerPush appId=" + appId);
    }
}
