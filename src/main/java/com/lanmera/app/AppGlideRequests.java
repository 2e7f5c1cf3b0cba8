/*
 * Supplies a Glide request manager whose request factories return GlideRequest builders instead of
 * plain RequestBuilder objects, so callers can chain the typed setters. as() builds a GlideRequest
 * directly. The asBitmap, asDrawable, asFile and load shortcuts cast the base result, and the cast
 * holds because Glide's base manager builds those requests through as().
 */
package com.lanmera.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class AppGlideRequests extends RequestManager {

    public AppGlideRequests(Glide glide, Lifecycle lifecycle,
                            RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Every typed request from this manager starts here; it carries the base class's glide
        // instance and context, with this manager as owner.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequest<Drawable> load(String s) {
        // A String model is loaded as a Drawable request, as in the base manager; only the return
        // type is narrowed.
        return (GlideRequest<Drawable>) super.load(s);
    }

    @Override
    public GlideRequest<Drawable> load(Integer s) {
        // Same as the String overload, for an Integer model such as a resource id.
        return (GlideRequest<Drawable>) super.load(s);
    }

    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    /**
     * Options reaching the base class are always GlideRequestOptions. Any other type is first
     * wrapped with apply.
     */
    @Override
    protected void setRequestOptions(RequestOptions toApply) {
        if (toApply instanceof GlideRequestOptions){
            super.setRequestOptions(toApply);
        }else {
            super.setRequestOptions(new GlideRequestOptions()
                    .apply(toApply));
        }
    }
}
