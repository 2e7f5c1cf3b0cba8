package com.lanmera.app;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each short-named override forwards to a typed method here, and that method calls the superclass
 * method with the same short name. Chained calls therefore keep the GlideRequestOptions type. A
 * typed method must keep calling super, not this, or the pair recurses until the stack overflows.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    // The overrides below delegate to the typed variants that return GlideRequestOptions.
    @Override
    public RequestOptions a() {
        return copyOptions();
    }

    @Override
    public RequestOptions a(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions a(int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    public RequestOptions a(int width, int height) {
        return override(width, height);
    }

    @Override
    public RequestOptions a(DecodeFormat decodeFormat) {
        return format(decodeFormat);
    }

    @Override
    public RequestOptions a(DownsampleStrategy downsampleStrategy) {
        return downsample(downsampleStrategy);
    }

    @Override
    public RequestOptions a(Option option, Object value) {
        return set(option, value);
    }

    @Override
    public RequestOptions a(Transformation transformation) {
        return transform(transformation);
    }

    @Override
    public RequestOptions a(RequestOptions options) {
        return apply(options);
    }

    @Override
    public RequestOptions a(Priority priority) {
        return priority(priority);
    }

    @Override
    public RequestOptions b(int resourceId) {
        return error(resourceId);
    }

    @Override
    public RequestOptions b(DiskCacheStrategy diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public RequestOptions b(Key key) {
        return signature(key);
    }

    @Override
    public RequestOptions b(Class decodeClass) {
        return decode(decodeClass);
    }

    @Override
    public RequestOptions b(boolean skip) {
        return skipMemoryCache(skip);
    }

    @Override
    public RequestOptions c(int resourceId) {
        return fallback(resourceId);
    }

    @Override
    public RequestOptions c(boolean flag) {
        return onlyRetrieveFromCache(flag);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns a copy through copyOptions and never actually throws CloneNotSupportedException.
        return copyOptions();
    }

    @Override
    public RequestOptions d() {
        return centerCrop();
    }

    @Override
    public RequestOptions d(int timeout) {
        return timeout(timeout);
    }

    @Override
    public RequestOptions e() {
        return fitCenter();
    }

    @Override
    public RequestOptions f() {
        return centerInside();
    }

    @Override
    public RequestOptions g() {
        return circleCrop();
    }

    @Override
    public RequestOptions h() {
        return optionalCenterCrop();
    }

    @Override
    public RequestOptions i() {
        return optionalFitCenter();
    }

    @Override
    public RequestOptions j() {
        return optionalCenterInside();
    }

    @Override
    public RequestOptions k() {
        return dontTransform();
    }

    @Override
    public RequestOptions l() {
        return dontAnimate();
    }

    public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        // Every cast here assumes the superclass returns this instance or a copy of this class. A
        // plain RequestOptions would throw ClassCastException.
        return (GlideRequestOptions)super.a(sizeMultiplier);
    }

    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions)super.b(skip);
    }

    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions)super.b(diskCacheStrategy);
    }

    public final GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions)super.a(priority);
    }

    public final GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions)super.a(resourceId);
    }

    public final GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions)super.b(resourceId);
    }

    public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideRequestOptions)super.c(flag);
    }

    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions)super.a(width, height);
    }

    public final GlideRequestOptions fallback(int resourceId) {
        return (GlideRequestOptions)super.c(resourceId);
    }

    public final GlideRequestOptions signature(Key key) {
        return (GlideRequestOptions)super.b(key);
    }

    public final GlideRequestOptions copyOptions() {
        return (GlideRequestOptions)super.a();
    }

    /**
     * The generic signature ties the value type to the option. The untyped a(Option, Object)
     * override skips that check.
     */
    public final <T> GlideRequestOptions set(Option<T> option, T value) {
        return (GlideRequestOptions)super.a(option, value);
    }

    public final GlideRequestOptions decode(Class<?> decodeClass) {
        return (GlideRequestOptions)super.b(decodeClass);
    }

    public final GlideRequestOptions timeout(int timeout) {
        return (GlideRequestOptions)super.d(timeout);
    }

    public final GlideRequestOptions format(DecodeFormat decodeFormat) {
        return (GlideRequestOptions)super.a(decodeFormat);
    }

    public final GlideRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions)super.a(downsampleStrategy);
    }

    public final GlideRequestOptions centerCrop() {
        // The transform shortcuts below share one contract: each returns the same options object
        // the superclass produces, cast to this type.
        return (GlideRequestOptions)super.d();
    }

    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions)super.e();
    }

    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions)super.f();
    }

    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions)super.g();
    }

    public final GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions)super.h();
    }

    public final GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions)super.i();
    }

    /**
     * Only Bitmap transformations are accepted here. The untyped a(Transformation) override passes
     * any transformation through.
     */
    public final GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions)super.a(transformation);
    }

    public final GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions)super.j();
    }

    public final GlideRequestOptions apply(RequestOptions options) {
        // Merges the given options into these, following RequestOptions.apply in the superclass.
        return (GlideRequestOptions)super.a(options);
    }

    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions)super.k();
    }

    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions)super.l();
    }
}
