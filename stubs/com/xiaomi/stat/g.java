package com.xiaomi.stat;

import android.content.Context;
import android.util.Log;

import com.xiaomi.statistic.sdk.e;
import com.xiaomi.statistic.sdk.i;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Xiaomi statistics SDK's entry class (not served on Maven Central): a plain
 * stand-in that takes the calls the app makes, writes each tracked event to the log and, while
 * uploads are enabled, hands the event as JSON to the app's registered uploader on a thread of its
 * own.
 */
public class g {

    private static final String TAG = "MiStat";
    private static final ExecutorService UPLOADS = Executors.newSingleThreadExecutor();

    private static boolean uploadEnabled;
    private static String userId;
    private static i uploader;

    /**
     * The app's uploader, which sends the events to the app's own server.
     */
    public static void setUploader(i appUploader) {
        uploader = appUploader;
    }

    /**
     * Start-up with the app's id, key and channel.
     */
    public static void a(Context context, String appId, String appKey, boolean systemUploading, String channel) {
        Log.d(TAG, "init appId=" + appId + " channel=" + channel);
    }

    /**
     * The region the events belong to.
     */
    public static void a(boolean enabled, String region) {
        Log.d(TAG, "region " + region + " " + enabled);
    }

    /**
     * Whether events may be uploaded (the user's consent).
     */
    public static void a(boolean enabled) {
        uploadEnabled = enabled;
    }

    /**
     * Debug logging on or off.
     */
    public static void b(boolean enabled) {
        Log.d(TAG, "debug " + enabled);
    }

    /**
     * The user the following events belong to.
     */
    public static void a(String id) {
        userId = id;
    }

    /**
     * An event with its label.
     */
    public static void a(String event, String group) {
        a(event, group, null);
    }

    /**
     * An event with its label and parameters.
     */
    public static void a(String event, String group, h params) {
        Log.d(TAG, "event " + event + " group=" + group + " user=" + userId + " upload=" + uploadEnabled
                + " params=" + (params == null ? "{}" : params.values));
        final i target = uploader;
        if (uploadEnabled && target != null) {
            final e recorded = new e(toJson(event, group, params));
            UPLOADS.execute(new Runnable() {
                @Override
                public void run() {
                    if (target.a()) {
                        target.a(new ArrayList<>(Collections.singletonList(recorded)));
                    } else {
                        target.a(recorded);
                    }
                }
            });
        }
    }

    private static String toJson(String event, String group, h params) {
        try {
            return new JSONObject().put("event", event).put("group", group).put("user", userId)
                    .put("params", new JSONObject(params == null ? Collections.<String, String>emptyMap() : params.values))
                    .toString();
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
    }
}
