/*
 * Holds one OkHttpClient built once at class initialisation and shared by every caller, retrying
 * on connection failure with a 20 second connect timeout and 15 second read and write timeouts.
 */
package com.lanmera.preloadcache.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientHolder {

    private static final OkHttpClient client = createClient();

    public static OkHttpClient getClient() {
        return client;
    }

    private static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }
}
