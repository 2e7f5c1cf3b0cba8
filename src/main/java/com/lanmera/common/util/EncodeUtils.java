package com.lanmera.common.util;

import android.util.Base64;

/**
 * URL-safe Base64 text of bytes, for values that travel in URLs.
 */
public class EncodeUtils {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
