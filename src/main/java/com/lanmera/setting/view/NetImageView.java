/*
 * Loads a remote image into an ordinary AppCompat image view through the GlideHelper manager,
 * showing the default avatar drawable as placeholder while the URL loads.
 */
package com.lanmera.setting.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.lanmera.app.GlideHelper;
import com.lanmera.app.XgameApplication;
import com.lanmera.migo.R;

public class NetImageView extends AppCompatImageView {

    public NetImageView(Context context) {
        // Each constructor passes down to the three-argument one, filling in null attributes and a
        // zero default style.
        this(context, null);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url) {
        GlideHelper.getXgameManager(XgameApplication.getInstance())
                .load(url)
                .placeholder(R.drawable.default_avatar)
                .into(this);
    }
}
