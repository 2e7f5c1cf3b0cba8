/*
 * Holds the Resources given to the first init call; later calls are ignored. getColor throws until
 * init has run. From API 23 it uses the theme-less two-argument getColor, below that the older
 * one-argument form.
 */
package com.lanmera.common.resource;

import android.content.res.Resources;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

public class ResourceCompat {

    private static Resources resources;
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public synchronized static void init(Resources r){
        if (!initialized.get()) {
            resources = r;
            initialized.compareAndSet(false, true);
        }
    }

    public static int getColor(int resId) {
        if (!initialized.get()) {
            throw new RuntimeException("ResourceCompat must be init!");
        }
        if (Build.VERSION.SDK_INT < 23) {
            return resources.getColor(resId);
        } else {
            return resources.getColor(resId, null);
        }
    }
}
