/*
 * Shows a remote image cropped to a circle: setImageUrl has the app-wide Glide manager from
 * GlideHelper load the URL into this view, with the default avatar drawable as placeholder.
 */
package com.lanmera.setting.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lanmera.app.GlideHelper;
import com.lanmera.app.XgameApplication;
import com.lanmera.migo.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class NetCircleImageView extends CircleImageView {

    public NetCircleImageView(Context context) {
        // Each constructor passes down to the three-argument one, filling in null attributes and a
        // zero default style.
        this(context, null);
    }

    public NetCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url) {
        GlideHelper.getXgameManager(XgameApplication.getInstance())
                .load(url)
                .placeholder(R.drawable.default_avatar)
                .into(this);
    }
}
