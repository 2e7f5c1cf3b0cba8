/*
 * Reads and writes typed values in private SharedPreferences files, each getter falling back to
 * the given default when the key is absent. Every form without a file name forwards to the
 * file-name form with one fixed file, so both address the same store. Writes use apply, which
 * updates the in-memory values at once and saves to disk in the background, so a read right after
 * a put sees the new value. putParcel and getParcel keep Parcelable data as Base64 text in the
 * default file.
 */
package com.lanmera.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

/**
 * SharedPreferences helpers. The three-argument forms use the app's default file; the forms with a
 * file name use that file.
 */
public class SharedPrefs {

    /**
     * File used by every form without a file argument, including the parcel pair; renaming it
     * loses access to data already saved under it.
     */
    private static final String DEFAULT_FILE = "xgame_prefs";

    private static SharedPreferences prefs(Context context, String file) {
        // MODE_PRIVATE keeps the file to this app; the framework hands out the same instance for a
        // name, so repeated calls here share one cache.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getString(context, DEFAULT_FILE, key, defValue);
    }

    public static String getString(Context context, String file, String key, String defValue) {
        // A value of another type stored under the same key makes SharedPreferences throw
        // ClassCastException instead of returning the default.
        return prefs(context, file).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        putString(context, DEFAULT_FILE, key, value);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply returns before the disk write finishes.
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getBoolean(context, DEFAULT_FILE, key, defValue);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(context, DEFAULT_FILE, key, value);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getInt(context, DEFAULT_FILE, key, defValue);
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        return prefs(context, file).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        putInt(context, DEFAULT_FILE, key, value);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getLong(context, DEFAULT_FILE, key, defValue);
    }

    public static long getLong(Context context, String file, String key, long defValue) {
        return prefs(context, file).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        putLong(context, DEFAULT_FILE, key, value);
    }

    public static void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    public static void remove(Context context, String file, String key) {
        prefs(context, file).edit().remove(key).apply();
    }

    public static void clear(Context context, String file) {
        // Removes every key in that file, including keys not written through this class.
        prefs(context, file).edit().clear().apply();
    }

    /**
     * Stores the parcelled bytes as Base64 text.
     */
    public static void putParcel(Context context, String key, Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            // Only the object's fields are written, not its class, so a reader must know which
            // CREATOR to use.
            value.writeToParcel(parcel, 0);
            putString(context, key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
        } finally {
            // The parcel goes back to the pool even when writing fails; marshall has already
            // copied its bytes into a new array.
            parcel.recycle();
        }
    }

    /**
     * Returns a parcel positioned at its start, or null when nothing is stored. The caller reads
     * it with the matching CREATOR.
     */
    public static Parcel getParcel(Context context, String key) {
        // Reads the default file, the same one putParcel writes to.
        String text = getString(context, key, null);
        if (text == null) {
            return null;
        }
        byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // The position is reset to 0 so reading starts at the first field.
        parcel.setDataPosition(0);
        // The caller owns this pooled parcel and should recycle it after reading.
        return parcel;
    }
}
