/*
 * Holds home-page URLs built from the app base URL; DEFAULT_URL equals CHUFENG_URL.
 */
package com.lanmera.home;

import com.lanmera.app.AppUtils;

public class HomeUrls {
    public static final String CHUFENG_URL =
            AppUtils.getBaseUrl() + "/act/cms/chufeng//#page=index&id=be63dd5f-67ef-4611-9090-9e65cc3fe5ab";
    public static final String DEFAULT_URL = CHUFENG_URL;
}
