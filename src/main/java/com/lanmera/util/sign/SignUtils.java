package com.lanmera.util.sign;

import com.lanmera.common.util.HashUtil;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the parameters of requests whose result the server must trust, such as a solo score.
 */
public final class SignUtils {

    /**
     * Secret shared with the server. It is signed along with the parameters but never sent.
     */
    private static final String APP_SECRET = "3f1c9a7e5b2d4c60a8e7f1d2c3b4a596";

    private SignUtils() {
    }

    public static String getAppSecret() {
        return APP_SECRET;
    }

    /**
     * Hex MD5 of the parameters sorted by name and joined as "name=value&name=value"; a null value
     * counts as an empty one. The map itself is left unchanged.
     */
    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(entry.getKey()).append('=').append(value);
        }
        return HashUtil.hash(sb.toString().getBytes(Charset.forName("UTF-8")));
    }
}
