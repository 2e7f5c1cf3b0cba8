/*
 * Carries one URL string as a DownloadResult from Downloader.fetch to its callback.
 */
package com.lanmera.common.download;

public class UrlRequest implements DownloadResult {

    private String url;

    public UrlRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
