package com.lanmera.util;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Releasing WebViews that a game screen no longer needs.
 */
public class WebViewUtils {

    /**
     * Stops loading and empties the page, keeping the view usable.
     */
    public static void clear(WebView webView) {
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.clearHistory();
        }
    }

    /**
     * Detaches the view from its parent and destroys it.
     */
    public static void destroy(WebView webView) {
        if (webView != null) {
            clear(webView);
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }
}
