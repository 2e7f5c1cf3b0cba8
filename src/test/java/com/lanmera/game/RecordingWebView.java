package com.lanmera.game;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A WebView shadow that keeps every URL loaded and every script evaluated, in order, so a test
 * can read all the calls a screen made into its game page.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    public final List<String> calls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        calls.add(url);
        super.loadUrl(url, headers);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        calls.add(script);
        super.evaluateJavascript(script, callback);
    }

    /**
     * The calls that contain the text.
     */
    public List<String> callsWith(String text) {
        List<String> found = new ArrayList<>();
        for (String call : calls) {
            if (call.contains(text)) {
                found.add(call);
            }
        }
        return found;
    }
}
