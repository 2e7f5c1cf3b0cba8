/*
 * Lets Glide request options be chained without losing this subclass's type. No method adds
 * behaviour of its own, so every option means exactly what it means in RequestOptions; the class
 * and all its overrides are final.
 */
package com.lanmera.app;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each method here overrides the RequestOptions method of the same name and calls it on super,
 * casting the result back. Chained calls therefore keep the GlideRequestOptions type. A method
 * must keep calling super, not this, or it recurses until the stack overflows.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        // Glide accepts a multiplier from 0 to 1 and throws IllegalArgumentException outside that
        // range; 0.5 loads at half the target size.
        return (GlideRequestOptions)super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        // True skips the in-memory cache only; disk caching is set separately through
        // diskCacheStrategy.
        return (GlideRequestOptions)super.skipMemoryCache(skip);
    }

    @Override
    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions)super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public final GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions)super.priority(priority);
    }

    @Override
    public final GlideRequestOptions placeholder(int resourceId) {
        // Takes a drawable resource id shown while the load runs.
        return (GlideRequestOptions)super.placeholder(resourceId);
    }

    @Override
    public final GlideRequestOptions error(int resourceId) {
        // Resource id shown when the load fails.
        return (GlideRequestOptions)super.error(resourceId);
    }

    @Override
    public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        // True makes the load fail instead of fetching when the image is not already cached.
        return (GlideRequestOptions)super.onlyRetrieveFromCache(flag);
    }

    @Override
    public final GlideRequestOptions override(int width, int height) {
        // Target size in pixels, used instead of the size of the view being loaded into.
        return (GlideRequestOptions)super.override(width, height);
    }

    @Override
    public final GlideRequestOptions fallback(int resourceId) {
        // Resource id shown when the model to load is null.
        return (GlideRequestOptions)super.fallback(resourceId);
    }

    @Override
    public final GlideRequestOptions signature(Key key) {
        // The key becomes part of the cache key, so changing it makes Glide treat the same model
        // as a new image.
        return (GlideRequestOptions)super.signature(key);
    }

    @Override
    public final GlideRequestOptions clone() {
        // Object.clone keeps the runtime class, so the copy can be cast back to
        // GlideRequestOptions.
        return (GlideRequestOptions)super.clone();
    }

    /**
     * The generic signature ties the value type to the option.
     */
    @Override
    public final <T> GlideRequestOptions set(Option<T> option, T value) {
        return (GlideRequestOptions)super.set(option, value);
    }

    @Override
    public final GlideRequestOptions decode(Class<?> decodeClass) {
        return (GlideRequestOptions)super.decode(decodeClass);
    }

    @Override
    public final GlideRequestOptions timeout(int timeout) {
        // The value is in milliseconds.
        return (GlideRequestOptions)super.timeout(timeout);
    }

    @Override
    public final GlideRequestOptions format(DecodeFormat decodeFormat) {
        // Sets the preferred bitmap config for this request, taking precedence over the RGB_565
        // default set in XgameGlideModule.
        return (GlideRequestOptions)super.format(decodeFormat);
    }

    @Override
    public final GlideRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions)super.downsample(downsampleStrategy);
    }

    @Override
    public final GlideRequestOptions centerCrop() {
        // centerCrop, fitCenter, centerInside and circleCrop are required transformations; the
        // optional variants below skip resource types that have no such transformation instead of
        // failing.
        return (GlideRequestOptions)super.centerCrop();
    }

    @Override
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions)super.fitCenter();
    }

    @Override
    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions)super.centerInside();
    }

    @Override
    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions)super.circleCrop();
    }

    @Override
    public final GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions)super.optionalCenterCrop();
    }

    @Override
    public final GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions)super.optionalFitCenter();
    }

    @Override
    public final GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        // Replaces any earlier transformation rather than adding to it.
        return (GlideRequestOptions)super.transform(transformation);
    }

    @Override
    public final GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions)super.optionalCenterInside();
    }

    @Override
    public final GlideRequestOptions apply(BaseRequestOptions<?> options) {
        // Copies every option set in the argument over this one.
        return (GlideRequestOptions)super.apply(options);
    }

    @Override
    public final GlideRequestOptions dontTransform() {
        // Removes every transformation, including any from centerCrop and similar calls made
        // earlier.
        return (GlideRequestOptions)super.dontTransform();
    }

    @Override
    public final GlideRequestOptions dontAnimate() {
        // Turns off animated decoding such as GIF animation.
        return (GlideRequestOptions)super.dontAnimate();
    }
}
