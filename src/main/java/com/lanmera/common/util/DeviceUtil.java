package com.lanmera.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device identity for statistics.
 */
public class DeviceUtil {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * A stable bucket 0-9 for A/B tests, taken from the device id.
     */
    public static String getAbTestId(Context context) {
        return String.valueOf(Math.abs(getDeviceId(context).hashCode() % 10));
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
