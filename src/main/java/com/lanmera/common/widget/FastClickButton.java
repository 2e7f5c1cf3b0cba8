/*
 * Text view base class that wraps any click listener in an internal one. The internal listener can
 * drop clicks arriving too soon after the previous one and can time the wrapped listener. Settings
 * come from the Performance XML attributes or from the setters. Subclasses supply prepare, which
 * runs on each attach to a window, and beforeClick, which runs before every accepted click.
 */
package com.lanmera.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.lanmera.common.R;

public abstract class FastClickButton extends AppCompatTextView {
    /**
     * Milliseconds of the last click seen. It starts at 0, so the first click is never filtered.
     */
    private long lastClickTime;

    private long fastClickDuration;
    private boolean filterFastClick;

    private OnClickListener clickListener;
    private OnClickListener internalClickListener;

    private boolean statExecTime;
    private long maxExecTime;

    public abstract void prepare();

    public abstract void beforeClick();

    /**
     * Without an attribute set, filtering and timing stay off until the setters turn them on.
     */
    public FastClickButton(Context context) {
        super(context);
    }

    public FastClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public FastClickButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        prepare();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void readAttributes(AttributeSet attrs) {
        // Defaults are filtering off with a 1000 ms window and timing off with a 500 ms limit.
        // recycle hands the TypedArray back once the values are read.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Performance);
        filterFastClick = array.getBoolean(R.styleable.Performance_filter_fastclick, false);
        fastClickDuration = array.getInteger(R.styleable.Performance_fastclick_duration, 1000);
        statExecTime = array.getBoolean(R.styleable.Performance_stat_exectime, false);
        maxExecTime = array.getInteger(R.styleable.Performance_max_exectime, 500);//0.5s
        array.recycle();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (!isClickable()) {
            setClickable(true);
        }
        // The internal listener is made once and reused. The caller's listener, even null, only
        // replaces clickListener, so beforeClick still runs on each accepted click.
        if (internalClickListener == null) {
            internalClickListener = new FastClickListener();
        }
        clickListener = listener;
        super.setOnClickListener(internalClickListener);
    }

    public void setFilteFastClick(boolean filterFastClick) {
        this.filterFastClick = filterFastClick;
    }

    public void setFastClickDuration(long fastClickDuration) {
        this.fastClickDuration = fastClickDuration;
    }

    public void setStatExecTime(boolean statExecTime) {
        this.statExecTime = statExecTime;
    }

    public void setMaxExecTime(long maxExecTime) {
        this.maxExecTime = maxExecTime;
    }

    public class FastClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // With a 1000 ms window and the last click ending at 10050, a tap at 10500 gives dt
            // 450 and is dropped. It still moves lastClickTime to 10500, so steady taps closer
            // together than the window keep being dropped.
            if (filterFastClick) {
                long cur = System.currentTimeMillis();
                long dt = cur - lastClickTime;
                lastClickTime = cur;
                if (dt < fastClickDuration) {
                    return;
                }
            }

            beforeClick();
            long s = System.currentTimeMillis();
            if (clickListener != null) {
                clickListener.onClick(v);
                long e2 = System.currentTimeMillis();
                if (statExecTime) {
                    long delta = e2 - s;
                    // With the 500 ms default, a listener taking 500 ms or more throws here, which
                    // also skips the lastClickTime update below.
                    if (delta >= maxExecTime) {
                        throw new RuntimeException("click btton " + getText() + " used too long time: " + delta + "ms");
                    }
                }
            }

            lastClickTime = System.currentTimeMillis();
        }
    }
}
