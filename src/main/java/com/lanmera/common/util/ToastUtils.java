/*
 * Shows a toast from text or a string resource; every overload funnels into show(Context,
 * CharSequence, boolean) and does nothing for a null context. Only the three-argument forms can
 * ask for a long toast; all others pass false for a short one.
 */
package com.lanmera.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts by text or string resource; long when asked, short otherwise.
 */
public class ToastUtils {

    public static void show(Context context, CharSequence text, boolean longToast) {
        if (context != null) {
            // Toast.makeText needs a thread with a Looper; nothing here switches threads, so
            // callers off the main thread must post first.
            Toast.makeText(context, text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId, boolean longToast) {
        if (context != null) {
            // getText keeps styling from the resource, unlike getString; an unknown id throws
            // Resources.NotFoundException.
            show(context, context.getText(resId), longToast);
        }
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, false);
    }

    public static void show(Context context, int resId) {
        show(context, resId, false);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId, false);
    }

    public static void showResId(Context context, int resId) {
        show(context, resId, false);
    }

    public static void showText(Context context, String text) {
        show(context, text, false);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId, false);
    }

    public static void showToast(Context context, String text) {
        show(context, text, false);
    }

    public static void showToast(Context context, String text, boolean longToast) {
        show(context, text, longToast);
    }
}
