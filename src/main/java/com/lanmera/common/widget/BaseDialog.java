package com.lanmera.common.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's themed dialogs.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
