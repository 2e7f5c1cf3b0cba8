/*
 * Static shortcuts to Glide: the Glide singleton for a context, or a request manager for a
 * context, activity or view cast to AppGlideRequests.
 */
package com.lanmera.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

public final class GlideHelper {
    public static Glide with(Context context) {
        return Glide.get(context);
    }

    public static AppGlideRequests getXgameManager(Context context) {
        // The cast throws ClassCastException if Glide returns a manager of another type.
        return (AppGlideRequests) Glide.with(context);
    }

    public static AppGlideRequests with(FragmentActivity fragment) {
        return (AppGlideRequests)Glide.with(fragment);
    }

    public static AppGlideRequests with(View view) {
        return (AppGlideRequests) Glide.with(view);
    }
}
