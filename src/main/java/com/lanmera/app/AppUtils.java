package com.lanmera.app;

/**
 * App-wide settings. The API base URL is the system property "migo.api.url" (README: "The API
 * base URL"); without it the server on this machine is used.
 */
public class AppUtils {

    public static final String API_URL_PROPERTY = "migo.api.url";

    private static final String DEFAULT_API_URL = "http://127.0.0.1:8080";

    /**
     * The app's log tag.
     */
    public static String getTag() {
        return "Migo";
    }

    /**
     * The host of the API base URL.
     */
    public static String getHost() {
        return android.net.Uri.parse(getBaseUrl()).getHost();
    }

    /**
     * The base URL without a trailing slash.
     */
    public static String getBaseUrl() {
        String url = System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
