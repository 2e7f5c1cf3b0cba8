package com.bumptech.glide;

import android.content.Context;
import android.util.Log;

import com.lanmera.app.XgameGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The glue Glide looks up by name at start-up, written by hand in place of the output of Glide's
 * annotation processor: it registers XgameGlideModule as the app's AppGlideModule and hands Glide
 * the factory that builds AppGlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final XgameGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new XgameGlideModule();
        if (Log.isLoggable("Glide", Log.DEBUG)) {
            Log.d("Glide", "Discovered AppGlideModule from annotation: com.lanmera.app.XgameGlideModule");
        }
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
