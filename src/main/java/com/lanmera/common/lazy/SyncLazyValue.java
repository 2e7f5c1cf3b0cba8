/*
 * Keeps the computed value in a volatile field so LazyValue.get can read it without locking, and
 * reset clears it so the next get recomputes it.
 */
package com.lanmera.common.lazy;

/**
 * <p/>
 * 对{@link LazyValue}加以实现, 采用同步获取的方式.
 */
public abstract class SyncLazyValue<T> extends LazyValue<T> {

    private volatile T value;

    @Override
    protected T compute() {
        value = initialize();
        return value;
    }

    @Override
    public T peek() {
        return value;
    }

    @Override
    public synchronized void reset() {
        super.reset();
        value = null;
        notifyAll();
    }
}
