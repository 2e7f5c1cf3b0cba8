/*
 * Builds its own centred progress bar and message instead of inflating a layout. setErrorType
 * records the type and picks which of the two views shows, and the click listener on the whole
 * layout reports the recorded type.
 */
package com.lanmera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmera.migo.R;

/**
 * Covers a list while it loads (type 1) or after loading failed (type 2, "tap to retry"). A tap
 * tells the listener the type shown.
 */
public class ErrorLayout extends LinearLayout {

    public interface OnErrorLayoutListener {
        void onLayoutClick(int type);
    }

    private final ProgressBar progressBar;
    private final TextView messageView;
    private OnErrorLayoutListener listener;
    /**
     * Stays 0 until setErrorType is first called, so an earlier tap reports 0.
     */
    private int errorType;

    public ErrorLayout(Context context) {
        this(context, null);
    }

    public ErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        addView(progressBar);
        addView(messageView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The layout keeps its state on a tap; any change after it is up to the
                    // listener.
                    listener.onLayoutClick(errorType);
                }
            }
        });
    }

    public void setOnErrorLayoutListener(OnErrorLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the layout in the given state: 1 loading, 2 failed.
     */
    public void setErrorType(int type) {
        errorType = type;
        setVisibility(VISIBLE);
        // Any type other than 1 hides the progress bar and shows the retry text, so type 2 and
        // unknown types look the same.
        progressBar.setVisibility(type == 1 ? VISIBLE : GONE);
        messageView.setText(type == 1 ? R.string.loading : R.string.load_failed_retry);
    }
}
