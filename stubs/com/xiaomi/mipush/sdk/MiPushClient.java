package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Collections;

/**
 * Stand-in for the MiPush SDK's client (not served on Maven Central). A plain stand-in: there is
 * no push server, so registering answers at once with a registration id made from the app id,
 * delivered to the app's receiver (the one declared for the RECEIVE_MESSAGE action) as the SDK
 * delivers it, by a broadcast.
 */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        Log.d("MiPushClient", "registerPush appId=" + appId);
        MiPushCommandMessage result = new MiPushCommandMessage("register",
                Collections.singletonList("regid-" + appId), 0);
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, result));
    }
}
