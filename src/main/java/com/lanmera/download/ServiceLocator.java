/*
 * Holds a registry of services keyed by name, built by init with an HttpDownloader under
 * "http_service". getService looks services up by that key and throws IllegalStateException if
 * init has not run; a second init also throws.
 */
package com.lanmera.download;

import android.content.Context;

import com.google.common.collect.Maps;

import java.util.Map;

public class ServiceLocator {

    private static Map<String, Service> services;

    private static boolean initialized = false;

    public static synchronized void init(Context context) {
        if (initialized) {
            fail("XgameService has been init");
        }
        services = Maps.newHashMap();
        HttpDownloader downloader = new HttpDownloader();
        downloader.init(context);
        services.put("http_service", downloader);
        initialized = true;
    }

    /**
     * 根据类型获取具体的服务提供者
     *
     * @param serviceClass 服务提供者的类型
     * @return 服务提供者实例
     */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T getService(String serviceClass) {
        checkInitialized();
        // An unknown key returns null; a mismatched T surfaces as a ClassCastException where the
        // caller assigns the result.
        return (T) services.get(serviceClass);

    }

    // 一直没有初始化，抛出异常
    private static void checkInitialized() {
        if (!initialized) {
            fail("XgameService has not been init");
        }
    }

    private static void fail(String reason) {
        throw new IllegalStateException(reason);
    }

}
