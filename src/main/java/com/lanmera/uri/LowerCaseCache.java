/*
 * Stores values under keys lower-cased by UrlUtils.normalizeKey, so lookups ignore letter case.
 */
package com.lanmera.uri;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 大小写不敏感的对象缓存
 */
public class LowerCaseCache<T> {

	private final HashMap<String, T> map = new HashMap<>();

	public T put(String key, T value) {
		// Empty key or null value: nothing stored, returns null.
		if(TextUtils.isEmpty(key) || value == null) {
			return null;
		}
		return map.put(UrlUtils.normalizeKey(key), value);
	}

	public T get(String key) {
		return map.get(UrlUtils.normalizeKey(key));
	}

}
