/*
 * Reports whether a call comes within 1000 ms of the previous one, using one static timestamp that
 * all callers share.
 */
package com.lanmera.util;

/**
 * 防按钮快速点击抖动
 */
public class ClickThrottle {
    private static long lastCallTime;
    private static int intervalMillis = 1000;

    public static boolean isRapidRepeat() {
        long current = System.currentTimeMillis();
        boolean isRapidRepeat = (current - lastCallTime) <= intervalMillis;
        lastCallTime = current;
        return isRapidRepeat;
    }
}
