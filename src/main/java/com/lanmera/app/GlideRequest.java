package com.lanmera.app;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

import java.io.File;

/**
 * 带类型的图片请求，选项统一通过 GlideRequestOptions 设置
 */
public class GlideRequest<TranscodeType> extends k<TranscodeType> implements Cloneable {
    /**
     * The single-letter overrides forward to the named methods below, so both call paths share one
     * implementation.
     */
    @Override
    public k a(com.bumptech.glide.g.g options) {
        return apply(options);
    }

    @Override
    public k a(Integer resourceId) {
        return load(resourceId);
    }

    @Override
    public k a(Object model) {
        return load(model);
    }

    @Override
    public k a(String s) {
        return load(s);
    }

    @Override
    public k b() {
        return cloneRequest();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneRequest();
    }

    @Override
    protected k d() {
        return createFileRequest();
    }

    GlideRequest(Class<TranscodeType> transcodeClass, k<?> other) {
        super(transcodeClass, other);
    }

    GlideRequest(e_2 glide, l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Reached through d(). The new request is typed to File, built from this request, and then has
     * a applied to it.
     */
    protected GlideRequest<File> createFileRequest() {
        return new GlideRequest<>(File.class, this).apply(a);
    }

    /**
     * Every option setter below follows the same pattern. When a() is already a
     * GlideRequestOptions, the option is set on it. Otherwise a new GlideRequestOptions is seeded
     * with b first. Either way the result replaces b, and this request is returned for chaining.
     */
    public GlideRequest<TranscodeType> diskCacheStrategy(com.bumptech.glide.c.b.i strategy) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).c(strategy);
        } else {
            b = new GlideRequestOptions().b(b).c(strategy);
        }
        return this;
    }

    public GlideRequest<TranscodeType> placeholder(int resourceId) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).e(resourceId);
        } else {
            b = new GlideRequestOptions().b(b).e(resourceId);
        }
        return this;
    }

    public GlideRequest<TranscodeType> error(int resourceId) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).f(resourceId);
        } else {
            b = new GlideRequestOptions().b(b).f(resourceId);
        }
        return this;
    }

    /**
     * Sets the width and height separately. The single-size overload below uses g instead.
     */
    public GlideRequest<TranscodeType> override(int width, int height) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).b(width, height);
        } else {
            b = new GlideRequestOptions().b(b).b(width, height);
        }
        return this;
    }

    public GlideRequest<TranscodeType> override(int size) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).g(size);
        } else {
            b = new GlideRequestOptions().b(b).g(size);
        }
        return this;
    }

    public GlideRequest<TranscodeType> centerCrop() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).M();
        } else {
            b = new GlideRequestOptions().b(b).M();
        }
        return this;
    }

    public GlideRequest<TranscodeType> fitCenter() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).O();
        } else {
            b = new GlideRequestOptions().b(b).O();
        }
        return this;
    }

    public GlideRequest<TranscodeType> centerInside() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).Q();
        } else {
            b = new GlideRequestOptions().b(b).Q();
        }
        return this;
    }

    /**
     * Only Bitmap transformations are accepted here.
     */
    public GlideRequest<TranscodeType> transform(m<Bitmap> transformation) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).b(transformation);
        } else {
            b = new GlideRequestOptions().b(b).b(transformation);
        }
        return this;
    }

    public GlideRequest<TranscodeType> circleCrop() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).R();
        } else {
            b = new GlideRequestOptions().b(b).R();
        }
        return this;
    }

    /**
     * The unchecked cast holds only while the base call returns a GlideRequest. Otherwise it
     * throws ClassCastException where the result is used.
     */
    public GlideRequest<TranscodeType> apply(com.bumptech.glide.g.g options) {
        return (GlideRequest<TranscodeType>) super.a(options);
    }

    public GlideRequest<TranscodeType> load(Object model) {
        return (GlideRequest<TranscodeType>) super.a(model);
    }

    public GlideRequest<TranscodeType> load(String s) {
        return (GlideRequest<TranscodeType>) super.a(s);
    }

    public GlideRequest<TranscodeType> load(Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.a(resourceId);
    }

    /**
     * Relies on the same cast as apply and load.
     */
    public GlideRequest<TranscodeType> cloneRequest() {
        return (GlideRequest<TranscodeType>) super.b();
    }
}
