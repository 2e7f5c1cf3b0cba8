/*
 * Base row widget that owns the optional time header shared by all message layouts. The
 * constructor sets the context and then calls initViews. Subclasses override initViews to inflate
 * their layout first and then look up the time view.
 */
package com.lanmera.message.official.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmera.util.TimeFormatter;
import com.lanmera.message.official.model.OfficialMessageBase;
import com.lanmera.migo.R;

public abstract class BaseMessageView extends RelativeLayout {
    private TextView timeTextView;

    protected Context context;

    public BaseMessageView(Context context) {
        this(context, null);
    }

    public BaseMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Called from the constructor, so a subclass override runs before that subclass's own
        // constructor body. Those overrides may rely on context but not on work done later in
        // their constructors.
        initViews();
    }

    public void bind(OfficialMessageBase message) {
        // Null when no inflated layout contains the time view, in which case no time is shown.
        if (timeTextView != null) {
            // Show the time only when more than three minutes passed since the previous message
            if (message.createTime - message.getLastMessageTime() > 1000 * 60 * 3
                    && message.getLastMessageTime() != 0) {
                timeTextView.setVisibility(VISIBLE);
                timeTextView.setText(TimeFormatter.formatRelativeTime(context, message.createTime));
            } else {
                timeTextView.setVisibility(GONE);
            }
        }
    }

    protected void initViews() {
        timeTextView = (TextView) findViewById(R.id.time_text_view);
    }
}
