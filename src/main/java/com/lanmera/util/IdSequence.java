/*
 * Assigns request codes 1000, 1001 and 1002 from a shared counter, in declaration order.
 */
package com.lanmera.util;

public class IdSequence {
    private static int counter = 1000;

    public interface IdKinds {
        int REQUEST_PICK_IMAGES = counter++;
        int REQUEST_REPORT_REPLY = counter++;
        int REQUEST_REPORT_DETAIL = counter++;
    }
}
