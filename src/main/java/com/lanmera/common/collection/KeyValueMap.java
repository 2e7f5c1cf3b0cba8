package com.lanmera.common.collection;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A map whose values are softly held: the memory manager may drop them under pressure, after
 * which get answers null.
 */
public class KeyValueMap<K, V> {

    private final Map<K, SoftReference<V>> map = new HashMap<>();

    public synchronized V get(K key) {
        SoftReference<V> ref = map.get(key);
        V value = ref == null ? null : ref.get();
        if (ref != null && value == null) {
            map.remove(key);
        }
        return value;
    }

    public synchronized void put(K key, V value) {
        map.put(key, new SoftReference<>(value));
    }

    public synchronized void remove(K key) {
        map.remove(key);
    }
}
