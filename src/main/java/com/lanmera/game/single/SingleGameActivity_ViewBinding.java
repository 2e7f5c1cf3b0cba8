/*
 * Connects SingleGameActivity's mWebView to the R.id.web_view view and clears it again on unbind.
 */
package com.lanmera.game.single;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmera.migo.R;

public class SingleGameActivity_ViewBinding implements Unbinder {

    private SingleGameActivity target;

    public SingleGameActivity_ViewBinding(SingleGameActivity target, View source) {
        this.target = target;
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'",
                WebView.class);
    }

    @Override
    public void unbind() {
        SingleGameActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mWebView = null;
    }
}
