/*
 * LinearLayout that shrinks to 88% while touched and returns to full size on release or cancel. On
 * release, performClick runs only after the 100 ms scale-back animation ends. The layout consumes
 * every touch event itself.
 */
package com.lanmera.home.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchScaleLinearLayout extends LinearLayout {

    private static final String TAG = TouchScaleLinearLayout.class.getSimpleName();

    public TouchScaleLinearLayout(Context context) {
        super(context);
    }

    public TouchScaleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchScaleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN, UP and CANCEL are handled, matched on the raw action. Moves are ignored, so
        // lifting a finger anywhere still performs a click.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                animateScale(0.88f, false);
                break;
            }

            case MotionEvent.ACTION_UP: {
                animateScale(1.0f, true);
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                animateScale(1.0f, false);
                break;
            }
        }

        // Claiming all events is what keeps the following moves and the UP arriving here.
        return true;
    }

    /**
     * Scales the whole layout, children included, about its pivot.
     */
    private void animateScale(final float scale, final boolean performClickOnEnd) {
        animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(100)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Sets the final scale directly so the layout rests at exactly 0.88 or
                        // 1.0.
                        setScaleX(scale);
                        setScaleY(scale);

                        if (performClickOnEnd) {
                            // The click is delayed to the end of the release animation, not run at
                            // touch time.
                            performClick();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }
}
