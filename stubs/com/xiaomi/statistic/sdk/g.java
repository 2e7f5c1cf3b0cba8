package com.xiaomi.statistic.sdk;

/**
 * Stand-in for the upload result of the Xiaomi statistic upload SDK (not served on Maven
 * Central): the HTTP code of an upload and the text that came with it.
 */
public class g {

    private final int code;
    private final String message;

    public g(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
