/*
 * Chainable builder for string parameters. put skips keys that BirthdayUtils.isNullString rejects
 * and creates the ArrayMap on the first accepted key, so getParams returns null until then.
 */
package com.lanmera.statistic;

import android.util.ArrayMap;

import com.lanmera.util.BirthdayUtils;

import java.util.Map;

public class StatParams {
    Map<String, String> params;

    public StatParams put(String key, String value) {

        if (!BirthdayUtils.isNullString(key)) {
            if (params == null) {
                params = new ArrayMap<String, String>();
            }
            params.put(key, value);
        }
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

}
