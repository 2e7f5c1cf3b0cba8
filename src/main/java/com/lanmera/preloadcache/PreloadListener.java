package com.lanmera.preloadcache;

/**
 * Receives the outcome of the preload of one game's resources. Every method gets the resource URL
 * that is downloaded and the URL of the game it belongs to.
 */
public interface PreloadListener {

    /**
     * The download reached the given percent (0 to 100).
     */
    void onProgress(String resourceUrl, String gameUrl, int progress);

    /**
     * The resources are cached; path is where they were stored.
     */
    void onComplete(String resourceUrl, String gameUrl, String path);

    /**
     * The preload failed with the given message.
     */
    void onError(String resourceUrl, String gameUrl, String error);
}
