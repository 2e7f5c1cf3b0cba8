/*
 * Static helpers for voice chat: requesting its runtime permissions, storing in shared preferences
 * whether it starts switched on, and reading the microphone switch from settings. A null argument
 * makes each helper return early without touching Android APIs.
 */
package com.lanmera.lianmai.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.lanmera.common.util.SharedPrefs;
import com.lanmera.setting.SwitchSettings;
import com.lanmera.util.PermissionUtils;

/**
 * 描述：连麦的工具类
 */
public final class LianMaiUtils {

    private static final String TAG = "LianMaiUtils";

    // 是否开启连麦功能
    public static final boolean ENABLE_LIANMAI = true;
    public static final boolean LIANMAI_DEBUG_ON = false;
    public static final String LIANMAI_DEBUG_IN_ROOM = "LianMai Room IN";
    public static final String LIANMAI_DEBUG_OUT_ROOM = "LianMai Room OUT";
    public static final String LIANMAI_DEBUG_ERROR = "LianMai Error : ";

    /**
     * Preference file and key holding the saved on/off choice; the default applies until
     * saveOpenOrCloseLianMai first writes it.
     */
    private static final String LIANMAI_PREF = "lianmai_preferences";
    private static final String LIANMAI_PREF_KEY_OPEN = "lianmai_open";
    private static final boolean LIANMAI_OPEN_DEFAULT = true;

    /**
     * 声明连麦需要的权限
     */
    private static final String[] permissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private LianMaiUtils() {
    }


    /**
     * 检测需要的连麦动态权限
     */
    public static void checkPermissions(Activity activity, PermissionUtils.PermissionCallback permissionCallback) {
        // A null activity or callback skips the request entirely, so in that case the callback is
        // never invoked.
        if (activity == null || permissionCallback == null) {
            return;
        }

        // 检查权限
        PermissionUtils.doRequestPermissions(activity, false, false, permissionCallback, permissions);
    }

    /**
     * 保存语音连麦的默认打开/关闭选项
     */
    public static void saveOpenOrCloseLianMai(final Context mContext, final boolean isOpen) {
        if (mContext == null) {
            return;
        }
        SharedPrefs.putBoolean(mContext, LIANMAI_PREF, LIANMAI_PREF_KEY_OPEN, isOpen);
    }

    /**
     * 创建时默认启动语音连麦
     */
    public static boolean defaultOpenLianMai(final Context mContext) {
        // A null context returns true, the same answer as the unsaved default.
        if (mContext == null) {
            return true;
        }
        boolean isOpenLianMai = SharedPrefs.getBoolean(mContext, LIANMAI_PREF, LIANMAI_PREF_KEY_OPEN, LIANMAI_OPEN_DEFAULT);
        return isOpenLianMai;
    }

    /**
     * 是否开启连麦功能
     */
    public static boolean isLianMaiUserAgreementEnabled(Context context) {
        // Without a context the answer is false, the opposite of defaultOpenLianMai's null case.
        if (context == null) {
            return false;
        }

        return SwitchSettings.getMicrophoneSwitch(context);
    }
}
