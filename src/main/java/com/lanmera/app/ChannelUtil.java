/*
 * Works out the distribution channel and the app's version name, each looked up once and then
 * cached in a static field.
 */
package com.lanmera.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanmera.ChannelConfig;
import com.lanmera.common.util.AppVersionUtil;

import java.util.Map;

public class ChannelUtil {
    private final static String TAG = ChannelUtil.class.getSimpleName();

    /**
     * Once set, the first resolved channel is kept for the life of the process.
     */
    private static String channel = null;

    private static String versionName = null;
    /**
     * in a session,we only show what channel first that we use.
     */
    public static String getChannel() {

        if (channel == null) {
            Context context = XgameApplication.getContext();
            if ("com.lanmera.migo".equals(context.getPackageName())) {
                String versionCode = String.valueOf(AppVersionUtil.getVersionCode(context));

                // The last two digits of the version code select the channel: a version code of
                // 1234 gives "34", and the first entry in ChannelConfig.channelCodes whose value
                // is "34" supplies its key.
                String lastTwoBit = versionCode.substring(versionCode.length() - 2);

                for (Map.Entry<String, String> entry : ChannelConfig.channelCodes.entrySet()) {
                    if (entry.getValue().equals(lastTwoBit)) {
                        channel = entry.getKey();
                        break;
                    }
                }
                // No matching entry falls back to "india-unknown"; any other package name gets
                // "googleplay".
                if (TextUtils.isEmpty(channel)) {
                    channel = "india-unknown";
                }
            } else {
                channel = "googleplay";
            }
            Log.d(TAG, "just show first,channel: " + channel);
        }
        return channel;
    }

    public static String getVersionName() {
        // Cached only when the lookup succeeds; after NameNotFoundException it stays null, null is
        // returned, and the next call tries again.
        if (versionName == null){
            try {
                Context context = XgameApplication.getContext();
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

}
