/*
 * Caches per-request-key records for keys that contain a registered keyword, and rebuilds
 * responses from them. put stores a CacheEntry only for successful responses whose key matches,
 * taking the checksum from the X-Checksum header and the supplied group string; getChecksum and
 * getGroup read those fields back. getCachedResponse turns a fresh response into one whose body is
 * the stored group string, and closes the fresh body. Entries sit in a concurrent map and keywords
 * in a synchronized list, so single calls may come from several threads.
 */
package com.lanmera.cache;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 应用程序缓存管理器
 */

public class ResponseCache {
    ConcurrentHashMap<String, CacheEntry> entries = new ConcurrentHashMap<>();
    List<String> keywords = Collections.synchronizedList(new ArrayList<String>());

    public String getChecksum(String key) {
        CacheEntry entry = entries.get(key);
        if (entry != null) {
            return entry.getChecksum();
        }
        return null;
    }

    public String getGroup(String key) {
        CacheEntry entry = entries.get(key);
        if (entry != null) {
            return entry.getGroup();
        }
        return null;
    }

    /**
     * Returns null when the key has no entry; the rebuild must run before the close below because
     * it reads the original body's content type.
     */
    public Response getCachedResponse(String key, Response response) {
        CacheEntry entry = entries.get(key);
        Response cachedResponse = null;
        if (entry != null) {
            cachedResponse = rebuildResponse(response, entry.getGroup());
        }
        response.body().close();
        return cachedResponse;
    }

    /**
     * 添加关键字过滤项，存入包含这个关键字的网络请求缓存
     *
     * @param keyword 关键字
     */
    public void addKeyword(String keyword) {
        keywords.add(keyword);
    }

    /**
     * 查询key中是否包含任何配置的关键字
     *
     * @param key 参数
     * @return 返回查询结果
     */
    private boolean matchesKeyword(String key) {
        // A key matches when it equals a keyword or contains one as a substring, for example key
        // "/api/user/info" matches keyword "user"; with no keywords nothing matches.
        boolean exist = false;
        if (keywords.contains(key)) {
            return true;
        }
        for (int i = 0; i < keywords.size(); i++) {
            if (key.contains(keywords.get(i))) {
                return true;
            }
        }
        return exist;
    }

    /**
     * 缓存网络请求
     *
     * @param key       网络请求关键字
     * @param response  网络请求返回结果
     * @param groupName 缓存的响应内容
     */
    public void put(String key, Response response, String groupName) {
        if (TextUtils.isEmpty(key) || response == null || !matchesKeyword(key)) {
            return;
        }

        if (response.isSuccessful()) {
            // Null when the response carries no X-Checksum header, and the entry then stores a
            // null checksum.
            String checkSum = response.header("X-Checksum");
            // 存在缓存先删除，后覆写
            if (entries.contains(key)) {
                entries.remove(key);
            }

            CacheEntry cacheEntry = new CacheEntry(key, response, checkSum, groupName);
            entries.put(key, cacheEntry);
        }
    }

    /**
     * 用缓存的内容重建响应
     *
     * @param cachedResponse 原响应
     * @param content        缓存的响应内容
     * @return 重建后的响应
     */
    private Response rebuildResponse(Response cachedResponse, String content) {
        // The new body is the cached group string with the original content type, and the status
        // is set to 200 whatever the original code was.
        ResponseBody responseBody = ResponseBody.create(cachedResponse.body().contentType(), content);
        return new Response.Builder()
                .request(cachedResponse.request())
                .headers(cachedResponse.headers())
                .protocol(cachedResponse.protocol())
                .code(HttpURLConnection.HTTP_OK)
                .message(cachedResponse.message())
                .body(responseBody)
                .build();
    }
}
