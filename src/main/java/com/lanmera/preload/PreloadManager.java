/*
 * Lazily created singleton that totals and clears preloaded data: the registered Preloadable tasks
 * plus the CacheFiles store.
 */
package com.lanmera.preload;

import com.lanmera.preloadcache.CacheFiles;

import java.util.ArrayList;
import java.util.List;

public class PreloadManager {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile PreloadManager instance;

    private List<Preloadable> tasks = new ArrayList<Preloadable>();

    private PreloadManager() {
    }

    public static PreloadManager getInstance() {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * With no tasks registered, the total is just the CacheFiles size.
     */
    public long getTotalSize() {
        long total = 0;
        for (Preloadable task : tasks) {
            total += task.getSize();
        }
        total += CacheFiles.getCacheSize();
        return total;
    }

    public void clearAll() {
        for (Preloadable task : tasks) {
            task.clear();
        }
        CacheFiles.clearCache();
    }

}
