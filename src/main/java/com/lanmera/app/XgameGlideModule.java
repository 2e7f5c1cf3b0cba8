/*
 * Configures the app-wide Glide setup: every request starts from RGB_565 decoding unless its own
 * options say otherwise, no extra components are registered, and manifest module scanning is off.
 */
package com.lanmera.app;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

@GlideModule
public class XgameGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        // RGB_565 takes two bytes per pixel instead of four, halving bitmap memory for images
        // without transparency.
        RequestOptions requestOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565);
        builder.setDefaultRequestOptions(requestOptions);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }

    @Override
    public boolean isManifestParsingEnabled() {
        // False, so Glide does not look for modules declared in AndroidManifest.xml.
        return false;
    }
}
