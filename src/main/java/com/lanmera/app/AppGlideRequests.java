package com.lanmera.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.d.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

import java.io.File;

/**
 * Request manager whose overrides hand out GlideRequest, so callers get the typed option setters
 * in place of the base type.
 */
public class AppGlideRequests extends l {

    /**
     * The single-letter overrides forward to the named methods, keeping one implementation for
     * both entry points.
     */
    @Override
    public k a(Class resourceClass) {
        return as(resourceClass);
    }

    @Override
    public k a(Integer s) {
        return load(s);
    }

    @Override
    public k a(String s) {
        return load(s);
    }

    @Override
    public k f() {
        return asBitmap();
    }

    @Override
    public k g() {
        return asDrawable();
    }

    @Override
    public k h() {
        return asFile();
    }

    public AppGlideRequests(e_2 glide, com.bumptech.glide.d.h connectivityMonitorFactory,
                            m requestManagerTreeNode, Context context) {
        super(glide, connectivityMonitorFactory, requestManagerTreeNode, context);
    }

    /**
     * Builds the GlideRequest directly rather than through the base class, so this cast-free path
     * always yields the subclass.
     */
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequest<>(a, this, resourceClass, b);
    }

    /**
     * These casts hold only while the base methods return GlideRequest instances.
     */
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.f();
    }

    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.g();
    }

    public GlideRequest<Drawable> load(String s) {
        return (GlideRequest<Drawable>) super.a(s);
    }

    public GlideRequest<Drawable> load(Integer s) {
        return (GlideRequest<Drawable>) super.a(s);
    }

    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.h();
    }

    /**
     * Options reaching the base class are always GlideRequestOptions. Any other type is first
     * wrapped with b.
     */
    @Override
    protected void a(com.bumptech.glide.g.g toApply) {
        if (toApply instanceof GlideRequestOptions){
            super.a(toApply);
        }else {
            super.a(new GlideRequestOptions()
                    .b(toApply));
        }
    }
}
