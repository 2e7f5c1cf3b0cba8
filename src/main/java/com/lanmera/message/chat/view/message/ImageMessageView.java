/*
 * Shows an image message on the send or receive side and opens a full-screen preview route when
 * either image is tapped. The URL is loaded at 534px height. When the message carries no size, the
 * bitmap is fetched once to read its dimensions, then scaleAndLoad fits the longer side to 534 and
 * calls the base loadImageSized. The stale-bind check relies on the base message field.
 */
package com.lanmera.message.chat.view.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanmera.app.GlideHelper;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.ImageMessage;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.router.core.route.RouteBuilder;

public class ImageMessageView extends BaseMessageView
    implements View.OnClickListener{

    private ImageView sendImageView;
    private ImageView receiveImageView;

    /**
     * Holds the URL of the last bound ImageMessage, used by openPreview. It is not cleared when a
     * message of another type is bound.
     */
    private String imageUrl;

    public ImageMessageView(
        Context context) {
        super(context);
    }

    @Override
    public void bindMessage(BaseImMessage message) {
        super.bindMessage(message);
        if (message instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message;

            if (message.isSelf()) {
                loadImageMessage(sendImageView, imageMessage);
            } else {
                loadImageMessage(receiveImageView, imageMessage);
            }
            imageUrl = imageMessage.getUrl();
        }
    }

    private void loadImageMessage(final ImageView view, final ImageMessage imageMessage) {
        // Clears any bitmap left from a previous binding so a recycled row does not flash the old
        // image.
        view.setImageDrawable(null);

        if (!TextUtils.isEmpty(imageMessage.getUrl())) {
            final int scaleHeight = 534;

            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Reserves the 534px height before the size is known, which keeps the row height
            // stable while the bitmap loads.
            params.height = scaleHeight;
            view.setLayoutParams(params);

            int width = (int) imageMessage.getWidth();
            int height = (int) imageMessage.getHeight();

            if (width > 0 && height > 0) {
                scaleAndLoad(imageMessage.getUrl(), view, width, height);
            } else {

                // size unknown: load the bitmap first to read its dimensions
                GlideHelper.with(this)
                        .asBitmap()
                        .load(imageMessage.getUrl())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // Drops the result if the view was rebound to another message
                                // while the probe bitmap was loading.
                                if (message != imageMessage) {
                                    return;
                                }

                                scaleAndLoad(imageMessage.getUrl(), view,
                                        resource.getWidth(), resource.getHeight());
                            }
                        });
            }
        }
    }

    /**
     * Multiplies before dividing so the integer math keeps precision. For example, 1000x500
     * becomes 534x267, and 300x600 becomes 267x534. A square image takes the else branch and gives
     * 534x534.
     */
    private void scaleAndLoad(String url, ImageView view, int width, int height) {
        int scaleHeight = 534;
        int scaleWidth;

        if (width > height) {
            scaleWidth = scaleHeight;
            scaleHeight = scaleHeight * height / width;
        } else {
            scaleWidth = scaleHeight * width / height;
        }

        loadImageSized(url, view, scaleWidth, scaleHeight);
    }

    @Override
    protected void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_image_message, this);

        super.initViews();

        sendImageView = findViewById(R.id.send_image_view);
        receiveImageView = findViewById(R.id.receive_image_view);

        // Both image views share one handler, which opens the preview for the current imageUrl.
        sendImageView.setOnClickListener(this);
        receiveImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_image_view:
            case R.id.receive_image_view:
                openPreview();
                break;

        }
    }

    private void openPreview() {
        RouteBuilder builder = new RouteBuilder("xgame://migo.com/image/preview");
        builder.withParam("key_image_url", imageUrl);
        // The activity flags parameter carries FLAG_ACTIVITY_NEW_TASK, boxed as an Integer.
        builder.withParam("com.lanmera.xrouter.activity.flags", Integer.valueOf(Intent.FLAG_ACTIVITY_NEW_TASK));
        Router.open(builder);
    }
}
