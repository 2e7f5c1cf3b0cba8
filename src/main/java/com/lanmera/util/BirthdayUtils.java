package com.lanmera.util;

/**
 * Small value conversions.
 */
public class BirthdayUtils {

    public static String longToString(long value) {
        return String.valueOf(value);
    }
}
