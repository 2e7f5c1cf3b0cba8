/*
 * Draws a filled shape with square left corners and right corners rounded by a fixed radius in
 * pixels. The outline is rebuilt whenever the view is measured or resized, and setColor repaints
 * it.
 */
package com.lanmera.home.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RandomRoundView extends View {

    private static final String TAG = RandomRoundView.class.getSimpleName();
    private int viewWidth;
    private int viewHeight;
    /**
     * Radius, in pixels, of both right-hand corners; the view should be at least twice this tall
     * and wide.
     */
    private int cornerRadius = 21;

    private Path outline;
    private Paint paint;

    public RandomRoundView(Context context) {
        this(context, null);
    }

    public RandomRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // onDraw sets the style to FILL before each draw, so the shape is always filled.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#0033ff"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        updatePath();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        updatePath();
    }

    /**
     * Path.reset leaves the start point at the origin. The path runs along the top edge to the
     * corner, arcs down the right side, and closes through the bottom-left and top-left corners.
     * For a 200×60 view, the top edge ends at x=179 and both arcs sit in squares from x=158 to
     * 200.
     */
    private void updatePath() {
        if (outline == null) {
            outline = new Path();
        }
        outline.reset();

        float firstLineX = viewWidth - cornerRadius;
        outline.lineTo(firstLineX, 0f);


        RectF rect = new RectF(viewWidth - cornerRadius * 2,
                0f,
                viewWidth,
                cornerRadius * 2);
        outline.arcTo(rect, 270f, 90f);

        RectF rect2 = new RectF(viewWidth - cornerRadius * 2,
                viewHeight - cornerRadius * 2,
                viewWidth,
                viewHeight);
        // arcTo joins the end of the upper arc to the start of this one with a straight line,
        // forming the straight right edge.
        outline.arcTo(rect2, 0f, 90f);

        outline.lineTo(0f, viewHeight);
        outline.lineTo(0f, 0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(outline, paint);
    }

    /**
     * Changes the fill color and redraws; the outline is unchanged.
     */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
