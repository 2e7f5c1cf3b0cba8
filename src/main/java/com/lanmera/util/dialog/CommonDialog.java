/*
 * Wraps a fixed alert layout behind setters that each return the dialog, so the text and listeners
 * can be chained before show().
 */
package com.lanmera.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanmera.migo.R;

/**
 * A confirmation dialog: a title, a subtitle and a left and a right button, set by chained calls.
 */
public class CommonDialog extends Dialog {

    private final TextView titleView;
    private final TextView subtitleView;
    private final Button leftButton;
    private final Button rightButton;

    public CommonDialog(Context context) {
        super(context, R.style.dialog_theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_normal_alert_dialog);
        titleView = (TextView) findViewById(R.id.tv_title);
        subtitleView = (TextView) findViewById(R.id.tv_msg);
        leftButton = (Button) findViewById(R.id.btn_negative);
        rightButton = (Button) findViewById(R.id.btn_positive);
    }

    public CommonDialog setTitleText(String title) {
        titleView.setText(title);
        // Shows the title view whatever visibility the layout gives it.
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        return this;
    }

    public CommonDialog setLeftButton(String text, View.OnClickListener listener) {
        leftButton.setText(text);
        // The listener replaces any earlier one; the dialog does not dismiss itself on either
        // button, so the listener must call dismiss when that is wanted.
        leftButton.setOnClickListener(listener);
        return this;
    }

    public CommonDialog setRightButton(String text, View.OnClickListener listener) {
        rightButton.setText(text);
        // As with the left button, only the given listener runs on a tap.
        rightButton.setOnClickListener(listener);
        return this;
    }
}
