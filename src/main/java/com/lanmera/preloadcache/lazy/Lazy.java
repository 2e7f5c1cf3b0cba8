package com.lanmera.preloadcache.lazy;

/**
 * Represents an object which can be created on demand.
 *
 * @param <T> type of object which will be lazily initialized.
 */
public abstract class Lazy<T> {
    /**
     * <p>
     * thread safe (synchronized) initialization.
     * </p>
     *
     * @return the object which is initialized.
     */
    public final T getValue() {
        // Double-checked initialization: a fast unlocked read, then a second read under the lock.
        // Another thread may have initialized between the two.
        T value = peek();
        if (value == null) {
            synchronized (this) {
                value = peek();
                if (value == null) {
                    // This runs at most once per instance while initialize() keeps returning
                    // non-null.
                    value = initialize();

                    if (value == null) {
                        // A null result is rejected. Otherwise every call would try to initialize
                        // again.
                        throw new NullPointerException("call onConstructor return null.");
                    }
                    // Wakes any thread waiting on this instance's monitor.
                    notifyAll();
                }
            }
        }
        return value;
    }

    /**
     * Create a instance of object when the object get the first use.
     *
     * @return new instance of object.
     */
    protected abstract T create();

    /**
     * @return Return the initialized value.
     */
    protected abstract T initialize();

    /**
     * Used for {@link #getValue()} to get value.
     *
     * @return Return the initialized value.
     */
    protected abstract T peek();
}
