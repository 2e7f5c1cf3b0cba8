package com.xiaomi.statistic.sdk;

/**
 * Stand-in for an event of the Xiaomi statistic upload SDK (not served on Maven Central): one
 * recorded event, held as the JSON text an uploader sends.
 */
public class e {

    private final String json;

    public e(String json) {
        this.json = json;
    }

    /**
     * The event as JSON text.
     */
    public String a() {
        return json;
    }
}
