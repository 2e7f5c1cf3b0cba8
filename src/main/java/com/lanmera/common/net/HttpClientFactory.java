/*
 * Holds one OkHttpClient built when the class loads, retrying on connection failure, with a
 * 20-second connect timeout and 15-second read and write timeouts; getClient returns that same
 * instance every time.
 */
package com.lanmera.common.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientFactory {
    private static final OkHttpClient client = createClient();

    public static OkHttpClient getClient() {
        return client;
    }

    private static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();
    }
}
