/*
 * Receives progress updates and View visibility constants for one tracked preload.
 */
package com.lanmera.preloadcache.widget;

public interface ProgressView {
    void setProgress(int progress);

    void setVisibility(int visibility);
}
