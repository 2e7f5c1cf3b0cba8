package com.mi.milinkforgame.sdk.base;

import android.content.Context;

import com.mi.mimsgsdk.utils.GlobalData;

/**
 * Stand-in for the MiLink SDK's global state (not served on Maven Central): the application
 * context the MiMsg SDK was initialized with.
 */
public class Global {

    public static Context getApplicationContext() {
        return GlobalData.app;
    }
}
