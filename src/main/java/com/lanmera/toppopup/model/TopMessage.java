/*
 * Contract that TopMessagePopup reads to fill its views and to handle the button tap.
 */
package com.lanmera.toppopup.model;

import android.view.View;
import android.widget.ImageView;

//首页顶部弹出消息信息
public interface TopMessage {
    String getTitle();

    CharSequence getDescription();

    void loadImage(final ImageView imgTopMessage);

    String getButtonText();

    View.OnClickListener getClickListener();

    String getSenderId();
}
