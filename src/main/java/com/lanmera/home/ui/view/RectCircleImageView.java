/*
 * CircleImageView whose height is forced to equal its measured width, so it always lays out
 * square.
 */
package com.lanmera.home.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

public class RectCircleImageView extends CircleImageView {

    public RectCircleImageView(Context context) {
        this(context, null);
    }

    public RectCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The ratio is fixed at 1, so a measured width of 120 px gives a height of 120 px; the
        // nonzero check guards the division.
        float ratio = 1.0f;
        if (ratio != 0.0f) {
            final int width = getMeasuredWidth();
            int height = Float.valueOf(width / ratio).intValue();
            setMeasuredDimension(
                    width,
                    height
            );
        }
    }
}
