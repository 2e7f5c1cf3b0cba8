/*
 * Carries messages between a WebView page and native code. The page calls prompt() with a URL-like
 * string; register() installs a WebChromeClient that swallows the prompt, maps the string to a
 * MessageType plus an optional argument and calls the JsCallback. Native replies go the other way
 * as a script call XMGameCallback(method, payload) evaluated in the page.
 */
package com.lanmera.ui;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class JsBridge {
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void register(WebView webView, JsCallback callback) {
        if (webView == null || callback == null) {
            return;
        }

        // JavaScript must be on for the page to call prompt(); web contents debugging is a
        // process-wide switch, enabled only when the app is built debuggable.
        webView.getSettings().setJavaScriptEnabled(true);
        WebView.setWebContentsDebuggingEnabled(
                (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Replaces any WebChromeClient set earlier on this WebView.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                //返回true表示已在这里处理这个js调用，不再弹出提示框
                result.cancel();
                // cancel() makes the page's prompt() return null, and returning true stops any
                // dialog, so every prompt is consumed as a message.
                dispatchUrl(message, callback);
                return true;
            }
        });
    }

    private static void dispatchUrl(String url, JsCallback callback) {
        if (!TextUtils.isEmpty(url)) {
            // Checks run in order with contains(), so the first matching path wins; a string
            // matching none still reaches the callback as TYPE_UNKNOW with an empty message.
            MessageType type = MessageType.TYPE_UNKNOW;
            String msg = "";
            if (url.contains("lanmera.com/single/Game/init")
                    || url.contains("lanmera.com/multi/Game/init")) {
                type = MessageType.TYPE_INIT;
            } else if (url.contains("lanmera.com/multi/Game/gameLoaded")
                    || url.contains("lanmera.com/single/Game/gameLoaded")) {
                type = MessageType.TYPE_GAME_LOADED;
            } else if (url.contains("lanmera.com/single/Game/start")
                    || url.contains("lanmera.com/multi/Game/start")) {
                type = MessageType.TYPE_START;
            } else if (url.contains("lanmera.com/single/Game/getUserInfo")
                    || url.contains("lanmera.com/multi/Game/getUserInfo")) {
                type = MessageType.TYPE_GET_USER_INFO;
            } else if (url.contains("lanmera.com/single/Game/gameOver")
                    || url.contains("lanmera.com/multi/Game/gameOver")) {
                type = MessageType.TYPE_GAME_OVER;
                msg = extractParam(url, "result=");
            } else if (url.contains("lanmera.com/single/Game/gameError")
                    || url.contains("lanmera.com/multi/Game/gameError")) {
                type = MessageType.TYPE_GAME_EXCEPTION;
                msg = extractParam(url, "error=");
            } else if (url.contains("lanmera.com/single/Game/showAd")) {
                type = MessageType.TYPE_SHOW_AD;
                msg = extractParam(url, "ad=");
            } else if (url.contains("lanmera.com/multi/Message/Message")) {
                type = MessageType.TYPE_FORWORD_TO_SERVER;
                msg = extractParam(url, "msg=");
            } else if (url.contains("lanmera.com/multi/Image/getBase64")
                    || url.contains("lanmera.com/single/Image/getBase64")) {
                type = MessageType.TYPE_GET_IMAGE;
                msg = extractParam(url, "originUrl=");
            } else if (url.contains("lanmera.com/multi/Game/getSecretKey")) {
                type = MessageType.TYPE_GET_SECRET;
            }

            callback.onMessage(type, msg);
            Log.e("lsy", "js callback : type = " + type + "    msg = " + msg);
        }
    }

    /**
     * msg is inserted unescaped, so it must already be a valid JS expression such as JSON text or
     * a quoted string; method 6 with {"a":1} runs XMGameCallback(6,{"a":1}). A null WebView makes
     * this a no-op.
     */
    public static void sendCallback(WebView webView, int method, String msg) {
        if(webView!=null){
            Log.d("lsy", "XMGameCallback(" + method + ")");
            webView.evaluateJavascript("XMGameCallback(" + method + "," + msg + ")", new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    logValue((String) value);
                }

                public void logValue(String value) {
                    Log.d("lsy", "onReceiveValue : " + value);
                }
            });
        }

    }

    private static String extractParam(String url, String tag) {
        // Returns everything after the first occurrence of tag to the end of the string,
        // undecoded; "…/gameOver?result=win&t=2" with "result=" gives "win&t=2", and a missing tag
        // gives "".
        return url.indexOf(tag) < 0 ? "" : url.substring(url.indexOf(tag) + tag.length());
    }


    /**
     * TYPE_UNKNOW marks a prompt string that matched no known path.
     */
    public enum MessageType {
        TYPE_INIT,
        TYPE_GAME_LOADED,
        TYPE_START,
        TYPE_GET_USER_INFO,
        TYPE_GAME_OVER,
        TYPE_GAME_EXCEPTION,
        TYPE_SHOW_AD,
        TYPE_FORWORD_TO_SERVER,
        TYPE_UNKNOW,
        TYPE_GET_IMAGE,
        TYPE_GET_SECRET
    }

    public interface JsCallback {
        void onMessage(MessageType type, String msg);
    }
}
