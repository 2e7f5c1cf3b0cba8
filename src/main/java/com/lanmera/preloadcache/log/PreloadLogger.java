package com.lanmera.preloadcache.log;

import com.lanmera.common.util.Logger;

/**
 * Log output of the preload cache, written through the app's logger.
 */
public class PreloadLogger {

    private PreloadLogger() {
    }

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger.error(tag, msg);
    }
}
