/*
 * Keeps the peer playout volume as one int under a fixed key in a named preferences file via
 * SharedPrefs; a null context makes reads return -1 and writes do nothing.
 */
package com.lanmera.mi_lianmai;

import android.content.Context;

import com.lanmera.common.util.SharedPrefs;

public final class LianMaiUtils {
    private LianMaiUtils() {}

    private static final String LIANMAI_PREF = "lianmai_preferences";
    private static final String LIANMAI_PREF_KEY_PEER_VOLUME = "lianmai_peer_volume";
    /**
     * Also what a read returns when no volume was ever saved; callers treat a negative value as
     * unset.
     */
    private static final int LIANMAI_PEER_VOLUME_DEFAULT = -1;

    public static int getPeerVolume(Context context) {
        return context != null
                ? SharedPrefs.getInt(context, LIANMAI_PREF, LIANMAI_PREF_KEY_PEER_VOLUME, LIANMAI_PEER_VOLUME_DEFAULT)
                : LIANMAI_PEER_VOLUME_DEFAULT;
    }

    public static void setPeerVolume(Context context, int volume) {
        if (context != null) {
            SharedPrefs.putInt(context, LIANMAI_PREF, LIANMAI_PREF_KEY_PEER_VOLUME, volume);
        }
    }

}
