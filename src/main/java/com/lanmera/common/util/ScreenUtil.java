/*
 * Returns the display width in pixels from the context's display metrics.
 */
package com.lanmera.common.util;

import android.content.Context;

/**
 * Screen size.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
