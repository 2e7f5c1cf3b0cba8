/*
 * Formats a byte count with one decimal in the largest fitting unit up to TB, and as plain bytes
 * below 1024.
 */
package com.lanmera.common.util;

import java.util.Locale;

/**
 * Human-readable byte counts: "512B", "1.5KB", "2.0MB", "1.1GB".
 */
public class FileSizeUtils {

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        // Bytes of at least 1024 make the loop run once or more, so unit ends at 0 or above; 1536
        // divides once to 1.5, giving 1.5KB, and values past TB stay in TB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }
}
