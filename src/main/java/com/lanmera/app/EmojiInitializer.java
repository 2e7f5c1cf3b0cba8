/*
 * Sets up EmojiCompat once per process with the bundled emoji font and hands callers the ready
 * instance. setApplication must run before install. install initialises on the first call and
 * registers the caller's callback with the shared EmojiCompat instance on every call.
 */
package com.lanmera.app;

import android.app.Application;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.bundled.BundledEmojiCompatConfig;

import com.lanmera.common.log.CrashLogger;

public final class EmojiInitializer {

    private static Application application;
    /**
     * Volatile for the double-checked lock in initEmojiOnce, so a thread that sees true also sees
     * the finished init.
     */
    private static volatile boolean installed = false;

    public static void setApplication(Application application) {
        EmojiInitializer.application = application;
    }

    public static void install(EmojiLoadCallback callback) {
        initEmojiOnce(callback);
        EmojiCompat.get().registerInitCallback(callback);
    }

    private static void initEmojiOnce(EmojiLoadCallback callback) {
        if (EmojiInitializer.application == null) {
            // Thrown when setApplication has not supplied an Application yet.
            throw new IllegalArgumentException("please call install first");
        }

        if (!installed) {
            synchronized (EmojiInitializer.class) {
                if (!installed) {
                    EmojiCompat.Config config = new BundledEmojiCompatConfig(EmojiInitializer.application);
                    config.registerInitCallback(callback);
                    EmojiCompat.init(config);
                    installed = true;
                }
            }
        }
    }

    public static abstract class EmojiLoadCallback extends EmojiCompat.InitCallback {
        @Override
        public void onFailed(Throwable throwable) {
            CrashLogger.log("EmojiProvider load fail..", throwable);
            unregister();
        }

        /**
         * Final, so subclasses receive the instance through onEmojiReady; both success and failure
         * unregister, so a callback is not kept after it has fired.
         */
        @Override
        public final void onInitialized() {
            onEmojiReady(EmojiCompat.get());
            unregister();
        }

        protected final void unregister() {
            EmojiCompat.get().unregisterInitCallback(this);
        }

        public abstract void onEmojiReady(EmojiCompat emojiCompat);
    }
}
