/*
 * Loads a remote image through Glide and gives it rounded corners. The corner radius is read once
 * from a dimension resource when the view is built. setImageUrl wraps that radius in a
 * RoundCornerTransformation, and Glide runs the transformation on the decoded bitmap before
 * showing it, with the default avatar as placeholder.
 */
package com.lanmera.setting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestOptions;
import com.lanmera.app.GlideHelper;
import com.lanmera.app.XgameApplication;
import com.lanmera.migo.R;

import java.security.MessageDigest;

public class NetRoundImageView extends AppCompatImageView {
    private Path path = new Path();
    private RectF rect = new RectF();

    /**
     * Corner radius in pixels, set from the dp_7 dimension by initRadius in the three-argument
     * constructor, which the other constructors reach.
     */
    private float cornerRadius;

    public NetRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRadius();
    }

    public NetRoundImageView(Context context) {
        this(context, null);
    }

    public NetRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initRadius() {
        cornerRadius = getResources().getDimension(R.dimen.dp_7);
    }

    public void setImageUrl(String url) {
        // The cast drops the fraction, so a radius of 10.5 px becomes 10, and the transformation
        // stores it back as a float.
        RequestOptions options = new RequestOptions().transform(new RoundCornerTransformation((int) cornerRadius));
        GlideHelper.getXgameManager(XgameApplication.getInstance())
                .load(url)
                .apply(options)
                .placeholder(R.drawable.default_avatar)
                .into(this);
    }

    /**
     * Draws the bitmap returned by TransformationUtils.centerCrop onto a same-size ARGB_8888 bitmap, clipped to a rounded
     * rectangle.
     */
    public static class RoundCornerTransformation extends BitmapTransformation {

        private float radius;

        public RoundCornerTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Scales and crops the source to exactly outWidth by outHeight, so the rounded result
            // has the target size.
            Bitmap inBitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
            return toRoundedBitmap(pool, inBitmap);
        }

        private Bitmap toRoundedBitmap(BitmapPool pool, Bitmap source) {
            if (source == null) return null;
            // Reuses a pooled bitmap of the same size and config when one is available, and
            // otherwise allocates a new one.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader paints the source pixels. Drawing only the rounded rectangle with it
            // leaves the corners transparent, which is why the result uses ARGB_8888.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            return result;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
        }
    }
}
