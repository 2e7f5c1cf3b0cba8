/*
 * Declares a download service that reports a URL's outcome to a success-or-error callback.
 */
package com.lanmera.download;

public interface Downloader extends Service {

    interface DownloadCallback {
        void onSuccess(String url, String path);

        void onError(String url, String message);
    }

    void download(String url, DownloadCallback callback);

}
