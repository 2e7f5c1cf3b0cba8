package com.mi.mimsgsdk.utils;

import android.content.Context;

/**
 * Stand-in for the MiMsg SDK's global settings (not served on Maven Central): the application
 * context and the app id, set once before the SDK is used.
 */
public class GlobalData {

    public static Context app;

    public static int appId;

    public static void initialize(Context context, int id) {
        app = context.getApplicationContext();
        appId = id;
    }
}
