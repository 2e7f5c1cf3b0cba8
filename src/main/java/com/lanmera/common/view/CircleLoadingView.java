/*
 * Loading indicator that inflates its layout into itself, finds a logo image, a ring image and a
 * text view, and starts the ring rotating forever as soon as it is constructed. Every constructor
 * delegates to the three-argument one, so initView runs once per instance. The setters return this
 * so calls can be chained after construction.
 */
package com.lanmera.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmera.common.R;

public class CircleLoadingView extends RelativeLayout{

    private ImageView logoView;
    private ImageView circleView;
    private TextView loadingText;

    public CircleLoadingView(Context context) {
        this(context, null);
    }

    public CircleLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Inflating with this as the root attaches the layout's views directly under this
        // RelativeLayout, which the findViewById calls below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.view_circle_loading, this);//撑起布局
        //初始化转圈圆圈
        circleView = (ImageView) findViewById(R.id.iv_circle);
        // Rotates from 0 to 360 degrees about the image's own centre, 0.5 of its width and height,
        // one full turn every 2000 ms.
        RotateAnimation mRotateAnimation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        mRotateAnimation.setDuration(2000);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);//无限转圈圈
        circleView.startAnimation(mRotateAnimation);
        //logo
        logoView = (ImageView) findViewById(R.id.iv_logo);
        //加载提示文字
        loadingText = (TextView) findViewById(R.id.tv_loading);
    }

    /**
     * Resource ids of 0 or below are ignored and the current image stays; setCircleImage follows
     * the same rule.
     */
    public CircleLoadingView setLogoImage(int resId){
        if(resId > 0){
            logoView.setImageResource(resId);
        }
        return this;
    }
    public CircleLoadingView setCircleImage(int resId){
        if(resId > 0){
            circleView.setImageResource(resId);
        }
        return this;
    }
    public CircleLoadingView setLoadingText(String text){
        loadingText.setText(text);
        return this;
    }
}
