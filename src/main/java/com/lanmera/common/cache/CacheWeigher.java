/*
 * Supplies a cache's total capacity and the weight of each entry.
 */
package com.lanmera.common.cache;

public interface CacheWeigher<K, V> {
    int maxSize();

    int sizeOf(K key, V value);
}
