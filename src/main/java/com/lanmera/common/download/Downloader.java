/*
 * Checks that a string parses as a URL. If it does, fetch wraps it in a UrlRequest and delivers it
 * to the constructor's callback as a DeliveryTask run on the given executor. Strings that fail to
 * parse are dropped silently. submit and execute let callers queue any result for any callback on
 * that same executor.
 */
package com.lanmera.common.download;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;

public class Downloader<T extends DownloadResult> {

    private DownloadCallback callback;
    private Executor executor;

    /**
     * Each fetched URL is handed to the callback on the executor.
     */
    public Downloader(DownloadCallback<? super UrlRequest> callback, Executor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    public void submit(DownloadCallback<T> callback, DownloadResult result) {
        execute(new DeliveryTask(callback, result));
    }

    public void fetch(String url) {
        // Parsing here only filters the string; the UrlRequest still carries the original text,
        // not the URL object.
        URL u = toUrl(url);

        if (u != null) {
            submit(callback, new UrlRequest(url));
        }
    }

    public void execute(DeliveryTask delivery) {
        executor.execute(delivery);
    }

    private URL toUrl(String url) {
        URL u = null;
        // A MalformedURLException leaves u null, which makes fetch skip the request without
        // telling the callback.
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
        }

        return u;
    }

    public static class DeliveryTask implements Runnable {

        private DownloadCallback callback;

        private DownloadResult result;

        public DeliveryTask(DownloadCallback callback, DownloadResult result) {
            this.callback = callback;
            this.result = result;
        }

        @Override
        public void run() {
            // With a null callback the task does nothing.
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }
}
