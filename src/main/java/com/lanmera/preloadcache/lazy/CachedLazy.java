package com.lanmera.preloadcache.lazy;

/**
 * Represents an object which can be created on demand and cached.
 *
 * @param <T> type of object which will be lazily initialized.
 *            <p>
 *            thread safe (synchronized) initialization.
 *            </p>
 */
public abstract class CachedLazy<T> extends Lazy<T> {
    /**
     * Cached value with volatile to ensure proper synchronization on multi-threaded
     * environment.
     */
    private volatile T cachedValue;

    /**
     * The result of create() is stored so that peek() returns it from then on.
     */
    @Override
    protected T initialize() {
        // The field is volatile, so the unlocked first peek() in getValue() sees a fully published
        // value.
        cachedValue = create();
        return cachedValue;
    }

    @Override
    public T peek() {
        return cachedValue;
    }
}
