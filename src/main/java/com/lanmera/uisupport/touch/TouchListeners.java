package com.lanmera.uisupport.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shared touch listeners.
 */
public final class TouchListeners {

    /**
     * Dims the touched view to half opacity while the finger is down and restores it on release or
     * cancel. It consumes nothing, so clicks still reach the view.
     */
    public static final View.OnTouchListener PRESS_FEEDBACK = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    private TouchListeners() {
    }
}
