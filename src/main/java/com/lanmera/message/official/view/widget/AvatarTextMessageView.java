/*
 * Renders a message as an avatar beside a text body. The base class handles the optional time
 * header, and this class fills the avatar and content only when the message is an OfficialMessage.
 */
package com.lanmera.message.official.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmera.app.GlideHelper;
import com.lanmera.message.official.model.OfficialMessage;
import com.lanmera.message.official.model.OfficialMessageBase;
import com.lanmera.migo.R;

public class AvatarTextMessageView extends BaseMessageView {
    private ImageView avatarImageView;
    private TextView contentTextView;

    public AvatarTextMessageView(Context context) {
        super(context);
    }

    @Override
    public void bind(OfficialMessageBase message) {
        super.bind(message);
        if (message instanceof OfficialMessage) {
            OfficialMessage newMessage = (OfficialMessage) message;
            // With an empty avatar URL no load is issued and the image view is left as it is.
            // Otherwise the default avatar shows while loading and on error.
            if (!TextUtils.isEmpty(newMessage.avatarUrl)) {
                GlideHelper
                        .with(this)
                        .load(newMessage.avatarUrl)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(avatarImageView);
            }
            contentTextView.setText(newMessage.content);
        }
    }

    @Override
    protected void initViews() {
        // Inflates this view's layout before calling super.initViews, so the base class can find
        // the time view in it. The context field is already set by the base constructor at this
        // point.
        LayoutInflater.from(context).inflate(R.layout.view_default_text_message, this);
        super.initViews();
        avatarImageView = (ImageView) findViewById(R.id.avatar_image_view);
        contentTextView = (TextView) findViewById(R.id.content_text_view);
    }
}
