/*
 * A WebViewClient that answers page requests from locally cached files when the page URL was
 * already cached at construction time, and otherwise starts a background preload and lets the
 * network serve requests. The cache decision is made once in the constructor and held in useCache
 * for the client's life, so a preload that finishes later does not switch this instance to cached
 * responses.
 */
package com.lanmera.preloadcache;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmera.preloadcache.log.PreloadLogger;

import java.io.File;
import java.io.FileInputStream;

public class PreloadWebViewClient extends WebViewClient {
    private String url;
    private int cacheVersion;
    private boolean useCache;

    public PreloadWebViewClient(String url, int cacheVersion, String type, Context context) {
        this.url = url;
        this.cacheVersion = cacheVersion;

        // With an empty type no cache check or preload happens, leaving useCache false.
        if (!TextUtils.isEmpty(type)) {
            useCache = CacheFiles.isCached(this.url);
            if (!useCache) {
                // No listener is passed, so this client is not told when the preload ends.
                PreloadManager.getInstance().preload(context, type, this.url, null);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load every navigation itself.
        return false;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {
        // Any certificate error cancels the load.
        handler.cancel();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse webResourceResponse = interceptCachedResponse(url);
        if (webResourceResponse == null) {
            return super.shouldInterceptRequest(view, url);
        }
        return webResourceResponse;
    }

    private WebResourceResponse interceptCachedResponse(String url) {
        PreloadLogger.log("PreloadWebViewClient", "  interceptRequest  url=" + url.toString()  +  "   use=" + useCache);
        WebResourceResponse response = null;
        if (useCache) {
            try {
                // Each sub-request is looked up by its own URL; a request with no file on disk
                // falls through to the network.
                String localPath = CacheFiles.getCachePath(url);
                if (CacheFiles.fileExists(localPath)) {
                    response = new WebResourceResponse(
                            CacheFiles.getMimeType(url),
                            "utf-8",
                            new FileInputStream(new File(localPath)));

                    PreloadLogger.log("PreloadWebViewClient", "  interceptRequest  income =" + url.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                PreloadLogger.error("PreloadWebViewClient", "  interceptRequest  error=" + e.getMessage());
            }
        }
        return response;
    }
}
