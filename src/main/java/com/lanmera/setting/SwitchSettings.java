/*
 * Static getters and setters for three on/off switches stored in SharedPrefs, each under its own
 * key. Every getter returns true when nothing has been stored yet, so all three switches read as
 * on until set to false. The Context is passed through to SharedPrefs on every call.
 */
package com.lanmera.setting;

import android.content.Context;

import com.lanmera.common.util.SharedPrefs;

public class SwitchSettings {

    public static boolean getPushSwitch(Context context) {
        return SharedPrefs.getBoolean(context, "key_setting_push_switch", true);
    }

    public static void setPushSwitch(Context context, boolean isChecked) {
        SharedPrefs.putBoolean(context, "key_setting_push_switch", isChecked);
    }

    public static boolean getWifiCacheSwitch(Context context) {
        return SharedPrefs.getBoolean(context, "key_setting_wifi_cache_switch", true);
    }

    public static void setWifiCacheSwitch(Context context, boolean isChecked) {
        SharedPrefs.putBoolean(context, "key_setting_wifi_cache_switch", isChecked);
    }

    public static boolean getMicrophoneSwitch(Context context) {
        return SharedPrefs.getBoolean(context, "key_setting_microphone_switch", true);
    }

    public static void setMicrophoneSwitch(Context context, boolean isChecked) {
        SharedPrefs.putBoolean(context, "key_setting_microphone_switch", isChecked);
    }

}
