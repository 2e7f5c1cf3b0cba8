package com.lanmera.common.lazy;

/**
 * <p/>
 * 延迟执行取值逻辑, 在调用{@link #reset()}方法后, 进行数据的重新加载.
 */
public abstract class LazyValue<T> {

    /**
     * <p/>
     * 获取对象, 如果对象尚未创建, 则将执行{@link #compute()}方法进行实例化.
     */
    public final T get() {
        // Lock-free fast path. peek() is checked again under the lock so only one thread calls
        // compute().
        T value = peek();
        if (value == null) {
            synchronized (this) {
                value = peek();
                if (value == null) {
                    value = compute();
                    // A null result would read as "not yet computed", so it is rejected.
                    if (value == null) {
                        throw new NullPointerException("call onConstructor return null.");
                    }
                    notifyAll();
                }
            }
        }
        return value;
    }

    /**
     * 重设数据
     */
    public synchronized void reset() {
    }

    /**
     * <p/>
     * 初始化数据
     */
    protected abstract T initialize();

    /**
     * <p/>
     * 在同步块内计算并保存数据.
     */
    protected abstract T compute();

    /**
     * <p/>
     * 返回被计算完成的数据, 如果尚未计算, 则返回null.
     */
    protected abstract T peek();
}
