/*
 * Backs CacheManager.Cache with an Android LruCache whose capacity and entry weights come from a
 * CacheWeigher, or from a default of seven entries weighing one each. Values the LruCache evicts
 * are copied into a lazily built side map. A later get miss calls create(), which looks the key up
 * there, so an evicted entry can return to the cache.
 */
package com.lanmera.common.cache;

import android.util.LruCache;

import com.lanmera.common.collection.KeyValueMap;
import com.lanmera.common.lazy.SyncLazyValue;

class LruCacheImpl<K, V> implements CacheManager.Cache<K, V> {

    private final CacheWeigher weigher;

    private LruCache<K, V> lruCache;

    private static final CacheWeigher defaultWeigher = new CacheWeigher() {
        @Override
        public int maxSize() {
            return 7;
        }

        @Override
        public int sizeOf(Object key, Object value) {
            return 1;
        }
    };

    LruCacheImpl(CacheWeigher<K, V> weigher) {
        // A null weigher means the default: at most seven entries, each weighing one.
        this.weigher = weigher != null ? weigher : defaultWeigher;
        lruCache = createLruCache(this.weigher);
    }

    private static <K, V> LruCache<K, V> createLruCache(CacheWeigher<K, V> weigher) {
        return new SizedLruCache<>(weigher);
    }

    /**
     * Probes sizeOf with a null key and value, so a supplied weigher must accept nulls. A result
     * of 1 marks a count-based weigher whose non-positive maxSize falls back to 7. Any other
     * weigher with maxSize 0 or less throws, e.g. one weighing 4 with maxSize 0.
     */
    private static <K, V> int computeMaxSize(CacheWeigher<K, V> weigher) {
        int size = weigher.maxSize();
        if (weigher.sizeOf(null, null) == 1) {
            // use default
            if (size <= 0) {
                return defaultWeigher.maxSize();
            }
        } else if (size <= 0) {
            // user defined weigher mustn't <= 0
            throw new IllegalStateException("cache size must > 0");
        }

        return size;
    }

    @Override
    public V put(K key, V value) {
        return lruCache.put(key, value);
    }

    @Override
    public V get(K key) {
        return lruCache.get(key);
    }

    @Override
    public void clear() {
        lruCache.evictAll();
    }

    private static class SizedLruCache<K, V> extends LruCache<K, V> {

        private final CacheWeigher<K, V> weigher;

        // keeps evicted entries so that create() can restore them
        private final SyncLazyValue<KeyValueMap<K, V>> pool;

        SizedLruCache(CacheWeigher<K, V> weigher) {
            // computeMaxSize is static because it runs inside the super call, before this.weigher
            // is assigned.
            super(computeMaxSize(weigher));

            this.weigher = weigher;
            pool = new SyncLazyValue<KeyValueMap<K, V>>() {
                @Override
                protected KeyValueMap<K, V> initialize() {
                    return createMap();
                }

                protected KeyValueMap<K, V> createMap() {
                    return new KeyValueMap<>();
                }
            };
        }

        @Override
        public int sizeOf(K key, V value) {
            return weigher.sizeOf(key, value);
        }

        @Override
        protected V create(K key) {
            // peek is used so a miss does not build the side map; with no map, null tells LruCache
            // there is nothing to create.
            KeyValueMap<K, V> pool = this.pool.peek();
            return pool != null ? pool.get(key) : null;
        }

        @Override
        protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);

            KeyValueMap<K, V> pool = this.pool.get();
            // Eviction parks the old value for create(). A replacing put or an explicit remove
            // deletes the key instead, so an outdated value cannot come back.
            if (evicted) {
                pool.put(key, oldValue);
            } else {
                pool.remove(key);
            }
        }

        @Override
        public void trimToSize(int maxSize) {
            // evictAll passes -1 here, so clearing resets the pool before the entries are trimmed.
            if (maxSize <= 0) {
                pool.reset();
            }

            super.trimToSize(maxSize);
        }
    }
}
