/*
 * RecyclerView whose touch handling can be switched off: while canScroll is false, both touch
 * methods return false without calling RecyclerView's handling, so drags do not scroll it.
 */
package com.lanmera.common.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XgameRecyclerView extends RecyclerView {
    /**
     * Starts true, so the view acts as a normal RecyclerView until setCanScroll(false) is called.
     */
    protected boolean canScroll = true;

    public XgameRecyclerView(Context context) {
        super(context);
    }

    public XgameRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return canScroll && super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return canScroll && super.onInterceptTouchEvent(e);
    }


    public void setCanScroll(boolean isCanScroll) {
        this.canScroll = isCanScroll;
    }
}
