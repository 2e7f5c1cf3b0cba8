/*
 * Glide calls transform with the requested size. The image is centre-cropped through the pool and
 * drawn through a BitmapShader as a rounded rectangle onto a pooled ARGB_8888 bitmap, and the
 * intermediate crop goes back to the pool. equals, hashCode and updateDiskCacheKey all depend on
 * the radius and the corner type, so Glide keeps results for different shapes apart in its memory
 * and disk caches.
 */
package com.lanmera.util.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType;

/**
 * Crops an image to the target size from its centre and rounds its corners. The radius is in dp.
 * CornerType.LEFT rounds only the two left corners; any other type rounds all four.
 */
public class RoundedCornersTransform extends BitmapTransformation {
    private static final String ID = "com.lanmera.util.image.RoundedCornersTransform";

    private final int radius;
    private final CornerType cornerType;

    public RoundedCornersTransform(int radius) {
        this(radius, CornerType.ALL);
    }

    public RoundedCornersTransform(int radius, CornerType cornerType) {
        this.radius = radius;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        // ARGB_8888 even when the source is RGB_565, so the cut-off corners are transparent.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        // The system display density converts dp to pixels: radius 8 at density 3 gives 24 px.
        float radiusPx = radius * Resources.getSystem().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radiusPx, radiusPx, paint);
        if (cornerType == CornerType.LEFT) {
            // Squares the right-hand corners off again.
            canvas.drawRect(new RectF(width - radiusPx, 0, width, height), paint);
        }
        // Detaches the result from the canvas before it is returned.
        canvas.setBitmap(null);

        // centerCrop may hand back the input itself; only a separate crop goes back to the pool,
        // since the input still belongs to Glide.
        if (source != toTransform) {
            pool.put(source);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransform)) {
            return false;
        }
        RoundedCornersTransform other = (RoundedCornersTransform) o;
        return radius == other.radius && cornerType == other.cornerType;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 31 + cornerType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Radius 8 with all corners adds "8ALL" after the ID, the same fields that equals
        // compares.
        messageDigest.update((ID + radius + cornerType).getBytes(CHARSET));
    }
}
