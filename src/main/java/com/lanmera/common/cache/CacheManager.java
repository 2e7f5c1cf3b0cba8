/*
 * Creates LRU caches backed by LruCacheImpl and registers each one in a weak map, so clearAll can
 * empty every cache still referenced elsewhere while caches nobody holds drop out of the registry.
 */
package com.lanmera.common.cache;

import java.util.WeakHashMap;

public final class CacheManager {

    /**
     * Only the keys matter; every value stored is null.
     */
    private static final WeakHashMap<Cache, Object> instances = new WeakHashMap<>(7);

    public static <K, V> Cache<K, V> createCache(CacheWeigher<K, V> weigher) {
        return createCache(weigher, 1);
    }

    public static <K, V> Cache<K, V> createCache(CacheWeigher<K, V> weigher, int initialCapacity) {
        final LruCacheImpl<K, V> cache = new LruCacheImpl<>(weigher);
        instances.put(cache, null);
        return cache;
    }

    public static void clearAll() {
        for (Cache cache : instances.keySet()) {
            cache.clear();
        }
    }


    public interface Cache<K, V> {
        V get(K key);

        V put(K key, V value);

        void clear();
    }
}
