package com.mi.mimsgsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the MiMsg SDK's global settings (not served on Maven Central): the application
 * context and the app id, set once before the SDK is used, a background executor and a handler
 * on the main thread.
 */
public class GlobalData {

    public static Context app;

    public static int appId;

    public static final Handler globalUIHandler = new Handler(Looper.getMainLooper());

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void initialize(Context context, int id) {
        app = context.getApplicationContext();
        appId = id;
    }

    /**
     * Runs the task on the SDK's background thread.
     */
    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
