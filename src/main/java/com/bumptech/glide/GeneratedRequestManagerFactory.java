package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.lanmera.app.AppGlideRequests;

/**
 * Builds every RequestManager as an AppGlideRequests, so Glide.with(...) hands out the app's
 * typed request manager. Written by hand in place of the output of Glide's annotation processor.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                                Context context) {
        return new AppGlideRequests(glide, lifecycle, treeNode, context);
    }
}
