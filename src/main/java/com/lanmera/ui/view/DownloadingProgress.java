/*
 * A rounded-rectangle overlay whose background colour is cut open by a pie wedge that grows with
 * progress. onSizeChanged derives the centre, the wedge bounds and the four corner ovals from the
 * view's size. onDraw fills the rounded rectangle into an offscreen layer, then draws the wedge
 * with a CLEAR transfer mode, which erases those pixels so whatever lies behind the view shows
 * through. setProgress stores the value and redraws.
 */
package com.lanmera.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lanmera.R;
import com.lanmera.common.util.Logger;
import com.lanmera.preloadcache.widget.ProgressView;

/**
 * 进度值！！！！
 */
public class DownloadingProgress extends View implements ProgressView {
    private int backgroundColor;
    private int progressColor;
    private int progress;

    //文字
    private String text;
    private int strokeColor;

    private Paint paint;
    private RectF arcRect;
    private Path path;
    private RectF topLeftCorner;
    private RectF topRightCorner;
    private RectF bottomRightCorner;
    private RectF bottomLeftCorner;
    private PorterDuffXfermode xfermode;

    private int centerX;
    private int centerY;

    private int radius;
    private float ratio;//宽高比 宽 ／ 高
    private int arcWidth;
    private int cornerRadius;

    public DownloadingProgress(Context context) {
        this(context, null);
    }

    public DownloadingProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadingProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadingProgress);
        backgroundColor = typedArray.getColor(0, 0x00000000);
        progressColor = typedArray.getColor(2, 0x00000000);
        strokeColor = typedArray.getColor(4, Color.WHITE);
        // The attribute is read as a diameter and halved. The default is 20dp, so the wedge radius
        // defaults to 10dp in pixels.
        radius = (int) typedArray.getDimension(3, dpToPx(20)) / 2;
        arcWidth = (int) typedArray.getDimension(5, dpToPx(10));
        cornerRadius = (int) typedArray.getDimension(1, dpToPx(8));
        ratio = typedArray.getFloat(7, 0f);

        typedArray.recycle();
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a non-zero ratio the height follows the measured width: a width of 300 and a ratio
        // of 1.5 give a height of 200.
        if (ratio != 0f) {
            int width = getMeasuredWidth();
            int height = Float.valueOf(width / ratio).intValue();
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            setMeasuredDimension(newWidthMeasureSpec, newHeightMeasureSpec);
        }
    }

    protected int dpToPx(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initPaint(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        topLeftCorner  = new RectF(0, 0,cornerRadius * 2, cornerRadius * 2);
        topRightCorner  = new RectF(w - cornerRadius * 2,0, w, cornerRadius * 2);
        bottomRightCorner  = new RectF(w - cornerRadius * 2,h - cornerRadius * 2, w, h);
        bottomLeftCorner  = new RectF( 0,h - cornerRadius * 2,cornerRadius * 2, h);
    }

    /**
     * Traces the outline clockwise from the top-left corner through four quarter arcs; each arcTo
     * joins its arc to the previous one with a straight edge. The path stays empty until the
     * corner rectangles exist.
     */
    private void buildPath(Canvas canvas) {
        if (path == null) {
            path = new Path();
        }
        path.reset();
        if (topLeftCorner != null) {
            path.arcTo(topLeftCorner, 180, 90);
            path.arcTo(topRightCorner, 270, 90);
            path.arcTo(bottomRightCorner, 0, 90);
            path.arcTo(bottomLeftCorner, 90, 90);
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        Logger.info("downgame","---------------------" + progress);
        canvas.drawARGB(0, 0, 0, 0);
        // The offscreen layer keeps the CLEAR wedge from erasing the window content beneath the
        // view. restoreToCount composites the layer back onto the canvas.
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        buildPath(canvas);
        canvas.drawPath(path, paint);

        paint.setXfermode(xfermode);

        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.FILL);
        // If onDraw runs before onSizeChanged, the wedge bounds are taken from the canvas size
        // instead.
        if(arcRect == null){
            initCenter(canvas);
        }
        // Progress maps to degrees at 3.6 per unit, starting at three o'clock and sweeping
        // clockwise. A progress of 25 sweeps 90 degrees, and 100 sweeps a full circle.
        canvas.drawArc(arcRect, 0, (int) (progress * 3.6), true, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);

    }

    private void initCenter(Canvas canvas){
        centerX = canvas.getWidth() / 2;
        centerY = canvas.getHeight() / 2;
        arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }
    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text){
        this.text = text;
        postInvalidate();
    }
}
