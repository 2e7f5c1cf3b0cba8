package com.lanmera.common.log;

import com.lanmera.common.util.Logger;

/**
 * Records a failure that the app survives.
 */
public class CrashLogger {

    public static void log(String message, Throwable throwable) {
        Logger.error("CrashLogger", message);
        Logger.error(throwable);
    }
}
