package com.lanmera.common.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler for timeouts: sendDelayed queues a message by its what code, cancel drops it.
 */
public class DelayedMessageHandler extends Handler {

    public DelayedMessageHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    public void sendDelayed(int what, long delayMillis) {
        sendEmptyMessageDelayed(what, delayMillis);
    }

    public void cancel(int what) {
        removeMessages(what);
    }
}
