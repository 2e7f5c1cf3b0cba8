package com.lanmera.common.util;

import android.app.Activity;

/**
 * Activity state checks.
 */
public class ActivityUtils {

    /**
     * False for null, a finishing or a destroyed activity.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
