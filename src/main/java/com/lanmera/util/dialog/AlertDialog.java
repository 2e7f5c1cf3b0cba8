/*
 * Builds a full-width, untitled alert dialog from a Builder's texts, buttons and listeners. The
 * Builder collects settings through chained setters, and create() or show() pass it to the
 * constructor. The constructor calls initViews() at once, so every view is filled before the
 * dialog is first shown. initViews() hides each title, message or button whose text is empty and
 * sizes the positive button by whether a negative one exists. Each visible button dismisses the
 * dialog before calling its listener.
 */
package com.lanmera.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanmera.common.util.DensityUtils;
import com.lanmera.migo.R;

public class AlertDialog extends Dialog {

    /**
     * Holds the settings that initViews() reads. The reference is kept, so the click handlers read
     * the listener fields from it when a button is clicked.
     */
    private Builder builder;

    /**
     * initViews() runs inside the constructor, so a subclass override of getLayoutId() or
     * initViews() runs before that subclass's own field initialisers.
     */
    public AlertDialog(Builder builder) {
        super(builder.context, R.style.dialog_theme);
        this.builder = builder;
        initViews();
    }

    /**
     * A subclass may return another layout, but it must contain the tv_title, tv_msg, btn_positive
     * and btn_negative ids that initViews() looks up.
     */
    protected int getLayoutId() {
        return R.layout.layout_normal_alert_dialog;
    }

    protected void initViews() {
        super.setTitle(null);
        final Window window = this.getWindow();
        if (window != null) {
            // requestFeature has to come before setContentView below, because Android rejects
            // feature requests once content has been added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams p = window.getAttributes();
            // Stretches the window to the screen width and lets its height follow the content.
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(p);
        }
        setContentView(getLayoutId());

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        TextView msgView = (TextView) findViewById(R.id.tv_msg);
        final Button positiveButton = (Button) findViewById(R.id.btn_positive);
        final Button negativeButton = (Button) findViewById(R.id.btn_negative);
        if (builder != null) {
            if (!TextUtils.isEmpty(builder.title)) {
                titleView.setText(builder.title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(builder.message)) {
                msgView.setText(builder.message);
                msgView.setVisibility(View.VISIBLE);
            } else {
                msgView.setVisibility(View.GONE);
            }
            // With no negative text, the positive button stands alone at 166.67dp. When a negative
            // button is present, the positive button shrinks to 116.67dp so both fit. The width is
            // set even if the positive button ends up hidden.
            if (TextUtils.isEmpty(builder.negativeText)) {
                negativeButton.setVisibility(View.GONE);
                positiveButton.getLayoutParams().width = DensityUtils.dpToPx(getContext(), 166.67f);
            } else {
                positiveButton.getLayoutParams().width = DensityUtils.dpToPx(getContext(), 116.67f);
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(builder.negativeText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener runs, so the listener always
                        // sees an already closed dialog.
                        AlertDialog.this.dismiss();
                        if (builder.negativeListener != null) {
                            builder.negativeListener.onClick(v);
                        }
                    }
                });
            }
            if (TextUtils.isEmpty(builder.positiveText)) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(builder.positiveText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.this.dismiss();
                        if (builder.positiveListener != null) {
                            builder.positiveListener.onClick(v);
                        }
                    }
                });
            }

            // This check runs after both visibility decisions, so only buttons that will show get
            // swapped backgrounds. The positive button takes the negative drawable, and the
            // negative button takes the positive one.
            if (builder.reversedStyle) {
                if (positiveButton.getVisibility() == View.VISIBLE) {
                    positiveButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.negative_btn_bg));
                }
                if (negativeButton.getVisibility() == View.VISIBLE) {
                    negativeButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.positive_btn_bg));
                }
            }

            // Builder.cancelable starts as false, so a Builder dialog ignores back presses and
            // outside taps unless setCancelable(true) was called.
            this.setCancelable(builder.cancelable);
        }
    }

    /**
     * Collects dialog settings, and each setter returns this for chaining. An empty text hides its
     * view, so a message-only dialog needs just setMessage and one button.
     */
    public static class Builder {
        private Context context;
        private boolean cancelable;
        private boolean reversedStyle = false;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Resolves the string resource at once through the Builder's context, and then stores it
         * like any text.
         */
        public Builder setPositiveButton(int strId, View.OnClickListener listener) {
            return setPositiveButton(context.getString(strId), listener);
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int strId, View.OnClickListener listener) {
            return setNegativeButton(context.getString(strId), listener);
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setReversedStyle(boolean reversedStyle) {
            this.reversedStyle = reversedStyle;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Texts, visibility and cancelability are fixed when this runs. The listener fields are
         * still read from this Builder at click time.
         */
        public AlertDialog create() {
            return new AlertDialog(this);
        }

        /**
         * Shorthand for create() followed by show(), and it returns the dialog that was shown.
         */
        public AlertDialog show() {
            AlertDialog alertDialog = create();
            alertDialog.show();
            return alertDialog;
        }
    }
}
