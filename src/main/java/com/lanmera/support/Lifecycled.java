/*
 * Contract for objects that report whether they are available and can be released.
 */
package com.lanmera.support;

public interface Lifecycled {
    boolean isAvailable();
    void release();
}
