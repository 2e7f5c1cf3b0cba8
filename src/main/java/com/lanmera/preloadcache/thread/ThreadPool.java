package com.lanmera.preloadcache.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads of the preload cache. A download worker keeps its thread for as long as it
 * runs, so the pool grows as needed.
 */
public class ThreadPool {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    public static void submit(Runnable task) {
        executor.submit(task);
    }
}
