/*
 * Reads the install channel from the manifest's UMENG_CHANNEL meta-data and passes the context,
 * two fixed strings and the channel to f.a, then calls f.a(true). A failed package lookup falls
 * back to "unknown".
 */
package com.lanmera.statistic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MiStatInitializer {

    public static void init(Context context) {
        String channel;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            // Missing meta-data gives "unknown", but a bundle without this key yields a null
            // channel.
            channel = bundle != null ? bundle.getString("UMENG_CHANNEL") : "unknown";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            channel = "unknown";
        }
        try {
            com.xiaomi.mistatistic.sdk.f.a(context, "YOUR_APP_ID", "YOUR_APP_KEY", channel);
            com.xiaomi.mistatistic.sdk.f.a(true);
        } catch (com.xiaomi.mistatistic.sdk.e e) {
            e.printStackTrace();
        }
    }
}
