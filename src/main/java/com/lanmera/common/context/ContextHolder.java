package com.lanmera.common.context;

import android.content.Context;

import com.lanmera.app.XgameApplication;

/**
 * The application context for code that has none at hand.
 */
public class ContextHolder {

    public static Context getContext() {
        return XgameApplication.getAppContext();
    }
}
