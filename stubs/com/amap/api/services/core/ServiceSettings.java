/*
 * Stand-in for the AMap (Gaode) search SDK's ServiceSettings (com.amap.api:search, not served on
 * Maven Central): the process-wide settings of the search services.
 */
package com.amap.api.services.core;

/**
 * Process-wide search settings; only the result language is kept.
 */
public class ServiceSettings {

    private static final ServiceSettings INSTANCE = new ServiceSettings();

    private String language = "zh-CN";

    private ServiceSettings() {
    }

    public static ServiceSettings getInstance() {
        return INSTANCE;
    }

    /**
     * The language the search results are written in, e.g. "en".
     */
    public void setLanguage(String language) {
        this.language = language;
    }
}
