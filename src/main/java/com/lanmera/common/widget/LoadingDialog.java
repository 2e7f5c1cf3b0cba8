/*
 * Dialog with a builder that inflates a loading layout and shows an optional message. The builder
 * keeps the dialog and its text view so the message can be changed and the dialog dismissed later.
 * create must run before updateMessage or dismiss have any effect.
 */
package com.lanmera.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmera.common.R;
import com.lanmera.common.util.Logger;

/**
 * 自定义等待对话框
 */
public class LoadingDialog extends Dialog {

    /**
     * Log tag used when dismissing fails.
     */
    private static final String TAG = LoadingDialog.class.getSimpleName();

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class LoadingDialogBuilder {
        private Context context;
        private String message;

        private LoadingDialog dialog;
        private TextView loadingText;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialogBuilder(Context context, String message) {
            this.context = context;
            this.message = message;
        }

        public LoadingDialogBuilder(Context context, int messageId) {
            this.context = context;
            // The resource text is resolved once, here in the builder's constructor.
            this.message = String.valueOf(this.context.getText(messageId));
        }

        public LoadingDialog create() {
            // Each call builds a fresh dialog and replaces the one held for updateMessage and
            // dismiss.
            dialog = new LoadingDialog(context, R.style.CustomDialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.base_view_custom_loading_dialog, null, false);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Back presses and touches outside cannot close it, so it closes only through an
            // explicit dismiss.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // set the message
            loadingText = (TextView) layout.findViewById(R.id.loading_text);
            // A null or empty message hides the text view instead of showing blank text.
            if (TextUtils.isEmpty(message)) {
                loadingText.setVisibility(View.GONE);
            } else {
                loadingText.setText(message);
            }
            return dialog;
        }

        public void updateMessage(String message) {
            // Empty messages are ignored. A non-empty one makes visible a text view that create
            // may have hidden.
            if (loadingText != null && !TextUtils.isEmpty(message)) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(message);
            }
        }

        public void dismiss() {
            if (dialog != null && dialog.isShowing()) {
                // Any exception from dismiss is logged with its message instead of propagating.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
            }
        }
    }
}
