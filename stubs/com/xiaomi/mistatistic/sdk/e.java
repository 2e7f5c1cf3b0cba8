package com.xiaomi.mistatistic.sdk;

/**
 * Stand-in for the exception of the Xiaomi MiStatistic SDK (not served on Maven Central): thrown
 * when the SDK is started with unusable arguments.
 */
public class e extends Exception {

    public e(String message) {
        super(message);
    }
}
