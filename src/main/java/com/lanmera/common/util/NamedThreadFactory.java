package com.lanmera.common.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names pool threads "xgame-pool-N" so they can be told apart in logs.
 */
public class NamedThreadFactory implements ThreadFactory {

    private static final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "xgame-pool-" + count.getAndIncrement());
    }
}
