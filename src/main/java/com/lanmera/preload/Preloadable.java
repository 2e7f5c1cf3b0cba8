/*
 * Contract for preloaded data that can report its size and clear itself.
 */
package com.lanmera.preload;

public interface Preloadable {

    public long getSize();

    public void clear();
}
