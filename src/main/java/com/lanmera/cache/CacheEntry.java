/*
 * Holds the per-key record that ResponseCache keeps: the request key, the checksum header value
 * and the group string later served as a rebuilt body.
 */
package com.lanmera.cache;

import okhttp3.Response;

public class CacheEntry {
    String key;
    String checksum;
    String group;

    public CacheEntry(){

    }

    public CacheEntry(String key, Response response, String checksum, String group) {
        this.key = key;
        this.checksum = checksum;
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public String getChecksum() {
        return checksum;
    }

}
