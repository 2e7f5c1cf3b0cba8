/*
 * Persists string values per key in a private SharedPreferences file, reached through the
 * PreloadManager's context; while that context is null, reads return null and writes are dropped.
 */
package com.lanmera.preloadcache;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadFileInfoStore {
    private static SharedPreferences getPreferences() {
        if (PreloadManager.getInstance().getContext() != null) {
            return PreloadManager.getInstance().getContext().getSharedPreferences("down_load_file_infos", Context.MODE_PRIVATE);
        } else {
            return null;
        }
    }

    static String getFileInfo(String key, String defValue) {
        SharedPreferences preferences = getPreferences();
        // Returns null, not defValue, when no context is set.
        return preferences != null ? preferences.getString(key, defValue) : null;
    }

    static void putFileInfo(String key, String value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }
}
