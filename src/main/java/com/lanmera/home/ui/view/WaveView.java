/*
 * Animates rings that grow outward from the view's center, each a copy of one bitmap scaled to a
 * square. Every onDraw grows all rings by 2 px and draws them, then invalidates to request the
 * next frame, so the animation runs while the view is visible. A new ring starts at radius 200
 * once the newest passes 450. The oldest is dropped once a ring passes half the larger side. The
 * bitmap is released on detach and decoded again on reattach.
 */
package com.lanmera.home.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.common.collect.Lists;
import com.lanmera.migo.R;

import java.util.List;

public class WaveView extends View {

    private Bitmap bitmap;

    private Rect srcRect;
    private List<Integer> waves;

    /**
     * New rings start at this radius; the next ring starts once the newest grows 250 px past it,
     * at a growth of 2 px per frame.
     */
    private int startRadius = 200;
    private int radiusRange = 250;
    private int waveSpeed = 2;
    /**
     * Flags set inside the update loop and applied after it, so the list isn't changed while it is
     * being indexed.
     */
    private boolean needsWave = false;
    private boolean removeFirst = false;

    private int centerX;
    private int centerY;
    /**
     * Half of the larger side; a ring that grows past it is removed. It stays 0 until the first
     * size change.
     */
    private int maxRadius;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_oval);
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        waves = Lists.newArrayList();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        maxRadius = Math.max(w / 2, h / 2);
        centerX = w / 2;
        centerY = h / 2;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_oval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the bitmap memory on detach; onAttachedToWindow decodes it again if the view
        // returns.
        bitmap.recycle();
        bitmap = null;
    }

    /**
     * A square of side 2·radius centered on the view, which the bitmap is stretched to fill.
     */
    private Rect getWaveRect(int radius) {
        return new Rect(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateWaves();
        drawWaves(canvas);

        // Requesting a redraw from inside onDraw keeps a frame loop going.
        invalidate();
    }

    /**
     * Rings are appended at the end and all grow at the same rate, so index 0 is always the
     * largest. From radius 200, the newest ring passes 450 after 126 frames (radius 452), and then
     * a new ring is added. At most one ring is removed per frame. When maxRadius is below 200,
     * each new ring is removed on the next frame and re-added on the one after.
     */
    private void updateWaves() {
        if (waves.size() == 0) {
            waves.add(startRadius);

        } else {
            int size = waves.size();
            for (int i = 0; i < size; i++) {
                int radius = waves.get(i);
                radius += waveSpeed;

                // A ring past the limit keeps its old radius and is removed below.
                if (radius > maxRadius) {
                    removeFirst = true;
                } else {
                    waves.set(i, radius);
                }

                // Only the newest ring decides when to add another, using its grown radius even if
                // that radius was not stored.
                if (i == size - 1 && radius > startRadius + radiusRange) {
                    needsWave = true;
                }
            }

            if (needsWave) {
                waves.add(startRadius);
                needsWave = false;
            }

            if (removeFirst) {
                waves.remove(0);
                removeFirst = false;
            }
        }
    }

    /**
     * Draws every ring's bitmap into its square with no paint.
     */
    private void drawWaves(Canvas canvas) {
        int size = waves.size();
        if (size == 0) {
            return;
        }

        for (int i = 0; i < size; i++) {
            canvas.drawBitmap(bitmap, srcRect, getWaveRect(waves.get(i)), null);
        }
    }
}
