/*
 * Image view that, when a non-zero ratio attribute is set, replaces its measured height with the
 * measured width divided by that ratio. With no ratio it measures like a plain AppCompatImageView.
 */
package com.lanmera.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.lanmera.common.R;

public class RatioImageView extends AppCompatImageView {
    private float ratio;//宽高比

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        // Defaults to 0 when the attribute is missing, which turns the resizing in onMeasure off.
        ratio = a.getFloat(R.styleable.RatioImageView_ratio, 0);
        a.recycle();
    }

    //测量
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //调用测量基类的方法，确定宽度测量规格，高度让他自己适应
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //只有当ratio不为 0 时才起作用
        if (ratio != 0) {
            int imgWidth = getMeasuredWidth();
            //宽度除以比例得到高度
            int imgHeight = Float.valueOf(imgWidth / ratio).intValue();
            //用测得的宽度和原宽度模式生成宽度规格
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(imgWidth, MeasureSpec.getMode(widthMeasureSpec));
            //按计算出的高度生成精确的高度规格
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(imgHeight, MeasureSpec.EXACTLY);
            //通过上述测量规格的值来设置本身View的测量结果
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
