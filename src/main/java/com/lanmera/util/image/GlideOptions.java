package com.lanmera.util.image;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options shared by the app's image loads.
 */
public final class GlideOptions {

    private GlideOptions() {
    }

    /**
     * Options applied to avatar and game icon loads: both the downloaded data and the decoded
     * image are kept in the disk cache, so a list that binds the same URL again does not fetch it
     * a second time.
     */
    public static RequestOptions defaultRequestOptions() {
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
    }
}
