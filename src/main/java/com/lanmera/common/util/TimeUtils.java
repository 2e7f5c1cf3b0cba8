package com.lanmera.common.util;

/**
 * Times against the current clock.
 */
public class TimeUtils {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Where now lies against the window [start, end] in milliseconds: -1 before it, 0 inside it,
     * 1 after it.
     */
    public static int compare(long start, long end) {
        long now = currentTimeMillis();
        if (now < start) {
            return -1;
        }
        return now > end ? 1 : 0;
    }
}
