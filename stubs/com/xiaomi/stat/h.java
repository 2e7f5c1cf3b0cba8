package com.xiaomi.stat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Xiaomi statistics SDK's event parameters (not served on Maven Central).
 */
public class h {

    final Map<String, String> values = new LinkedHashMap<>();

    /**
     * Adds one parameter.
     */
    public void a(String key, String value) {
        values.put(key, value);
    }
}
