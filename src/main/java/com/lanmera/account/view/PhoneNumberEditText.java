/*
 * An AppCompatEditText that calls an optional tap listener whenever a touch ends on it.
 */
package com.lanmera.account.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhoneNumberEditText extends AppCompatEditText {

    private TouchListener clickHandler;

    public PhoneNumberEditText(Context context) {
        super(context);
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fires on ACTION_UP only, before the normal handling, which still runs so focus and
        // cursor behave as usual and its return value is kept.
        if (clickHandler != null&& event.getAction() == MotionEvent.ACTION_UP) {
            clickHandler.onTap();
        }

        return super.onTouchEvent(event);
    }

    public void setHandlerClick(TouchListener listener) {
        this.clickHandler = listener;
    }

    /**
     * An abstract class rather than an interface, so it cannot be given as a lambda.
     */
    public static abstract class TouchListener {
        protected abstract void onTap();
    }

}
