/*
 * Hashes bytes with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.lanmera.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex MD5 digest, used as a file-safe key.
 */
public class HashUtil {

    public static String hash(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns a signed byte such as -1 into 255, printed as ff; %02x
                // pads 10 to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so this is wrapped as unchecked.
            throw new IllegalStateException(e);
        }
    }
}
