/*
 * Draws one horizontal dashed line through the vertical middle of the view, with dashes and gaps
 * of equal length set by dashCount. Nothing is drawn until setDash supplies a positive count,
 * since dashCount starts at -1.
 */
package com.lanmera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class DashView extends View {
    private Paint paint;
    //画笔拟合虚线段数
    private int dashCount = -1;
    //画笔宽度
    private int strokeWidth = -1;

    public DashView(Context context) {
        super(context);
        initPaint();
    }

    public DashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public DashView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    /**
     * Rebuilds the paint because initPaint is the only place the stroke width reaches the Paint.
     */
    public void setDash(int dashCount, int strokeWidth) {
        this.dashCount = dashCount;
        this.strokeWidth = strokeWidth;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#d9d9d9"));
        paint.setStrokeWidth(strokeWidth);
        //画笔类型是空心
        paint.setStyle(Paint.Style.STROKE);
        //设置画笔笔端类型
        paint.setStrokeCap(Paint.Cap.BUTT);
        //抗锯齿
        paint.setAntiAlias(true);
        //防抖动
        paint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dashCount > 0) {
            float h = getHeight();
            float w = getWidth();
            // Integer division: a width of 305 and a dashCount of 10 give a dashW of 30, so each
            // dash and gap is 30 pixels. The phase of 30 starts the pattern inside the gap, so the
            // line begins with a gap.
            int dashW = getWidth() / dashCount;
            DashPathEffect pathEffect = new DashPathEffect(new float[]{dashW, dashW}, dashW);
            paint.setPathEffect(pathEffect);
            Path path = new Path();
            //绘制前重置原点
            path.moveTo(0, h / 2);
            path.lineTo(w, h / 2);
            canvas.drawPath(path, paint);
        }
    }
}
