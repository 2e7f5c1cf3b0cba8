package com.lanmera.util;

import android.text.TextUtils;

/**
 * Small value conversions and text checks.
 */
public class BirthdayUtils {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Also true for the text "null", which servers and JSON sometimes send for a missing value.
     */
    public static boolean isNullString(String text) {
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    public static String intToString(int value) {
        return String.valueOf(value);
    }

    public static String valueOf(int value) {
        return String.valueOf(value);
    }

    public static String longToString(long value) {
        return String.valueOf(value);
    }

    /**
     * The source code of a statistics event as text.
     */
    public static String getSource(int source) {
        return String.valueOf(source);
    }

    /**
     * 0 for null or non-numeric text.
     */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
