package com.lanmera.mi_lianmai;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread on which the voice chat engine's work runs, one task after another in
 * the order posted, so set-up, joining, leaving and tear-down never overlap and never block the
 * main thread.
 */
public final class QueueHandler extends Handler {
    private static volatile QueueHandler instance;

    private QueueHandler(HandlerThread thread) {
        super(thread.getLooper());
    }

    public static QueueHandler getInstance() {
        if (instance == null) {
            synchronized (QueueHandler.class) {
                if (instance == null) {
                    HandlerThread thread = new HandlerThread("lianmai-queue");
                    thread.start();
                    instance = new QueueHandler(thread);
                }
            }
        }
        return instance;
    }
}
