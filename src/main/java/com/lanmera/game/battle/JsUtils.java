/*
 * Downloads a URL's bytes with a blocking OkHttp call and returns them either raw or
 * Base64-encoded, and refuses to run on the main thread. Both public methods share fetchUrlBytes,
 * and every failure comes back as null.
 */
package com.lanmera.game.battle;

import android.os.Looper;

import com.lanmera.common.net.HttpClientFactory;
import com.lanmera.common.util.Base64Utils;
import com.lanmera.common.util.Logger;
import com.lanmera.util.BirthdayUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class JsUtils {

    public static byte[] requestUrlByteArray(String url) {
        Logger.debug("JsUtils", "requestUrlByteArray() : url - " + url);
        // call.execute() blocks, so on the main thread both methods return null at once, and
        // callers must use a worker thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Logger.debug("JsUtils", "requestUrlByteArray() : main thread, return null");
            return null;
        } else {
            byte[] bs = fetchUrlBytes(url);
            if (bs == null) {
                Logger.debug("JsUtils", "requestUrlByteArray() : ret is null");
            } else {
                Logger.debug("JsUtils", "requestUrlByteArray() : ret length - " + bs.length);
            }
            return bs;
        }
    }

    public static String requestUrlBase64String(String url) {
        Logger.debug("JsUtils", "requestUrlBase64String() : url - " + url);
        String ret = null;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Logger.debug("JsUtils", "requestUrlBase64String() : main thread, return null");
        } else {
            byte[] bs = fetchUrlBytes(url);
            // A null or empty download gives null, not an empty string.
            if (bs != null && bs.length != 0) {
                ret = Base64Utils.encode(bs);
            }
            Logger.debug("JsUtils", "requestUrlBase64String() : ret - " + ret);
        }
        return ret;
    }

    private static byte[] fetchUrlBytes(String url) {
        byte[] ret = null;
        // An empty url skips the request and yields null.
        if (!BirthdayUtils.isEmpty(url)) {
            Request request = new Request.Builder().get().url(url).build();
            Call call = HttpClientFactory.getClient().newCall(request);
            try {
                Response response = call.execute();
                // The body is read whatever the HTTP status, so an error response's bytes are
                // returned just like a success.
                if (response != null) {
                    ret = response.body().bytes();
                }
            } catch (Exception e) {
                // Network and read exceptions are only logged, and the method then returns null.
                Logger.debug("JsUtils", "requestUrlByteArrayEx() : exception - " + e.getMessage());
            }
        }
        return ret;
    }
}
