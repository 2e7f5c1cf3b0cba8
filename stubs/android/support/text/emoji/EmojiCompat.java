/*
 * Stand-in for EmojiCompat of the support emoji library (com.android.support:support-emoji),
 * which is not served on Maven Central. Only the members the app calls. It draws no emoji of its
 * own: process hands the text back as it is, so the platform font shows the characters.
 */
package android.support.text.emoji;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Process-wide emoji helper. init starts the (empty) load, which completes on the main thread;
 * callbacks registered until then are told once it has, and a callback registered afterwards is
 * told on the main thread right after.
 */
public class EmojiCompat {

    private static volatile EmojiCompat instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A set, so a callback registered twice is told once.
     */
    private final Set<InitCallback> initCallbacks = new LinkedHashSet<>();
    private boolean loaded;

    private EmojiCompat(Config config) {
        initCallbacks.addAll(config.initCallbacks);
    }

    /**
     * The first call creates the instance and starts loading; later calls return it unchanged.
     */
    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat(config);
                    instance.load();
                }
            }
        }
        return instance;
    }

    /**
     * @throws IllegalStateException before init
     */
    public static EmojiCompat get() {
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return instance;
    }

    private void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<InitCallback> callbacks;
                synchronized (initCallbacks) {
                    loaded = true;
                    callbacks = new ArrayList<>(initCallbacks);
                    initCallbacks.clear();
                }
                for (InitCallback callback : callbacks) {
                    callback.onInitialized();
                }
            }
        });
    }

    public void registerInitCallback(final InitCallback callback) {
        synchronized (initCallbacks) {
            if (!loaded) {
                initCallbacks.add(callback);
                return;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onInitialized();
            }
        });
    }

    public void unregisterInitCallback(InitCallback callback) {
        synchronized (initCallbacks) {
            initCallbacks.remove(callback);
        }
    }

    /**
     * Returns the text unchanged (null stays null).
     */
    public CharSequence process(CharSequence charSequence) {
        return charSequence;
    }

    /**
     * Told once loading has finished (or failed).
     */
    public abstract static class InitCallback {
        public void onInitialized() {
        }

        public void onFailed(Throwable throwable) {
        }
    }

    /**
     * Settings for init; the callbacks registered here are told when that load finishes.
     */
    public abstract static class Config {
        private final Set<InitCallback> initCallbacks = new LinkedHashSet<>();

        public Config registerInitCallback(InitCallback initCallback) {
            initCallbacks.add(initCallback);
            return this;
        }
    }
}
