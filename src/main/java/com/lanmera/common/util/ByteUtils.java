/*
 * Encodes text as UTF-8 bytes, the same charset FileUtils uses for its text.
 */
package com.lanmera.common.util;

import java.nio.charset.Charset;

/**
 * Text to bytes.
 */
public class ByteUtils {

    public static byte[] toBytes(String text) {
        return text.getBytes(Charset.forName("UTF-8"));
    }
}
